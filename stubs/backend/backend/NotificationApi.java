/*
 * Stand-in for the servers' rider notification endpoints (see Backend).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications per rider, from the seed: each as the app reads it (notification_id, title,
 * description, published_time, priority, expiration_time, status, intent, payload) plus the
 * rider_id it is for. Answers frodo v2/notifications/count/.
 */
public final class NotificationApi {

    public final List<JsonObject> notifications = new ArrayList<>();

    private NotificationApi(Backend backend) {
        for (JsonElement element : backend.seed().getAsJsonArray("notifications")) {
            notifications.add(element.getAsJsonObject());
        }
    }

    static void register(Backend backend) {
        NotificationApi api = new NotificationApi(backend);
        backend.addArea(api);
        backend.route(Backend.FRODO, "GET", "/app/v2/notifications/count/", r -> api.count(r));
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
}
