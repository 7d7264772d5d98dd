/*
 * Gson response body for a server notifications listing: the notifications themselves, plus a
 * result count and a page count taken from the JSON keys in the annotations.
 */
package in.miberel.radagast.notifications;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.ArrayList;

public class NotificationsFromServer extends NetworkApis.ResponseBean {

    /**
     * Holds null if the response has no "data" key; callers should check before iterating.
     */
    @SerializedName("data")
    private ArrayList<ServerNotificationData> data;
    @SerializedName("numOfResults")
    private int numOfResults;
    @SerializedName("pages")
    private int pages;


    public ArrayList<ServerNotificationData> getData() {
        return data;
    }

    public void setData(ArrayList<ServerNotificationData> data) {
        this.data = data;
    }

    public int getNumOfResults() {
        return numOfResults;
    }

    public void setNumOfResults(int numOfResults) {
        this.numOfResults = numOfResults;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

}
