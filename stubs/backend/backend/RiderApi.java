/*
 * Stand-in for the servers' duty, location, profile and notice-board endpoints (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {id}/on-duty/, {id}/off-duty/, v3/{id}/location/ (and the MQTT location channel), both
 * {id}/profile/ endpoints and v4/notices/.
 */
public final class RiderApi {

    private static final String V1 = "/app/freelance/v1/";

    private final Backend backend;
    private int lastSessionId = 5000;
    /** The notice board, newest first as the seed lists it. */
    public final List<Notice> notices = new ArrayList<>();

    private RiderApi(Backend backend) {
        this.backend = backend;
        notices.addAll(Backend.GSON.fromJson(backend.seed().get("notices"), new TypeToken<List<Notice>>() { }.getType()));
    }

    static void register(Backend backend) {
        RiderApi api = new RiderApi(backend);
        backend.addArea(api);
        backend.route(Backend.HOBBIT, "PUT", V1 + "{rider_id}/on-duty/", r -> api.onDuty(r));
        backend.route(Backend.HOBBIT, "PUT", V1 + "{rider_id}/off-duty/", r -> api.offDuty(r));
        backend.route(Backend.HOBBIT, "PUT", "/app/v3/{rider_id}/location/", r -> api.location(r));
        backend.route(Backend.HOBBIT, "GET", V1 + "{rider_id}/profile/", r -> api.appProfile(r));
        backend.route(Backend.FRODO, "GET", V1 + "{rider_id}/profile/", r -> api.riderProfile(r));
        backend.route(Backend.HOBBIT, "GET", "/app/v4/notices/", r -> api.notices(r));
        backend.addMqttListener(record -> {
            if (record.topic.startsWith("location/")) {
                synchronized (backend) {
                    api.mqttLocation(record);
                }
            }
        });
    }

    /** Opens a duty session and answers its id; a rider already on duty gets the open one. */
    private JsonObject onDuty(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        if (!rider.isOnDuty()) {
            rider.sessionId = String.valueOf(++lastSessionId);
            backend.dutyChanged(rider);
        }
        JsonObject answer = Backend.message("Rider is on duty");
        answer.addProperty("session_id", rider.sessionId);
        return answer;
    }

    /** {session_id} of the open session -> closes it. */
    private JsonObject offDuty(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        String sessionId = request.required("session_id");
        if (!rider.isOnDuty()) {
            throw new Backend.ApiError(400, "Rider is not on duty");
        }
        if (!sessionId.equals(rider.sessionId)) {
            throw new Backend.ApiError(400, "Invalid session id");
        }
        rider.sessionId = null;
        backend.dutyChanged(rider);
        return Backend.message("Rider is off duty");
    }

    /** {last_latitude, last_longitude, time, accuracy} -> kept as the rider's last location. */
    private JsonObject location(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        rider.lastLocation = location(request.required("last_latitude"), request.required("last_longitude"),
                request.required("time"), request.str("accuracy"), "http");
        return Backend.message("Location updated");
    }

    private static Rider.Location location(String lat, String lng, String time, String accuracy, String via) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(400, "Invalid coordinates");
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new Backend.ApiError(400, "Invalid coordinates");
        }
        return new Rider.Location(latitude, longitude, time, accuracy, via);
    }

    /** "last_latitude|<lat>, last_longitude|<lng>, rider_id|<id>, time|<ts>, accuracy|<a>" on location/<id>. */
    private void mqttLocation(Backend.MqttRecord record) {
        Map<String, String> values = new HashMap<>();
        for (String part : record.payload.split(",")) {
            String[] pair = part.trim().split("\\|", 2);
            if (pair.length == 2) {
                values.put(pair[0].trim(), pair[1].trim());
            }
        }
        Rider rider = null;
        try {
            rider = backend.rider(Integer.parseInt(record.topic.substring("location/".length())));
        } catch (NumberFormatException e) {
            // not a rider's channel
        }
        if (rider == null || !String.valueOf(rider.id).equals(values.get("rider_id"))
                || values.get("last_latitude") == null || values.get("last_longitude") == null) {
            Backend.log("location message ignored: " + record);
            return;
        }
        try {
            rider.lastLocation = location(values.get("last_latitude"), values.get("last_longitude"),
                    values.get("time"), values.get("accuracy"), "mqtt");
        } catch (Backend.ApiError e) {
            Backend.log("location message ignored: " + record);
        }
    }

    /** The app's settings for the rider. */
    private JsonObject appProfile(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("non_availability_eligibility", rider.nonAvailabilityEligibility);
        answer.addProperty("is_new_joinee", rider.isNewJoinee);
        answer.addProperty("allow_fnf_settlement", rider.allowFnfSettlement);
        answer.addProperty("preferred_language", rider.preferredLanguage);
        return answer;
    }

    /** Name, the support number of the rider's city and whether bank details are on file. */
    private JsonObject riderProfile(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        City city = backend.city(rider.city);
        JsonObject answer = new JsonObject();
        answer.addProperty("full_name", rider.fullName);
        answer.addProperty("support_number", city != null ? city.supportNumber : null);
        answer.addProperty("bank_info", rider.bankDetails != null);
        return answer;
    }

    /** ?screen_type= -> {notice_list: [{id, url, time_stamp}]}, images served by the stand-in. */
    private JsonObject notices(Backend.Request request) {
        request.rider();
        String screenType = request.query("screen_type");
        if (screenType == null || screenType.isEmpty()) {
            throw new Backend.ApiError(400, "screen_type is required");
        }
        JsonArray list = new JsonArray();
        for (Notice notice : notices) {
            JsonObject item = new JsonObject();
            item.addProperty("id", notice.id);
            item.addProperty("url", backend.mediaUrl(notice.image));
            item.addProperty("time_stamp", notice.timeStamp);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("notice_list", list);
        return answer;
    }

    /** A notice-board card: an image in backend-data/media. */
    public static final class Notice {
        public int id;
        public String image;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String timeStamp;
    }
}
