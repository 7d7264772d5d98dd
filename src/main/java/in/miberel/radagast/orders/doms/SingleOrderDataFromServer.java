package in.miberel.radagast.orders.doms;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

/**
 * Gson body of the single-order call: the order as the server holds it now, status included.
 */
public class SingleOrderDataFromServer extends NetworkApis.ResponseBean {

    /**
     * Null when the response has no "data" object.
     */
    @SerializedName("data")
    private OrderData data;

    public OrderData getData() {
        return data;
    }
}
