/*
 * Gson maps the delivery-upload response body onto this class, adding an optional nested
 * magic-delivery block and a notification string to the fields of the shared response bean. Both
 * getters return null when the server leaves out their keys.
 */
package in.miberel.radagast.order_drop;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class DeliveryResponseData extends NetworkApis.ResponseBean {

    @SerializedName("magic_delivery_details")
    private MagicDeliveryData magicDeliveryData;

    @SerializedName("delivery_notification")
    private String deliveryNotification;

    @Nullable
    public MagicDeliveryData getMagicDeliveryData() {
        return magicDeliveryData;
    }

    public void setMagicDeliveryData(MagicDeliveryData magicDeliveryData) {
        this.magicDeliveryData = magicDeliveryData;
    }

    @Nullable
    public String getDeliveryNotification() {
        return deliveryNotification;
    }

    public void setDeliveryNotification(String deliveryNotification) {
        this.deliveryNotification = deliveryNotification;
    }

    /**
     * The Boolean and Integer wrappers stay null when "is_magic_order" or "incentive" are absent
     * from the JSON, so callers must null-check them before unboxing.
     */
    public class MagicDeliveryData {
        @SerializedName("is_magic_order")
        private Boolean isMagicOrder;

        @SerializedName("incentive")
        private Integer incentive;

        public Boolean isMagicOrder() {
            return isMagicOrder;
        }

        public void setIsMagicOrder(Boolean magicOrder) {
            isMagicOrder = magicOrder;
        }

        public Integer getIncentive() {
            return incentive;
        }

        public void setIncentive(Integer incentive) {
            this.incentive = incentive;
        }
    }
}
