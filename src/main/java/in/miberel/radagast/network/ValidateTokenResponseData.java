package in.miberel.radagast.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the token renewal call: the renewed token, or "inactive" for a deactivated rider.
 */
public class ValidateTokenResponseData extends NetworkApis.ResponseBean {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
