/*
 * Models one delivery order as a serializable object that Gson fills from the server's JSON keys,
 * while fields without SerializedName have no fixed key and are set through their setters. The
 * boxed integer status is compared with the status constants by range checks that tell how far an
 * order has got. Display getters derive text from raw fields with fallbacks: a formatted order
 * time, a prepaid or cash amount, an address built from house number and locality, and a
 * placeholder locality. Orders compare and hash by id, and the pickup and verification parts are
 * created on first access, so their getters never return null.
 */
package in.miberel.radagast.orders.doms;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderData implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes orders serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -3523616043402418244L;

    /**
     * Values for orderStatusSource, which records where the current status came from and defaults
     * to SOURCE_APP.
     */
    public static final int SOURCE_APP = 1;
    public static final int SOURCE_SERVER = 2;

    public static final int RIDER_CHANGED = 100;

    /**
     * The range checks below depend on ACCEPTED_BY_RIDER, PICKED_UP_BY_RIDER and
     * DELIVERED_BY_RIDER being 3, 4 and 5 in that order. UNDELIVERED (6), RIDER_ARRIVED (8),
     * NOT_COLLECTED (9) and the larger codes fall outside every range.
     */
    public static final int ACCEPTED_BY_SERVER = 0;
    public static final int ALLOCATED = 1;
    public static final int MESSAGE_RECEIVED = 2;
    public static final int ACCEPTED_BY_RIDER = 3;
    public static final int PICKED_UP_BY_RIDER = 4;
    public static final int DELIVERED_BY_RIDER = 5;
    public static final int UNDELIVERED = 6;
    public static final int NOT_COLLECTED = 9;
    public static final int RIDER_ARRIVED = 8;
    public static final int CANCELLED = 302;
    public static final int NO_RIDER_FOUND = 404;
    public static final int DELETED_ORDER = 403;
    public static final int REJECTED_ORDER = 503;
    public static final int UNKNOWN = 4000;

    private boolean isModded;

    private boolean isModBtnCLicked;
    @SerializedName("allow_undelivered")
    private boolean allowedNonDelivered;

    /**
     * Drives equals and hashCode; an order whose JSON lacks "id" keeps the empty string, so two
     * such orders compare equal.
     */
    @SerializedName("id")
    private String orderId = "";

    /**
     * Has no default, so this field and locality stay null when the JSON omits them;
     * getDeliveryAddress joins the two only when deliveryAddress is not valid.
     */
    @SerializedName("house_number")
    private String deliveryHouseNo;

    @SerializedName("locality")
    private String locality;

    @SerializedName("latitude")
    private String deliveryLatitude = "";

    @SerializedName("longitude")
    private String deliveryLongitude = "";

    @SerializedName("contact_number")
    private String deliveryPhoneNumber = "";

    @SerializedName("payment_mode")
    private String orderPaymentMode = "";

    @SerializedName("amount")
    private String orderAmount = "";

    @SerializedName("order_time")
    private String orderTime = "";

    @SerializedName("sub_locality")
    private String orderLocality = "";

    @SerializedName("sub_locality_distance")
    private String orderDistance = "";

    @SerializedName("coid")
    private String orderCOID = "";

    @SerializedName("call_support_display")
    private boolean isCallSupportEnabled;

    /**
     * Boxed and without a default; isOrderAccepted, isOrderPickedUp and isOrderDelivered unbox it,
     * so it must be set before any of them is called.
     */
    @SerializedName("status")
    private Integer orderStatus;

    @SerializedName("mqtt_ping_id")
    private String mqttPingId;

    /**
     * Has no JSON key of its own and starts as SOURCE_APP; it changes only through
     * setOrderStatusSource.
     */
    private Integer orderStatusSource = SOURCE_APP;

    @SerializedName("virtual_contact_number")
    private String virtualDeliveryPhoneNumber = "";

    /**
     * Stored as received; getCustomerLat and getCustomerLong turn empty, invalid or zero values
     * into null.
     */
    @Nullable
    @SerializedName("customer_lat")
    private String customerLat = "";

    @SerializedName("customer_long")
    private String customerLong = "";

    @SerializedName("pickup")
    private PickupData pickupData;

    @SerializedName("verification")
    private VerifyData verifyData;

    @SerializedName("allow_not_collected")
    private boolean allowedNotCollected;

    @SerializedName("allow_reject")
    private boolean allowedOrderRejection;

    private boolean fenceFlag;

    /**
     * Address kept on the app side; when valid, it overrides the house-number-and-locality
     * fallback in getDeliveryAddress.
     */
    private String deliveryAddress = "";

    private String orderReceiveTime = "";

    @SerializedName("wallet_eligibility")
    private int walletEligibility = 0;

    @SerializedName("order_weight")
    private float orderWeight = 0;

    @SerializedName("order_lifespan")
    private int orderLifespan = 0;

    @SerializedName("order_reallocation")
    private boolean orderReallocation = false;

    @SerializedName("coid_validation")
    private boolean coidValidation = false;

    private boolean orderTimeout = false;

    /**
     * Stays null when the JSON has no "slot" key; slotTime below is a separate string with no
     * SerializedName.
     */
    @SerializedName("slot")
    private ArrayList<String> slot;

    private String slotTime = "";

    /**
     * Stays null when the JSON has no "magic_params" key, so callers must check it before use.
     */
    @Nullable
    @SerializedName("magic_params")
    private MagicOrderParams magicOrderParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCOID() {
        return orderCOID;
    }

    public void setOrderCOID(String orderCOID) {
        this.orderCOID = orderCOID;
    }

    /**
     * Reformats the stored time from the pattern yyyy-MM-dd'T'HH:mm:ss'Z' into a 12-hour "hh:mm a"
     * form with AM or PM; if the helper returns an invalid string, the raw orderTime is shown
     * instead.
     */
    public String getOrderTimeForDisplay() {
        String displayTime = DateTimeUtils.stringifyDateTimeFromServer(orderTime,
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "hh:mm a");
        if (!StringUtils.isValidString(displayTime)) {
            displayTime = orderTime;
        }
        return displayTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderAmountForDisplay() {
        // Mode "0", compared ignoring case, shows PREPAID; any other mode, even an empty one,
        // shows the rupee sign and amount, so mode "1" with amount "250" gives "₹ 250 Cash".
        return (orderPaymentMode.equalsIgnoreCase("0") ? "PREPAID" : "\u20B9 " + orderAmount + " Cash");
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderPaymentMode() {
        return orderPaymentMode;
    }

    public void setOrderPaymentMode(String orderPaymentMode) {
        this.orderPaymentMode = orderPaymentMode;
    }

    public String getDeliveryPhoneNumber() {
        return deliveryPhoneNumber;
    }

    public void setDeliveryPhoneNumber(String deliveryPhoneNumber) {
        this.deliveryPhoneNumber = deliveryPhoneNumber;
    }

    public String getDeliveryAddress() {
        // A valid stored address wins; otherwise house number and locality are joined with ", "
        // between them.
        return StringUtils.isValidString(deliveryAddress) ? deliveryAddress : (getDeliveryHouseNo() + ", " + getLocality());
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryLatitude() {
        return deliveryLatitude;
    }

    public void setDeliveryLatitude(String deliveryLatitude) {
        this.deliveryLatitude = deliveryLatitude;
    }

    public String getDeliveryLongitude() {
        return deliveryLongitude;
    }

    public void setDeliveryLongitude(String deliveryLongitude) {
        this.deliveryLongitude = deliveryLongitude;
    }

    public String getOrderDistance() {
        return orderDistance;
    }

    public void setOrderDistance(String orderDistance) {
        this.orderDistance = orderDistance;
    }

    public String getOrderLocality() {
        // An invalid sub-locality shows the fixed placeholder "Delivery Address" instead.
        return StringUtils.isValidString(orderLocality) ? orderLocality : "Delivery Address";
    }

    public void setOrderLocality(String orderLocality) {
        this.orderLocality = orderLocality;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared only when o is an OrderData and both ids are non-null; otherwise
        // equality falls back to Object identity.
        return (o instanceof OrderData && getOrderId() != null && ((OrderData) o).getOrderId() != null)
                ? getOrderId().equals(((OrderData) o).getOrderId()) :
                super.equals(o);
    }

    /**
     * Follows equals: the id's hash when there is an id, otherwise the identity hash.
     */
    @Override
    public int hashCode() {
        return getOrderId() != null ? getOrderId().hashCode() : super.hashCode();
    }

    public boolean isOrderAccepted() {
        // The range includes picked-up and delivered, so status 4 or 5 also counts as accepted,
        // while 8 does not.
        return (orderStatus >= ACCEPTED_BY_RIDER && orderStatus <= DELIVERED_BY_RIDER);
    }

    public boolean isOrderPickedUp() {
        // True for 4 and 5, so a delivered order also counts as picked up.
        return (orderStatus >= PICKED_UP_BY_RIDER && orderStatus <= DELIVERED_BY_RIDER);
    }

    public boolean isOrderDelivered() {
        return (orderStatus == DELIVERED_BY_RIDER);
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getOrderStatusSource() {
        return orderStatusSource;
    }

    public void setOrderStatusSource(Integer orderStatusSource) {
        this.orderStatusSource = orderStatusSource;
    }

    public boolean getIsCallSupportEnabled() {
        return isCallSupportEnabled;
    }

    public void setIsCallSupportEnabled(boolean isCallSupportEnabled) {
        this.isCallSupportEnabled = isCallSupportEnabled;
    }

    public String getOrderReceiveTime() {
        return orderReceiveTime;
    }

    public void setOrderReceiveTime(String orderReceiveTime) {
        this.orderReceiveTime = orderReceiveTime;
    }

    public boolean isModded() {
        return isModded;
    }

    public void setIsModded(boolean modded) {
        isModded = modded;
    }

    public boolean getAllowedNonDelivered() {
        return allowedNonDelivered;
    }

    public void setAllowedNonDelivered(boolean allowedNonDelivered) {
        this.allowedNonDelivered = allowedNonDelivered;
    }

    public boolean isModBtnCLicked() {
        return isModBtnCLicked;
    }

    public void setModBtnClicked(boolean modBtnCLicked) {
        isModBtnCLicked = modBtnCLicked;
    }

    public boolean getFenceFlag() {
        return fenceFlag;
    }

    public void setFenceFlag(boolean fenceFlag) {
        this.fenceFlag = fenceFlag;
    }

    public String getVirtualDeliveryPhoneNumber() {
        return virtualDeliveryPhoneNumber;
    }

    public void setVirtualDeliveryPhoneNumber(String virtualDeliveryPhoneNumber) {
        this.virtualDeliveryPhoneNumber = virtualDeliveryPhoneNumber;
    }

    public String getCustomerLong() {
        // Zero is treated like a missing value: "0" or "0.0" gives null, while "77.59" is returned
        // unchanged. A valid but non-numeric string makes Float.parseFloat throw
        // NumberFormatException.
        return StringUtils.isValidString(customerLong) && Float.parseFloat(customerLong) != 0 ? customerLong : null;
    }

    public void setCustomerLong(String customerLong) {
        this.customerLong = customerLong;
    }

    @Nullable
    public String getCustomerLat() {
        // Same zero, empty and non-numeric rules as getCustomerLong.
        return StringUtils.isValidString(customerLat) && Float.parseFloat(customerLat) != 0 ? customerLat : null;
    }

    public void setCustomerLat(@Nullable String customerLat) {
        this.customerLat = customerLat;
    }

    public PickupData getPickupData() {
        // Creates and keeps an empty PickupData on first access, so callers never get null, and
        // changes made to the returned object stay on this order.
        if (pickupData == null)
            pickupData = new PickupData();
        return pickupData;
    }

    public void setPickupData(PickupData pickupData) {
        this.pickupData = pickupData;
    }

    public VerifyData getVerifyData() {
        // Same lazy creation as getPickupData, here for VerifyData.
        if (verifyData == null)
            verifyData = new VerifyData();
        return verifyData;
    }

    public void setVerifyData(VerifyData verifyData) {
        this.verifyData = verifyData;
    }

    public String getDeliveryHouseNo() {
        return deliveryHouseNo;
    }

    public void setDeliveryHouseNo(String deliveryHouseNo) {
        this.deliveryHouseNo = deliveryHouseNo;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getMqttPingId() {
        return mqttPingId;
    }

    public void setMqttPingId(String mqttPingId) {
        this.mqttPingId = mqttPingId;
    }

    public int getWalletEligibility() {
        return walletEligibility;
    }

    public void setWalletEligibility(int walletEligibility) {
        this.walletEligibility = walletEligibility;
    }

    public boolean isAllowedNotCollected() {
        return allowedNotCollected;
    }

    public void setAllowedNotCollected(boolean allowedNotCollected) {
        this.allowedNotCollected = allowedNotCollected;
    }

    public boolean isAllowedOrderRejection() {
        return allowedOrderRejection;
    }

    public void setAllowedOrderRejection(boolean allowedOrderRejection) {
        this.allowedOrderRejection = allowedOrderRejection;
    }

    public float getOrderWeight() {
        return orderWeight;
    }

    public void setOrderWeight(float orderWeight) {
        this.orderWeight = orderWeight;
    }

    public ArrayList<String> getSlot() {
        return slot;
    }

    public void setSlot(ArrayList<String> slot) {
        this.slot = slot;
    }

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    public int getOrderLifespan() {
        return orderLifespan;
    }

    public void setOrderLifespan(int orderLifespan) {
        this.orderLifespan = orderLifespan;
    }

    public boolean isOrderReallocation() {
        return orderReallocation;
    }

    public void setOrderReallocation(boolean orderReallocation) {
        this.orderReallocation = orderReallocation;
    }

    public boolean isOrderTimeout() {
        return orderTimeout;
    }

    public void setOrderTimeout(boolean orderTimeout) {
        this.orderTimeout = orderTimeout;
    }

    @Nullable
    public MagicOrderParams getMagicOrderParams() {
        return magicOrderParams;
    }

    public void setMagicOrderParams(@Nullable MagicOrderParams magicOrderParams) {
        this.magicOrderParams = magicOrderParams;
    }

    public boolean isCoidValidation() {
        return coidValidation;
    }

    public void setCoidValidation(boolean coidValidation) {
        this.coidValidation = coidValidation;
    }
}
