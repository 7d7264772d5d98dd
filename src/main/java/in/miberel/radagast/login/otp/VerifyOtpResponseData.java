/*
 * Gson-mapped body of the OTP verification response, holding rider id, city, cluster name, token
 * and full name under the JSON keys named in the annotations. A field stays null when its key is
 * absent from the response.
 */
package in.miberel.radagast.login.otp;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class VerifyOtpResponseData extends NetworkApis.ResponseBean
{
    @SerializedName("riderId")
    private String riderId;

    @SerializedName("city")
    private String city;

    @SerializedName("cluster_name")
    private String clusterName;

    @SerializedName("token")
    private String token;

    @SerializedName("full_name")
    private String fullName;

    public String getRiderId()
    {
        return riderId;
    }

    public String getCity()
    {
        return city;
    }

    public String getClusterName()
    {
        return clusterName;
    }

    public String getToken()
    {
        return token;
    }

    public String getFullName()
    {
        return fullName;
    }
}
