/*
 * Gson model for the rider profile response; MainPresenter copies its three fields into
 * SharedPrefs.
 */
package in.miberel.radagast.main;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class RiderProfileResponseData extends NetworkApis.ResponseBean {
    /**
     * Copied into SharedPrefs as it is, including null when the key is missing.
     */
    @SerializedName("support_number")
    private String supportNumber;

    @SerializedName("full_name")
    private String fullName;

    /**
     * The JSON bank_info value is read as a boolean; if it is absent the field stays false, and
     * MainPresenter stores that as having no bank info.
     */
    @SerializedName("bank_info")
    private boolean hasBankInfo;

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean hasBankInfo() {
        return hasBankInfo;
    }

    public void setHasBankInfo(boolean hasBankInfo) {
        this.hasBankInfo = hasBankInfo;
    }
}
