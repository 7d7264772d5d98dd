package in.miberel.radagast.orders;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.orders.doms.OrderData;

import java.util.ArrayList;

/**
 * Gson body of the rider's order list call.
 */
public class OrderListData extends NetworkApis.ResponseBean {

    /**
     * The response's "data" array. There is no default, so it is null when the key is absent.
     */
    @SerializedName("data")
    private ArrayList<OrderData> data;

    public ArrayList<OrderData> getData() {
        return data;
    }
}
