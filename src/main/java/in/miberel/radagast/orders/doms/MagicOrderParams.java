/*
 * Serializable holder, mapped by Gson, for the pickup and delivery timestamp strings of a magic
 * order; both start as empty strings, and a getter returns that empty string when the JSON leaves
 * its key out.
 */
package in.miberel.radagast.orders.doms;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MagicOrderParams implements Serializable{

    /**
     * Fixed version for Java serialization; changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 2919264351328759926L;

    @SerializedName("magic_pickup_timestamp")
    @NonNull
    private String magicPickupTimestamp = "";

    @SerializedName("magic_delivery_timestamp")
    @NonNull
    private String magicDeliveryTimestamp = "";

    @NonNull
    public String getMagicPickupTimestamp() {
        return magicPickupTimestamp;
    }

    public void setMagicPickupTimestamp(@NonNull String magicPickupTimestamp) {
        this.magicPickupTimestamp = magicPickupTimestamp;
    }

    @NonNull
    public String getMagicDeliveryTimestamp() {
        return magicDeliveryTimestamp;
    }

    public void setMagicDeliveryTimestamp(@NonNull String magicDeliveryTimestamp) {
        this.magicDeliveryTimestamp = magicDeliveryTimestamp;
    }
}
