/*
 * Response body for the order-collected upload, adding two JSON fields that Gson maps by the names
 * in @SerializedName onto the base response bean.
 */
package in.miberel.radagast.order_pickup;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class CollectedResponseData extends NetworkApis.ResponseBean {

    /**
     * The JSON key differs from the field name, so a rename here must keep the annotation.
     */
    @SerializedName("pickup_notification")
    private String pickupNotif;
    @SerializedName("virtual_contact_number")
    private String virtualContactNumber;

    public String getVirtualContactNumber() {
        return virtualContactNumber;
    }

    public void setVirtualContactNumber(String virtualContactNumber) {
        this.virtualContactNumber = virtualContactNumber;
    }

    public String getPickupNotif() {
        return pickupNotif;
    }

    public void setPickupNotif(String pickupNotif) {
        this.pickupNotif = pickupNotif;
    }
}
