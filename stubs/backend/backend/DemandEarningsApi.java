/*
 * Stand-in for the servers' demand-slot and rider-earnings endpoints (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hobbit {id}/demand/ (the upcoming demand slots of the rider's city) and frodo {id}/earnings/
 * (the rider's ledger entries of one date, paged, with the balance and the payout help image of
 * the rider's city). Seed: "demand_slots" and "earnings" {"payout_images", "ledger"}, their days
 * given as offsets from the day the stand-in starts and their times as India local "HH:mm", so
 * the data stays current.
 */
public final class DemandEarningsApi {

    private static final String V1 = "/app/freelance/v1/";
    static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Backend backend;
    /** The day the stand-in started, in India; day offsets count from it. */
    public final LocalDate today = LocalDate.now(INDIA);
    public final List<Slot> slots = new ArrayList<>();
    public final List<Entry> ledger = new ArrayList<>();
    /**
     * City name -> its payout structure image: a file of backend-data/media, answered as the URL
     * the stand-in serves it at, or a URL, answered as it is. A city without one gets null.
     */
    public final Map<String, String> payoutImages = new HashMap<>();

    private DemandEarningsApi(Backend backend) {
        this.backend = backend;
        slots.addAll(Backend.GSON.fromJson(backend.seed().get("demand_slots"), new TypeToken<List<Slot>>() { }.getType()));
        JsonObject earnings = backend.seed().getAsJsonObject("earnings");
        ledger.addAll(Backend.GSON.fromJson(earnings.get("ledger"), new TypeToken<List<Entry>>() { }.getType()));
        payoutImages.putAll(Backend.GSON.fromJson(earnings.get("payout_images"), new TypeToken<Map<String, String>>() { }.getType()));
    }

    static void register(Backend backend) {
        DemandEarningsApi api = new DemandEarningsApi(backend);
        backend.addArea(api);
        backend.route(Backend.HOBBIT, "GET", V1 + "{rider_id}/demand/", r -> api.demand(r));
        backend.route(Backend.FRODO, "PUT", V1 + "{rider_id}/earnings/", r -> api.earnings(r));
    }

    /** {message, data: [{id, date, start_time, end_time, place, latitude, longitude}]}, soonest first. */
    private JsonObject demand(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        LocalDateTime now = LocalDateTime.now(INDIA);
        List<Slot> upcoming = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.city.equals(rider.city) && slot.end(today).isAfter(now)) {
                upcoming.add(slot);
            }
        }
        upcoming.sort(Comparator.comparing(slot -> slot.start(today)));
        JsonArray data = new JsonArray();
        for (Slot slot : upcoming) {
            JsonObject item = new JsonObject();
            item.addProperty("id", slot.id);
            item.addProperty("date", today.plusDays(slot.dayOffset).format(DATE));
            item.addProperty("start_time", utc(slot.start(today)));
            item.addProperty("end_time", utc(slot.end(today)));
            item.addProperty("place", slot.place);
            item.addProperty("latitude", slot.latitude);
            item.addProperty("longitude", slot.longitude);
            data.add(item);
        }
        JsonObject answer = Backend.message(upcoming.isEmpty() ? "No demand slots" : "Demand slots");
        answer.add("data", data);
        return answer;
    }

    /**
     * {date: yyyy-MM-dd, page_no, num_results} -> {data: {current_balance, earnings: [{title,
     * reference, timestamp, amount}], help_image_url}, pages, page_no, num_results}. The balance
     * is the sum of all the rider's entries; the entries are those of the date, newest first.
     */
    private JsonObject earnings(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        LocalDate date;
        try {
            date = LocalDate.parse(request.required("date"), DATE);
        } catch (DateTimeParseException e) {
            throw new Backend.ApiError(400, "Invalid date");
        }
        int pageNo = positive(request, "page_no");
        int numResults = positive(request, "num_results");

        int balance = 0;
        List<Entry> ofDate = new ArrayList<>();
        for (Entry entry : ledger) {
            if (entry.riderId == rider.id) {
                balance += entry.amount;
                if (today.plusDays(entry.dayOffset).equals(date)) {
                    ofDate.add(entry);
                }
            }
        }
        ofDate.sort(Comparator.comparing((Entry entry) -> entry.time).reversed());
        int pages = (ofDate.size() + numResults - 1) / numResults;

        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * numResults; i < Math.min(pageNo * numResults, ofDate.size()); i++) {
            Entry entry = ofDate.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("title", entry.title);
            item.addProperty("reference", entry.reference);
            item.addProperty("timestamp", date.atTime(LocalTime.parse(entry.time)).format(TIMESTAMP));
            item.addProperty("amount", entry.amount);
            list.add(item);
        }
        String image = payoutImages.get(rider.city);
        JsonObject data = new JsonObject();
        data.addProperty("current_balance", balance);
        data.add("earnings", list);
        data.addProperty("help_image_url", image == null || image.contains(":") ? image : backend.mediaUrl(image));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("pages", pages);
        answer.addProperty("page_no", pageNo);
        answer.addProperty("num_results", numResults);
        return answer;
    }

    private static int positive(Backend.Request request, String key) {
        try {
            int value = Integer.parseInt(request.required(key));
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Backend.ApiError(400, "Invalid " + key);
    }

    private static String utc(LocalDateTime indiaTime) {
        return indiaTime.atZone(INDIA).withZoneSameInstant(ZoneOffset.UTC).format(UTC_TIME);
    }

    /** A demand slot of a city; start and end are India local "HH:mm" on the slot's day. */
    public static final class Slot {
        public int id;
        public String city;
        public int dayOffset;
        public String start;
        public String end;
        public String place;
        /** Coordinates as strings; null for a slot without a location. */
        public String latitude;
        public String longitude;

        LocalDateTime start(LocalDate today) {
            return today.plusDays(dayOffset).atTime(LocalTime.parse(start));
        }

        LocalDateTime end(LocalDate today) {
            return today.plusDays(dayOffset).atTime(LocalTime.parse(end));
        }
    }

    /** A ledger entry of a rider: credits positive, payouts and deductions negative (rupees). */
    public static final class Entry {
        public int riderId;
        public int dayOffset;
        /** India local "HH:mm". */
        public String time;
        public String title;
        public String reference;
        public int amount;
    }
}
