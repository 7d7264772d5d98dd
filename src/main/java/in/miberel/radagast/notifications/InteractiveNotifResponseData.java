package in.miberel.radagast.notifications;

/**
 * A survey answer kept on the device: the answers as JSON, the notification as Gson JSON and when
 * it was answered.
 */
public class InteractiveNotifResponseData {

    private int notifId;

    private String response;

    private String notifData;

    private String timestamp;

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getNotifData() {
        return notifData;
    }

    public void setNotifData(String notifData) {
        this.notifData = notifData;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
