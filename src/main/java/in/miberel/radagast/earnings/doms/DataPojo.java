/*
 * Plain model that Gson fills from the JSON object under an earnings response's "data" key. It
 * holds a balance, a list of earning entries and a help image URL, and all three may be null.
 * Getters hand back the stored references as they are, so callers must null-check each one.
 */
package in.miberel.radagast.earnings.doms;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataPojo {

    @SerializedName("current_balance")
    @Nullable
    private Integer currentBalance;

    /**
     * Starts as null and stays null when the key is absent from the JSON, rather than becoming an
     * empty list.
     */
    @SerializedName("earnings")
    @Nullable
    private ArrayList<EarningData> earningDataList = null;

    @Nullable
    @SerializedName("help_image_url")
    private String helpImageUrl;

    @Nullable
    public Integer getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(Integer currentBalance) {
        this.currentBalance = currentBalance;
    }

    @Nullable
    public ArrayList<EarningData> getEarningDataList() {
        return earningDataList;
    }

    public void setEarningDataList(ArrayList<EarningData> earningDataList) {
        this.earningDataList = earningDataList;
    }

    @Nullable
    public String getHelpImageUrl() {
        return helpImageUrl;
    }

    public void setHelpImageUrl(@Nullable String helpImageUrl) {
        this.helpImageUrl = helpImageUrl;
    }
}
