package in.miberel.radagast.utils;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

/**
 * Gson body of the on-duty call. The session id it carries is the one the off-duty call sends back
 * as "session_id".
 */
public class OnDutyResponseData extends NetworkApis.ResponseBean {

    @SerializedName("session_id")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
