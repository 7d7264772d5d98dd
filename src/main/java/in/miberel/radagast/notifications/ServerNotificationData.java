/*
 * Gson-mapped model of one server notification. It implements Serializable so it can be passed
 * whole as an Intent extra, as NotificationUtils does. Its nested Payload holds either a
 * PayloadMessage, which carries a media type, a URL and a TextTypeObj, or a list of questions. The
 * getters for payload, message and text object create and store an empty object on first call when
 * none is set, so those chains never return null. Equality and hashing use only the notification
 * id.
 */
package in.miberel.radagast.notifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerNotificationData implements Serializable {

    /**
     * The status strings are compared with equalsIgnoreCase in NotificationUtils, so case in the
     * stored status does not matter.
     */
    public static final String RECEIVED = "Received";

    /**
     * Media type codes for PayloadMessage. TEXT is the lowest at 0, and NotificationUtils treats
     * every value from TEXT upward as a broadcast message.
     */
    public static final int TEXT = 0;
    public static final String PUBLISHED = "Published";
    public static final String RESPONDED = "Responded";
    public static final String READ = "Read";
    public static final int SURVEY = 5;
    public static final int WEB = 4;
    public static final int VIDEO = 2;
    public static final int IMAGE = 1;
    public static final int AUDIO = 3;
    private static final long serialVersionUID = -7641108894477926718L;
    @SerializedName("notification_id")
    private int notificationId;
    @SerializedName("title")
    private String notificationTitle;
    @SerializedName("description")
    private String notificationDescription;
    /**
     * Has no SerializedName, so with the plain new Gson() used in NotificationUtils it maps only
     * from a key spelled like the field.
     */
    private String notificationMediaPath;
    @SerializedName("published_time")
    private String notificationTimestamp;
    @SerializedName("priority")
    private int notificationPriority;
    @SerializedName("payload")
    private Payload payload;
    /**
     * Null means no expiry: NotificationUtils accepts a record with a null expiration as still
     * current.
     */
    @SerializedName("expiration_time")
    private String expirationTime = null;
    @SerializedName("status")
    private String status;
    /**
     * Holds the raw "intent" string from the server; NotificationUtils builds its own Intent and
     * does not read this field.
     */
    @SerializedName("intent")
    private String notificationIntent = null;

    /**
     * Equality and the hash rest on the notification id alone; all other fields may differ.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof ServerNotificationData) {
            ServerNotificationData objectToCompare = (ServerNotificationData) object;
            if (this.notificationId == objectToCompare.getNotificationId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }


    public String getNotificationMediaPath() {
        return notificationMediaPath;
    }

    public void setNotificationMediaPath(String notificationMediaPath) {
        this.notificationMediaPath = notificationMediaPath;
    }

    public String getNotificationTimestamp() {
        return notificationTimestamp;
    }

    public void setNotificationTimestamp(String notificationTimestamp) {
        this.notificationTimestamp = notificationTimestamp;
    }

    public int getNotificationPriority() {
        return notificationPriority;
    }

    public void setNotificationPriority(int notificationPriority) {
        this.notificationPriority = notificationPriority;
    }

    /**
     * Never returns null: a missing payload is replaced by a new empty Payload that is stored, so
     * later calls return the same object.
     */
    public Payload getPayload() {
        if (payload == null) {
            payload = new Payload();
        }
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getNotificationIntent() {
        return notificationIntent;
    }

    public void setNotificationIntent(String notificationIntent) {
        this.notificationIntent = notificationIntent;
    }

    /**
     * Inner, non-static class, so each Payload keeps a reference to its enclosing
     * ServerNotificationData, and Java serialization writes that reference along with it.
     */
    public class Payload implements Serializable {

        private static final long serialVersionUID = 3270609885278939626L;

        @SerializedName("message")
        private PayloadMessage payloadMessage;

        @SerializedName("questions")
        private ArrayList<InteractiveNotificationQuestionsData> questionsData;

        /**
         * Creates and stores an empty PayloadMessage on first access when none is set. That
         * object's media type is -1.
         */
        public PayloadMessage getPayloadMessage() {
            if (payloadMessage == null) {
                payloadMessage = new PayloadMessage();
            }
            return payloadMessage;
        }

        public void setPayloadMessage(PayloadMessage payloadMessage) {
            this.payloadMessage = payloadMessage;
        }

        /**
         * Unlike the other nested getters this one can return null, so callers must check before
         * calling size().
         */
        public ArrayList<InteractiveNotificationQuestionsData> getQuestionsData() {
            return questionsData;
        }

        public void setQuestionsData(ArrayList<InteractiveNotificationQuestionsData> questionsData) {
            this.questionsData = questionsData;
        }

        public class PayloadMessage implements Serializable {
            private static final long serialVersionUID = 608599566895520765L;

            @SerializedName("m_type")
            private int notificationMediaType = -1;

            @SerializedName("m_url")
            private String notificationMediaUrl;

            @SerializedName("text")
            private TextTypeObj textTypeObj;

            public int getNotificationMediaType() {
                return notificationMediaType;
            }

            public void setNotificationMediaType(int notificationMediaType) {
                this.notificationMediaType = notificationMediaType;
            }

            public String getNotificationMediaUrl() {
                return notificationMediaUrl;
            }

            public void setNotificationMediaUrl(String notificationMediaUrl) {
                this.notificationMediaUrl = notificationMediaUrl;
            }

            /**
             * Lazily creates and keeps an empty TextTypeObj, so text fields can be read without a
             * null check.
             */
            public TextTypeObj getTextTypeObj() {
                if (textTypeObj == null) {
                    textTypeObj = new TextTypeObj();
                }
                return textTypeObj;
            }

            public void setTextTypeObj(TextTypeObj textTypeObj) {
                this.textTypeObj = textTypeObj;
            }

            public class TextTypeObj implements Serializable {
                private static final long serialVersionUID = 6487954272052731628L;

                @SerializedName("t_type")
                private int textType;

                @SerializedName("value")
                private String textValue;

                public int getTextType() {
                    return textType;
                }

                public void setTextType(int textType) {
                    this.textType = textType;
                }

                public String getTextValue() {
                    return textValue;
                }

                public void setTextValue(String textValue) {
                    this.textValue = textValue;
                }
            }
        }
    }
}
