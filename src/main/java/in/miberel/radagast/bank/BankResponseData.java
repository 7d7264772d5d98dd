package in.miberel.radagast.bank;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

/**
 * Gson body of the bank details call, with the same keys the upload sends. The account number
 * stays null while the rider has no details on record.
 */
public class BankResponseData extends NetworkApis.ResponseBean {

    @SerializedName("account_holder_name")
    private String holderName;

    @SerializedName("account_number")
    private String accountNumber;

    @SerializedName("bank")
    private String bank;

    @SerializedName("IFSC")
    private String ifsc;

    public String getHolderName() {
        return holderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }
}
