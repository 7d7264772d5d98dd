/*
 * Serializable Gson holder for an order's verification settings: the "otp_delivery" string and the
 * "require_pod" flag string, both empty until the JSON sets them.
 */
package in.miberel.radagast.orders.doms;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.utils.StringUtils;

import java.io.Serializable;

public class VerifyData implements Serializable {

    private static final long serialVersionUID = 5365865445420960497L;

    @SerializedName("otp_delivery")
    private String otpDelivery = "";

    @SerializedName("require_pod")
    private String requirePod = "";

    public String getOtpDelivery() {
        return otpDelivery;
    }

    public void setOtpDelivery(String otpDelivery) {
        this.otpDelivery = otpDelivery;
    }

    @NonNull
    public String getIsPodRequired() {
        // Falls back to "0" when the stored value is empty or invalid, so callers always get a
        // non-null string.
        return StringUtils.isValidString(requirePod) ? requirePod : "0";
    }

    public void setIsPodRequired(String requirePod) {
        this.requirePod = requirePod;
    }
}
