/*
 * Stand-in for the servers' rider notification endpoints (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notifications per rider, from the seed: each as the app reads it (notification_id, title,
 * description, published_time, priority, expiration_time, status, intent, payload) plus the
 * rider_id it is for. A payload message's m_url without a scheme names a file in
 * backend-data/media, handed out as the stand-in's URL for it. Answers frodo
 * v1/notifications/list/, v1/notifications/{id}/respond/ and v2/notifications/count/, and follows
 * the status acks riders publish on rider/notification/ack/.
 */
public final class NotificationApi {

    public static final String ACK_TOPIC = "rider/notification/ack/";
    /** Statuses in the order a notification moves through them; acks never move one back. */
    private static final List<String> STATUSES = List.of("Published", "Received", "Read", "Responded");

    private final Backend backend;
    public final List<JsonObject> notifications = new ArrayList<>();
    /** The survey answers received per notification id: the respond/ body as sent. */
    public final Map<Integer, JsonObject> responses = new HashMap<>();

    private NotificationApi(Backend backend) {
        this.backend = backend;
        for (JsonElement element : backend.seed().getAsJsonArray("notifications")) {
            notifications.add(element.getAsJsonObject());
        }
    }

    static void register(Backend backend) {
        NotificationApi api = new NotificationApi(backend);
        backend.addArea(api);
        backend.route(Backend.FRODO, "GET", "/app/v2/notifications/count/", r -> api.count(r));
        backend.route(Backend.FRODO, "PUT", "/app/v1/notifications/list/", r -> api.list(r));
        backend.route(Backend.FRODO, "PUT", "/app/v1/notifications/{notification_id}/respond/", r -> api.respond(r));
        backend.addMqttListener(record -> {
            if (record.topic.equals(ACK_TOPIC)) {
                synchronized (backend) {
                    api.ack(record);
                }
            }
        });
    }

    /** The rider's notifications, oldest first as the seed lists them. */
    public List<JsonObject> of(Rider rider) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notification : notifications) {
            if (notification.get("rider_id").getAsInt() == rider.id) {
                list.add(notification);
            }
        }
        return list;
    }

    /** The notification with this id, or null. */
    public JsonObject find(int notificationId) {
        for (JsonObject notification : notifications) {
            if (notification.get("notification_id").getAsInt() == notificationId) {
                return notification;
            }
        }
        return null;
    }

    /** {unread_count}: the rider's notifications not yet read or answered. */
    private JsonObject count(Backend.Request request) {
        Rider rider = request.rider();
        int unread = 0;
        for (JsonObject notification : of(rider)) {
            String status = notification.get("status").getAsString();
            if (status.equals("Published") || status.equals("Received")) {
                unread++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("unread_count", unread);
        return answer;
    }

    /**
     * {startCount (1-based), numOfResults (page size), rider_id} -> {data: the page, newest first;
     * numOfResults: how many the rider has in all; pages}.
     */
    private JsonObject list(Backend.Request request) {
        Rider rider = request.rider();
        int startCount = number(request, "startCount");
        int pageSize = number(request, "numOfResults");
        if (number(request, "rider_id") != rider.id) {
            throw new Backend.ApiError(401, "token does not belong to rider " + request.str("rider_id"));
        }
        if (startCount < 1 || pageSize < 1) {
            throw new Backend.ApiError(400, "startCount and numOfResults must be positive");
        }
        List<JsonObject> all = of(rider);
        all.sort(Comparator.comparing((JsonObject n) -> n.get("published_time").getAsString()).reversed());
        JsonArray data = new JsonArray();
        for (int i = startCount - 1; i < all.size() && i < startCount - 1 + pageSize; i++) {
            data.add(forApp(all.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("numOfResults", all.size());
        answer.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        return answer;
    }

    private static int number(Backend.Request request, String key) {
        try {
            return Integer.parseInt(request.required(key));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(400, "invalid " + key);
        }
    }

    /** A copy as the app gets it: without rider_id, media file names turned into URLs. */
    private JsonObject forApp(JsonObject notification) {
        JsonObject copy = notification.deepCopy();
        copy.remove("rider_id");
        JsonObject payload = copy.getAsJsonObject("payload");
        JsonObject message = payload != null ? payload.getAsJsonObject("message") : null;
        if (message != null && message.has("m_url") && !message.get("m_url").isJsonNull()) {
            String url = message.get("m_url").getAsString();
            if (!url.isEmpty() && !url.contains("://")) {
                message.addProperty("m_url", backend.mediaUrl(url));
            }
        }
        return copy;
    }

    /**
     * {response: [{q_id, answer}], timestamp} for one of the rider's surveys -> kept as its answers,
     * and the survey is Responded. Each q_id must be a question of the survey, and a survey is
     * answered once.
     */
    private JsonObject respond(Backend.Request request) {
        Rider rider = request.rider();
        int id = request.intParam("notification_id");
        JsonObject notification = find(id);
        if (notification == null || notification.get("rider_id").getAsInt() != rider.id) {
            throw new Backend.ApiError(404, "No such notification");
        }
        JsonArray questions = notification.getAsJsonObject("payload").getAsJsonArray("questions");
        if (questions == null || questions.size() == 0) {
            throw new Backend.ApiError(400, "Notification is not a survey");
        }
        if (responses.containsKey(id)) {
            throw new Backend.ApiError(400, "Survey already answered");
        }
        Set<String> questionIds = new HashSet<>();
        for (JsonElement question : questions) {
            questionIds.add(question.getAsJsonObject().get("q_id").getAsString());
        }
        JsonElement response = request.json().get("response");
        if (response == null || !response.isJsonArray() || response.getAsJsonArray().size() == 0) {
            throw new Backend.ApiError(400, "response is required");
        }
        for (JsonElement answer : response.getAsJsonArray()) {
            if (!answer.isJsonObject() || !answer.getAsJsonObject().has("q_id") || !answer.getAsJsonObject().has("answer")
                    || !questionIds.contains(answer.getAsJsonObject().get("q_id").getAsString())) {
                throw new Backend.ApiError(400, "Invalid answer " + answer);
            }
        }
        request.required("timestamp");
        responses.put(id, request.json());
        notification.addProperty("status", "Responded");
        return Backend.message("Response saved");
    }

    /**
     * "rider_id|<id>,notification_id|<n>,status|<RECEIVED|READ|RESPONDED>" -> the rider's
     * notification moves on to that status.
     */
    private void ack(Backend.MqttRecord record) {
        Map<String, String> values = new HashMap<>();
        for (String part : record.payload.split(",")) {
            String[] pair = part.trim().split("\\|", 2);
            if (pair.length == 2) {
                values.put(pair[0].trim(), pair[1].trim());
            }
        }
        JsonObject notification = null;
        try {
            notification = find(Integer.parseInt(values.get("notification_id")));
        } catch (NumberFormatException e) {
            // not a notification id
        }
        String status = values.get("status");
        int next = -1;
        for (int i = 1; i < STATUSES.size(); i++) {
            if (STATUSES.get(i).equalsIgnoreCase(status)) {
                next = i;
            }
        }
        if (notification == null || next < 0
                || !notification.get("rider_id").getAsString().equals(values.get("rider_id"))) {
            Backend.log("notification ack ignored: " + record);
            return;
        }
        if (next > STATUSES.indexOf(notification.get("status").getAsString())) {
            notification.addProperty("status", STATUSES.get(next));
        }
    }
}
