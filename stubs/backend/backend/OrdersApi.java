/*
 * Stand-in for the servers' order dispatch and order endpoints (see Backend): the orders held for
 * riders with their state, the MQTT order channel and the delivery OTP by SMS.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Orders from the seed ("orders"), reasons per event type ("event_types"). Acts as dispatch: when
 * a rider goes on duty, that rider's waiting orders (status 0) are allocated (status 1) and
 * published on rider/&lt;id&gt;/order with the flat keys of the app's order message; an allocated
 * order is published again whenever the rider's client comes online (status/&lt;id&gt; "1") until
 * the app acknowledges its mqtt_ping_id on rider/order/ack/.
 * <p/>
 * Answers v3/rider/{id}/order/, v3/{id}/order/{order_id}/ and its accept/, collect/, deliver/,
 * v3/order/{order_id}/pod/resend/, v4/{id}/order_timeout/, v3/eventTypes/, v3/{id}/callSupport/
 * and v3/{id}/connectWithUser/. A transition the order's state does not allow answers 400 "state
 * transition not possible"; an order of another rider answers 400 "invalid rider id".
 */
public final class OrdersApi {

    public static final int WAITING = 0;
    public static final int ALLOCATED = 1;
    public static final int ACCEPTED = 3;
    public static final int COLLECTED = 4;
    public static final int DELIVERED = 5;
    public static final int UNDELIVERED = 6;
    public static final int NOT_COLLECTED = 9;
    public static final int REJECTED = 503;

    /** Event type of "OTP not available": a delivery without the OTP, with a reason. */
    static final String EVENT_NO_OTP = "2";
    /** How many times the delivery OTP may be sent again per order. */
    static final int POD_RESEND_LIMIT = 3;

    private static final String V3 = "/app/v3/";
    private static final String ACK_TOPIC = "rider/order/ack/";

    private final Backend backend;
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final JsonArray eventTypes;
    /** Calls the rider asked for, in order: "support:<order>" or "customer:<order>". */
    public final List<String> callLog = new ArrayList<>();

    private OrdersApi(Backend backend) {
        this.backend = backend;
        List<Order> seedOrders = Backend.GSON.fromJson(backend.seed().get("orders"), new TypeToken<List<Order>>() { }.getType());
        for (Order order : seedOrders) {
            orders.put(order.id, order);
        }
        eventTypes = backend.seed().getAsJsonArray("event_types");
    }

    static void register(Backend backend) {
        OrdersApi api = new OrdersApi(backend);
        backend.addArea(api);
        backend.route(Backend.HOBBIT, "GET", V3 + "rider/{rider_id}/order/", r -> api.list(r));
        backend.route(Backend.HOBBIT, "GET", V3 + "{rider_id}/order/{order_id}/", r -> api.single(r));
        backend.route(Backend.HOBBIT, "PUT", V3 + "{rider_id}/order/{order_id}/accept/", r -> api.accept(r));
        backend.route(Backend.HOBBIT, "PUT", V3 + "{rider_id}/order/{order_id}/collect/", r -> api.collect(r));
        backend.route(Backend.HOBBIT, "PUT", V3 + "{rider_id}/order/{order_id}/deliver/", r -> api.deliver(r));
        backend.route(Backend.HOBBIT, "GET", V3 + "order/{order_id}/pod/resend/", r -> api.resendPod(r));
        backend.route(Backend.HOBBIT, "PUT", "/app/v4/{rider_id}/order_timeout/", r -> api.timeout(r));
        backend.route(Backend.HOBBIT, "GET", V3 + "eventTypes/", r -> api.eventTypes(r));
        backend.route(Backend.HOBBIT, "POST", V3 + "{rider_id}/callSupport/", r -> api.callSupport(r));
        backend.route(Backend.HOBBIT, "POST", V3 + "{rider_id}/connectWithUser/", r -> api.connectWithUser(r));
        backend.addDutyListener(rider -> {
            synchronized (backend) {
                if (rider.isOnDuty()) {
                    api.dispatch(rider);
                }
            }
        });
        backend.addMqttListener(record -> {
            synchronized (backend) {
                if (record.topic.equals(ACK_TOPIC)) {
                    api.acknowledged(record.payload);
                } else if (record.topic.startsWith("status/") && record.payload.equals("1")) {
                    api.republish(record.topic.substring("status/".length()));
                }
            }
        });
    }

    /* ---------------------------------------------------------------- dispatch */

    /** Allocates the rider's waiting orders and publishes each to the rider. */
    private void dispatch(Rider rider) {
        for (Order order : orders.values()) {
            if (order.rider == rider.id && order.status == WAITING) {
                order.status = ALLOCATED;
                publish(order);
            }
        }
    }

    /** Publishes the order as it is now on rider/<id>/order, with a fresh ping id to be acked. */
    private void publish(Order order) {
        order.mqttPingId = UUID.randomUUID().toString().substring(0, 8);
        order.acked = false;
        backend.publish("rider/" + order.rider + "/order", mqttMessage(order).toString(), 1, false);
    }

    /** Changes an order as the servers would (e.g. an edit by the seller) and tells its rider. */
    public void change(String orderId, Consumer<Order> change) {
        synchronized (backend) {
            Order order = orders.get(orderId);
            change.accept(order);
            publish(order);
        }
    }

    /** "order_id|<id>,mqtt_ping_id|<p>" from the app. */
    private void acknowledged(String payload) {
        Map<String, String> values = new HashMap<>();
        for (String part : payload.split(",")) {
            String[] pair = part.trim().split("\\|", 2);
            if (pair.length == 2) {
                values.put(pair[0], pair[1]);
            }
        }
        Order order = orders.get(values.get("order_id"));
        if (order != null && order.mqttPingId != null && order.mqttPingId.equals(values.get("mqtt_ping_id"))) {
            order.acked = true;
        }
    }

    /** A rider's client came online: the allocated orders it has not acknowledged go out again. */
    private void republish(String riderId) {
        for (Order order : orders.values()) {
            if (String.valueOf(order.rider).equals(riderId) && order.status == ALLOCATED && !order.acked) {
                backend.publish("rider/" + order.rider + "/order", mqttMessage(order).toString(), 1, false);
            }
        }
    }

    /** The flat keys of the app's order message. */
    JsonObject mqttMessage(Order order) {
        JsonObject m = new JsonObject();
        m.addProperty("id", order.id);
        m.addProperty("rider", order.rider);
        m.addProperty("mqtt_ping_id", order.mqttPingId);
        m.addProperty("status", order.status);
        m.addProperty("coid", order.coid);
        m.addProperty("order_time", order.orderTime);
        m.addProperty("amount", order.amount);
        m.addProperty("payment_mode", order.paymentMode);
        m.addProperty("pickup_name", order.pickupName);
        m.addProperty("pickup_contact_number", order.pickupContactNumber);
        m.addProperty("pickup_address", order.pickupAddress);
        m.addProperty("pickup_latitude", order.pickupLatitude);
        m.addProperty("pickup_longitude", order.pickupLongitude);
        m.addProperty("contact_number", order.contactNumber);
        m.addProperty("drop_address", order.houseNumber + ", " + order.locality);
        m.addProperty("sub_locality", order.subLocality);
        m.addProperty("sub_locality_distance", order.subLocalityDistance);
        m.addProperty("drop_latitude", order.dropLatitude);
        m.addProperty("drop_longitude", order.dropLongitude);
        m.add("verification", verification(order));
        m.addProperty("call_support_display", order.callSupportDisplay);
        m.addProperty("allow_undelivered", order.allowUndelivered);
        m.addProperty("virtual_contact_number", order.virtualContactNumber);
        m.addProperty("customer_lat", order.customerLat);
        m.addProperty("customer_long", order.customerLong);
        m.addProperty("wallet_eligibility", order.walletEligibility);
        m.addProperty("allow_reject", order.allowReject);
        m.addProperty("order_lifespan", order.orderLifespan);
        m.addProperty("allow_not_collected", order.allowNotCollected);
        if (order.magicPickupTimestamp != null) {
            m.addProperty("magic_pickup_timestamp", order.magicPickupTimestamp);
            m.addProperty("magic_delivery_timestamp", order.magicDeliveryTimestamp);
        }
        m.addProperty("order_reallocation", order.orderReallocation);
        return m;
    }

    /** The order as the REST answers carry it (the app's OrderData keys). */
    JsonObject json(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("status", order.status);
        o.addProperty("coid", order.coid);
        o.addProperty("order_time", order.orderTime);
        o.addProperty("amount", order.amount);
        o.addProperty("payment_mode", order.paymentMode);
        JsonObject pickup = new JsonObject();
        pickup.addProperty("pickup_name", order.pickupName);
        pickup.addProperty("pickup_contact_number", order.pickupContactNumber);
        pickup.addProperty("pickup_address", order.pickupAddress);
        pickup.addProperty("pickup_latitude", order.pickupLatitude);
        pickup.addProperty("pickup_longitude", order.pickupLongitude);
        o.add("pickup", pickup);
        o.addProperty("contact_number", order.contactNumber);
        o.addProperty("house_number", order.houseNumber);
        o.addProperty("locality", order.locality);
        o.addProperty("sub_locality", order.subLocality);
        o.addProperty("sub_locality_distance", order.subLocalityDistance);
        o.addProperty("latitude", order.dropLatitude);
        o.addProperty("longitude", order.dropLongitude);
        o.addProperty("customer_lat", order.customerLat);
        o.addProperty("customer_long", order.customerLong);
        o.add("verification", verification(order));
        o.addProperty("call_support_display", order.callSupportDisplay);
        o.addProperty("allow_undelivered", order.allowUndelivered);
        o.addProperty("allow_reject", order.allowReject);
        o.addProperty("allow_not_collected", order.allowNotCollected);
        o.addProperty("virtual_contact_number", order.virtualContactNumber);
        o.addProperty("wallet_eligibility", order.walletEligibility);
        o.addProperty("order_weight", order.orderWeight);
        o.addProperty("order_lifespan", order.orderLifespan);
        o.addProperty("order_reallocation", order.orderReallocation);
        o.addProperty("coid_validation", order.coidValidation);
        if (order.slot != null) {
            JsonArray slot = new JsonArray();
            order.slot.forEach(slot::add);
            o.add("slot", slot);
        }
        if (order.magicPickupTimestamp != null) {
            JsonObject magic = new JsonObject();
            magic.addProperty("magic_pickup_timestamp", order.magicPickupTimestamp);
            magic.addProperty("magic_delivery_timestamp", order.magicDeliveryTimestamp);
            o.add("magic_params", magic);
        }
        return o;
    }

    private static JsonObject verification(Order order) {
        JsonObject v = new JsonObject();
        v.addProperty("otp_delivery", order.otpDelivery);
        v.addProperty("require_pod", order.requirePod ? "1" : "0");
        return v;
    }

    /* ---------------------------------------------------------------- endpoints */

    /** {data: [...]}: the rider's orders under way (allocated, accepted, collected). */
    private JsonObject list(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        JsonArray data = new JsonArray();
        for (Order order : orders.values()) {
            if (order.rider == rider.id
                    && (order.status == ALLOCATED || order.status == ACCEPTED || order.status == COLLECTED)) {
                data.add(json(order));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** {data: order}: the order with its status now. */
    private JsonObject single(Backend.Request request) {
        Order order = riderOrder(request);
        JsonObject answer = new JsonObject();
        answer.add("data", json(order));
        return answer;
    }

    /** {status: 3} accepts, {status: 503, event_type_id, event_remarks} declines; results: [order]. */
    private JsonObject accept(Backend.Request request) {
        Order order = riderOrder(request);
        String status = request.required("status");
        if (status.equals(String.valueOf(ACCEPTED))) {
            transition(order, ALLOCATED, ACCEPTED);
        } else if (status.equals(String.valueOf(REJECTED))) {
            transitionWithReason(order, request, ALLOCATED, REJECTED);
        } else {
            throw new Backend.ApiError(400, "invalid status");
        }
        JsonArray results = new JsonArray();
        results.add(json(order));
        JsonObject answer = Backend.message(order.status == ACCEPTED ? "Order accepted" : "Order declined");
        answer.add("results", results);
        return answer;
    }

    /** {status: 4} collected, {status: 9, event_type_id, event_remarks} not collected. */
    private JsonObject collect(Backend.Request request) {
        Order order = riderOrder(request);
        String status = request.required("status");
        if (status.equals(String.valueOf(COLLECTED))) {
            transition(order, ACCEPTED, COLLECTED);
        } else if (status.equals(String.valueOf(NOT_COLLECTED))) {
            transitionWithReason(order, request, ACCEPTED, NOT_COLLECTED);
        } else {
            throw new Backend.ApiError(400, "invalid status");
        }
        JsonObject answer = Backend.message(order.status == COLLECTED ? "Order collected" : "Order not collected");
        answer.addProperty("virtual_contact_number", order.virtualContactNumber);
        return answer;
    }

    /**
     * {status: 5} delivered: with proof of delivery required, either verify_type "delivery" and the
     * order's OTP, or event type 2 (OTP not available) with a reason. {status: 6, event_type_id,
     * event_remarks} not delivered. A magic order's answer says whether it was delivered in time.
     */
    private JsonObject deliver(Backend.Request request) {
        Order order = riderOrder(request);
        String status = request.required("status");
        JsonObject answer;
        if (status.equals(String.valueOf(DELIVERED))) {
            if (order.status != COLLECTED) {
                throw new Backend.ApiError(400, "state transition not possible");
            }
            if (order.requirePod) {
                if (EVENT_NO_OTP.equals(request.str("event_type_id"))) {
                    String[] reason = reason(request);
                    order.eventTypeId = reason[0];
                    order.eventRemarks = reason[1];
                } else if (!"delivery".equals(request.str("verify_type"))
                        || !order.otpDelivery.equals(request.str("otp"))) {
                    throw new Backend.ApiError(400, "invalid otp");
                }
            }
            order.status = DELIVERED;
            answer = Backend.message("Order delivered");
            if (order.magicDeliveryTimestamp != null) {
                boolean inTime = new Date().getTime() <= time(order.magicDeliveryTimestamp);
                JsonObject magic = new JsonObject();
                magic.addProperty("is_magic_order", inTime);
                if (inTime) {
                    magic.addProperty("incentive", order.magicIncentive);
                }
                answer.add("magic_delivery_details", magic);
            }
        } else if (status.equals(String.valueOf(UNDELIVERED))) {
            transitionWithReason(order, request, COLLECTED, UNDELIVERED);
            answer = Backend.message("Order not delivered");
        } else {
            throw new Backend.ApiError(400, "invalid status");
        }
        return answer;
    }

    /** Sends the same delivery OTP to the customer again, up to the limit. */
    private JsonObject resendPod(Backend.Request request) {
        Rider rider = request.rider();
        Order order = ownOrder(rider, request.param("order_id"));
        if (order.status != COLLECTED || !order.requirePod) {
            throw new Backend.ApiError(400, "state transition not possible");
        }
        if (order.podResends >= POD_RESEND_LIMIT) {
            throw new Backend.ApiError(400, "OTP resend limit reached");
        }
        order.podResends++;
        backend.sendSms(order.contactNumber, "Your delivery OTP for order " + order.id + " is " + order.otpDelivery);
        JsonObject answer = Backend.message("SMS Sent");
        answer.addProperty("status", "1");
        return answer;
    }

    /** {order_id, reason}: the rider let the order run out; dispatch takes it back to reallocate. */
    private JsonObject timeout(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        Order order = ownOrder(rider, request.required("order_id"));
        transition(order, ALLOCATED, WAITING);
        order.orderReallocation = true;
        order.eventRemarks = request.str("reason");
        return Backend.message("Order timeout recorded");
    }

    private JsonArray eventTypes(Backend.Request request) {
        request.rider();
        return eventTypes;
    }

    /** {order_id}: support calls the rider, when the order shows it and the city has a line. */
    private JsonObject callSupport(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        Order order = ownOrder(rider, request.required("order_id"));
        City city = backend.city(rider.city);
        if (city == null || city.supportNumber == null || !order.callSupportDisplay) {
            return Backend.message("Call Support not configured");
        }
        callLog.add("support:" + order.id);
        return Backend.message("Call Support Init Success");
    }

    /** {orderId, clusterId}: connects the rider and the customer by a masked call. */
    private JsonObject connectWithUser(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        Order order = ownOrder(rider, request.required("orderId"));
        callLog.add("customer:" + order.id);
        return Backend.message("Call Init Success");
    }

    /* ---------------------------------------------------------------- rules */

    private Order riderOrder(Backend.Request request) {
        return ownOrder(request.rider("rider_id"), request.param("order_id"));
    }

    private Order ownOrder(Rider rider, String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new Backend.ApiError(404, "order not found");
        }
        if (order.rider != rider.id) {
            throw new Backend.ApiError(400, "invalid rider id");
        }
        return order;
    }

    private static void transition(Order order, int from, int to) {
        if (order.status != from) {
            throw new Backend.ApiError(400, "state transition not possible");
        }
        order.status = to;
    }

    /** Moves the order as transition does, and keeps the reason the request gives for it. */
    private static void transitionWithReason(Order order, Backend.Request request, int from, int to) {
        String[] reason = reason(request);
        transition(order, from, to);
        order.eventTypeId = reason[0];
        order.eventRemarks = reason[1];
    }

    /** {event_type_id, event_remarks}, both required. */
    private static String[] reason(Backend.Request request) {
        return new String[]{request.required("event_type_id"), request.required("event_remarks")};
    }

    /** "yyyy-MM-dd HH:mm:ss" in India time, as the app's timestamps. */
    private static long time(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            return format.parse(timestamp).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad timestamp in seed: " + timestamp);
        }
    }

    /** An order as the stand-in keeps it. Seed keys are the snake_case of the field names. */
    public static final class Order {
        public String id;
        /** The rider it is for. */
        public int rider;
        /** 0 waiting for dispatch, 1 allocated, then 3, 4, 5 / 6 / 9 / 503. */
        public int status;
        public String coid;
        /** "yyyy-MM-dd'T'HH:mm:ss'Z'" */
        public String orderTime;
        public String amount;
        /** "0" prepaid, else cash. */
        public String paymentMode;
        public String pickupName;
        public String pickupContactNumber;
        public String pickupAddress;
        public String pickupLatitude;
        public String pickupLongitude;
        public String contactNumber;
        public String houseNumber;
        public String locality;
        public String subLocality;
        public String subLocalityDistance;
        public String dropLatitude;
        public String dropLongitude;
        public String customerLat;
        public String customerLong;
        public String otpDelivery;
        /** Proof of delivery: the customer's OTP must be given at the door. */
        public boolean requirePod;
        public boolean callSupportDisplay;
        public boolean allowUndelivered;
        public boolean allowReject;
        public boolean allowNotCollected;
        public String virtualContactNumber;
        public int walletEligibility;
        public float orderWeight;
        /** Seconds the rider has to accept. */
        public int orderLifespan;
        public boolean orderReallocation;
        public boolean coidValidation;
        /** Delivery slot: start and end, "yyyy-MM-dd HH:mm:ss". */
        public List<String> slot;
        /** "yyyy-MM-dd HH:mm:ss"; null for an order that is not a magic order. */
        public String magicPickupTimestamp;
        public String magicDeliveryTimestamp;
        public Integer magicIncentive;

        public String mqttPingId;
        public boolean acked;
        public int podResends;
        /** The reason given with the last failed event. */
        public String eventTypeId;
        public String eventRemarks;
    }
}
