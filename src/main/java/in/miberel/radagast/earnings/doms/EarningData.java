package in.miberel.radagast.earnings.doms;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.utils.PaginationData;

/**
 * One transaction of the "earnings" list. The amount is boxed and stays null when its key is
 * missing.
 */
public class EarningData extends PaginationData {

    @SerializedName("title")
    private String title;

    @SerializedName("reference")
    private String reference;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("amount")
    private Integer amount;

    public String getTitle() {
        return title;
    }

    public String getReference() {
        return reference;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Integer getAmount() {
        return amount;
    }
}
