package in.miberel.radagast.idle;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.ArrayList;

/**
 * Gson body of the notice board call: the notice images to show while the rider is idle.
 */
public class NoticeBoardData extends NetworkApis.ResponseBean {

    /**
     * There is no default, so it is null when the key is absent.
     */
    @SerializedName("notice_list")
    private ArrayList<Notices> noticeList;

    public ArrayList<Notices> getNoticeList() {
        return noticeList;
    }

    /**
     * One notice image, also the row kept in the notice board table.
     */
    public static class Notices {

        @SerializedName("id")
        private int id;

        @SerializedName("url")
        private String url;

        @SerializedName("time_stamp")
        private String timeStamp;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }
    }
}
