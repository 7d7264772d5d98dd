package in.miberel.radagast.orders.doms;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Seller side of an order: the "pickup" object of an order, with the same keys as the flat pickup
 * fields of an MQTT order message. Every field defaults to empty, so a missing key reads as an
 * empty string.
 */
public class PickupData implements Serializable {

    private static final long serialVersionUID = 7481290338516644031L;

    @SerializedName("pickup_name")
    private String pickupName = "";

    @SerializedName("pickup_contact_number")
    private String pickupPhoneNumber = "";

    @SerializedName("pickup_address")
    private String pickupAddress = "";

    @SerializedName("pickup_latitude")
    private String pickupLatitude = "";

    @SerializedName("pickup_longitude")
    private String pickupLongitude = "";

    public String getPickupName() {
        return pickupName;
    }

    public void setPickupName(String pickupName) {
        this.pickupName = pickupName;
    }

    public String getPickupPhoneNumber() {
        return pickupPhoneNumber;
    }

    public void setPickupPhoneNumber(String pickupPhoneNumber) {
        this.pickupPhoneNumber = pickupPhoneNumber;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(String pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public String getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(String pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }
}
