/*
 * Response bean whose "results" array Gson reads into a list of OrderData, next to the fields
 * inherited from NetworkApis.ResponseBean; the list stays null when that key is absent.
 */
package in.miberel.radagast.orders.doms;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.ArrayList;

public class OrderAcceptData extends NetworkApis.ResponseBean{

    @SerializedName("results")
    private
    ArrayList<OrderData> orderDataList;

    public ArrayList<OrderData> getOrderDataList() {
        return orderDataList;
    }

    public void setOrderDataList(ArrayList<OrderData> orderDataList) {
        this.orderDataList = orderDataList;
    }
}
