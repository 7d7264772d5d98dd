/*
 * Response bean that Gson fills from JSON, mapping its "data" array to a list of DemandResponse
 * entries alongside the fields of the shared NetworkApis.ResponseBean base.
 */
package in.miberel.radagast.demand.doms;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.List;

public class DemandResponseData extends NetworkApis.ResponseBean {

    /**
     * Starts as null and keeps that value when the JSON has no "data" key.
     */
    @SerializedName("data")
    private List<DemandResponse> data = null;

    public List<DemandResponse> getData() {
        return data;
    }

    public void setData(List<DemandResponse> data) {
        this.data = data;
    }
}
