/*
 * Plain record of one notification as kept in the local notification table: id, priority, status,
 * timestamp, and the full server object as a JSON string. The adapter fills it on each bind; the
 * activity reads the id to cancel system notifications, and reads the status and JSON to restore
 * responded items.
 */
package in.miberel.radagast.notifications;

public class NotificationData {
    private String notifData;
    private int notifId;
    private int notifPriority;
    private String notifStatus;
    private String notifTimestamp;

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getNotifTimestamp() {
        return notifTimestamp;
    }

    public void setNotifTimestamp(String notifTimestamp) {
        this.notifTimestamp = notifTimestamp;
    }

    public String getNotifStatus() {
        return notifStatus;
    }

    public void setNotifStatus(String notifStatus) {
        this.notifStatus = notifStatus;
    }

    public int getNotifPriority() {
        return notifPriority;
    }

    public void setNotifPriority(int notifPriority) {
        this.notifPriority = notifPriority;
    }

    public String getNotifData() {
        return notifData;
    }

    public void setNotifData(String notifData) {
        this.notifData = notifData;
    }
}
