/*
 * Gson model for the app profile response, extending NetworkApis.ResponseBean; each field is
 * filled from the JSON key named in its SerializedName annotation, whatever the Java field is
 * called.
 */
package in.miberel.radagast.main;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class ProfileResponseData extends NetworkApis.ResponseBean {
    /**
     * Maps the JSON key non_availability_eligibility; it has a getter but no setter, unlike the
     * other three fields.
     */
    @SerializedName("non_availability_eligibility")
    private boolean isLeavesEnabled;

    @SerializedName("is_new_joinee")
    private boolean isNewJoinee;

    @SerializedName("allow_fnf_settlement")
    private boolean allowFnfSettlement;

    /**
     * Stays null when the key is absent, because Gson leaves unmatched fields at their defaults.
     */
    @SerializedName("preferred_language")
    private String preferredLanguage;

    public boolean isNewJoinee() {
        return isNewJoinee;
    }

    public void setNewJoinee(boolean newJoinee) {
        isNewJoinee = newJoinee;
    }

    public boolean isLeavesEnabled() {
        return isLeavesEnabled;
    }

    public boolean isAllowFnfSettlement() {
        return allowFnfSettlement;
    }

    public void setAllowFnfSettlement(boolean allowFnfSettlement) {
        this.allowFnfSettlement = allowFnfSettlement;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }
}
