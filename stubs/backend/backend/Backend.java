/*
 * Stand-in for the app's servers: the "hobbit" REST host (api.delivery.example), the "frodo" REST
 * host (frodo.delivery.example), the SMS gateway that delivers OTPs, and the MQTT broker. Tests
 * start it in-process; the app reaches it through its own settings (AppConfigurableSharedPrefs)
 * and the staging HostSelectionInterceptor.
 */
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in: two HTTP listeners and an MQTT broker on loopback ports, with its state in
 * memory, loaded from seed.json (a test resource). Each area registers its endpoints in start().
 * <p/>
 * Handlers run one at a time under this object's lock; code that reads or changes the state from a
 * test should synchronize on the Backend too.
 */
public final class Backend {

    public static final String HOBBIT = "hobbit";
    public static final String FRODO = "frodo";
    /** The sender name the app's SmsReceiver looks for. */
    public static final String SMS_SENDER = "SFXRDR";

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .create();

    private final Map<String, HttpServer> servers = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private ExecutorService executor;
    private Server broker;
    private int mqttPort;
    private final SecureRandom random = new SecureRandom();

    private final JsonObject seed;
    public final Map<Integer, Rider> riders = new LinkedHashMap<>();
    public final List<City> cities = new ArrayList<>();
    /** Pending login OTP per phone number. */
    private final Map<String, String> otps = new HashMap<>();
    /** Every SMS "sent", in order. */
    public final List<Sms> smsLog = new ArrayList<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final List<Consumer<Rider>> dutyListeners = new CopyOnWriteArrayList<>();

    private final List<MqttRecord> mqttReceived = new ArrayList<>();
    private final List<MqttListener> mqttListeners = new CopyOnWriteArrayList<>();

    private Backend(JsonObject seed) {
        this.seed = seed;
        List<Rider> seedRiders = GSON.fromJson(seed.get("riders"), new TypeToken<List<Rider>>() { }.getType());
        for (Rider rider : seedRiders) {
            riders.put(rider.id, rider);
        }
        cities.addAll(GSON.fromJson(seed.get("cities"), new TypeToken<List<City>>() { }.getType()));
    }

    /**
     * Loads the seed data, registers every area's endpoints and starts the HTTP listeners and the
     * MQTT broker on free loopback ports.
     */
    public static Backend start() throws IOException {
        Backend backend = new Backend(readSeed());
        LoginApi.register(backend);
        RiderApi.register(backend);
        NotificationApi.register(backend);
        OrdersApi.register(backend);
        BankApi.register(backend);
        DemandEarningsApi.register(backend);
        backend.routeMedia();
        backend.startServers();
        return backend;
    }

    private static JsonObject readSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void startServers() throws IOException {
        executor = Executors.newCachedThreadPool();
        for (String host : new String[]{HOBBIT, FRODO}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> handle(host, exchange));
            server.setExecutor(executor);
            server.start();
            servers.put(host, server);
        }

        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        // A free port picked here: the broker's own record of a port-0 bind is not safe to read
        // while it binds.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            mqttPort = free.getLocalPort();
        }
        props.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(mqttPort));
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        List<InterceptHandler> handlers = Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "backend";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                ByteBuf payload = msg.getPayload();
                byte[] bytes = new byte[payload.readableBytes()];
                payload.getBytes(payload.readerIndex(), bytes);
                received(new MqttRecord(msg.getTopicName(), new String(bytes, StandardCharsets.UTF_8), msg.getClientID()));
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                log("MQTT session error: " + error);
            }
        });
        broker = new Server();
        broker.startServer(new MemoryConfig(props), handlers);
        log("hobbit on " + hobbitHost() + ", frodo on " + frodoHost() + ", MQTT on " + mqttUrl());
    }

    public void stop() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /* ---------------------------------------------------------------- addresses */

    public int hobbitPort() {
        return servers.get(HOBBIT).getAddress().getPort();
    }

    public int frodoPort() {
        return servers.get(FRODO).getAddress().getPort();
    }

    /** "127.0.0.1:port", as AppConfigurableSharedPrefs.setHobbitUrl takes it. */
    public String hobbitHost() {
        return "127.0.0.1:" + hobbitPort();
    }

    /** "127.0.0.1:port", as AppConfigurableSharedPrefs.setFrodoUrl takes it. */
    public String frodoHost() {
        return "127.0.0.1:" + frodoPort();
    }

    /** "tcp://127.0.0.1:port", as AppConfigurableSharedPrefs.setMqttBrokerUrl takes it. */
    public String mqttUrl() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    /** Direct URL of a file in backend-data/media, served by the hobbit listener. */
    public String mediaUrl(String fileName) {
        return "http://" + hobbitHost() + "/media/" + fileName;
    }

    /** Serves the files in backend-data/media on both hosts. */
    private void routeMedia() {
        for (String host : new String[]{HOBBIT, FRODO}) {
            route(host, "GET", "/media/{file}", request -> {
                String file = request.param("file");
                try (InputStream in = Backend.class.getResourceAsStream("/media/" + file)) {
                    if (in == null) {
                        throw new ApiError(404, "no such file");
                    }
                    String type = URLConnection.guessContentTypeFromName(file);
                    return Reply.bytes(type != null ? type : "application/octet-stream", in.readAllBytes());
                }
            });
        }
    }

    /* ---------------------------------------------------------------- state */

    /** The seed data as loaded; areas read their own sections from it. */
    public JsonObject seed() {
        return seed;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    synchronized void addArea(Object area) {
        areas.put(area.getClass(), area);
    }

    public synchronized Rider rider(int id) {
        return riders.get(id);
    }

    public synchronized Rider riderByPhone(String phone) {
        for (Rider rider : riders.values()) {
            if (rider.phone.equals(phone)) {
                return rider;
            }
        }
        return null;
    }

    public synchronized City city(String name) {
        for (City city : cities) {
            if (city.name.equals(name)) {
                return city;
            }
        }
        return null;
    }

    /** A fresh token; whatever token the rider had before goes stale. */
    public synchronized String newToken(Rider rider) {
        rider.token = UUID.randomUUID().toString().replace("-", "");
        return rider.token;
    }

    /** Makes the rider's token stale, as the server does when it expires a session. */
    public synchronized void expireToken(int riderId) {
        newToken(riders.get(riderId));
    }

    /** Called when a rider goes on or off duty. */
    public void addDutyListener(Consumer<Rider> listener) {
        dutyListeners.add(listener);
    }

    void dutyChanged(Rider rider) {
        for (Consumer<Rider> listener : dutyListeners) {
            listener.accept(rider);
        }
    }

    /* ---------------------------------------------------------------- OTP and SMS */

    /** Makes a 4-digit OTP for the phone, keeps it and "sends" it by SMS. */
    synchronized String sendOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        log("OTP for " + phone + ": " + otp);
        sendSms(phone, "This is your OTP " + otp);
        return otp;
    }

    /** The OTP waiting for verification for this phone, or null. */
    public synchronized String otpFor(String phone) {
        return otps.get(phone);
    }

    /** Consumes the pending OTP when it matches. */
    synchronized boolean checkOtp(String phone, String otp) {
        if (otp.equals(otps.get(phone))) {
            otps.remove(phone);
            return true;
        }
        return false;
    }

    synchronized void sendSms(String phone, String text) {
        smsLog.add(new Sms(phone, text));
        log("SMS to " + phone + " from " + SMS_SENDER + ": " + text);
    }

    /** Text of the last SMS sent to this phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).phone.equals(phone)) {
                return smsLog.get(i).text;
            }
        }
        return null;
    }

    /* ---------------------------------------------------------------- MQTT */

    /** Publishes on the broker as the backend would. */
    public void publish(String topic, String payload, int qos, boolean retained) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.valueOf(qos))
                .retained(retained)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "backend");
    }

    /** Gets every message a client publishes, on a broker thread. */
    public void addMqttListener(MqttListener listener) {
        mqttListeners.add(listener);
    }

    private void received(MqttRecord record) {
        synchronized (this) {
            mqttReceived.add(record);
            notifyAll();
        }
        for (MqttListener listener : mqttListeners) {
            listener.onMessage(record);
        }
    }

    /** What clients have published so far, oldest first. */
    public synchronized List<MqttRecord> mqttReceived() {
        return new ArrayList<>(mqttReceived);
    }

    /** Waits until a client has published on the topic; the latest payload, or null on timeout. */
    public synchronized String awaitPublished(String topic, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (int i = mqttReceived.size() - 1; i >= 0; i--) {
                if (mqttReceived.get(i).topic.equals(topic)) {
                    return mqttReceived.get(i).payload;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public interface MqttListener {
        void onMessage(MqttRecord record);
    }

    public static final class MqttRecord {
        public final String topic;
        public final String payload;
        public final String clientId;

        MqttRecord(String topic, String payload, String clientId) {
            this.topic = topic;
            this.payload = payload;
            this.clientId = clientId;
        }

        @Override
        public String toString() {
            return topic + " <- " + clientId + ": " + payload;
        }
    }

    public static final class Sms {
        public final String phone;
        public final String text;

        Sms(String phone, String text) {
            this.phone = phone;
            this.text = text;
        }
    }

    /* ---------------------------------------------------------------- HTTP routing */

    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    /**
     * Registers a handler. The pattern is a path with {name} parts, e.g.
     * "/app/freelance/v1/{rider_id}/on-duty/". The handler returns a JsonElement or any object Gson
     * writes (answered 200), a Reply, or throws ApiError.
     */
    public synchronized void route(String host, String method, String pattern, Handler handler) {
        routes.add(new Route(host, method, pattern, handler));
    }

    private void handle(String host, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Route found = null;
            Matcher matcher = null;
            boolean pathKnown = false;
            synchronized (this) {
                for (Route route : routes) {
                    Matcher m = route.regex.matcher(path);
                    if (route.host.equals(host) && m.matches()) {
                        pathKnown = true;
                        if (route.method.equals(exchange.getRequestMethod())) {
                            found = route;
                            matcher = m;
                            break;
                        }
                    }
                }
            }
            if (found == null) {
                throw pathKnown ? new ApiError(405, "method not allowed") : new ApiError(404, "not found");
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < found.names.size(); i++) {
                params.put(found.names.get(i), matcher.group(i + 1));
            }
            Request request = new Request(this, exchange, params, new String(body, StandardCharsets.UTF_8));
            Object result;
            synchronized (this) {
                result = found.handler.handle(request);
            }
            reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            reply = Reply.json(e.code, error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("message", "server error: " + e);
            reply = Reply.json(500, error);
        }
        log(host + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.code);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static final class Route {
        final String host;
        final String method;
        final Pattern regex;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String host, String method, String pattern, Handler handler) {
            this.host = host;
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pattern.substring(last)));
            this.regex = Pattern.compile(regex.toString());
        }
    }

    /** One HTTP request: path parameters, query, JSON body and the auth helpers. */
    public static final class Request {
        private final Backend backend;
        public final HttpExchange exchange;
        private final Map<String, String> params;
        public final String rawBody;
        private JsonObject json;

        Request(Backend backend, HttpExchange exchange, Map<String, String> params, String rawBody) {
            this.backend = backend;
            this.exchange = exchange;
            this.params = params;
            this.rawBody = rawBody;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A path parameter that must be a number. */
        public int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "invalid " + name);
            }
        }

        public String query(String name) {
            String query = exchange.getRequestURI().getQuery();
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : pair.substring(eq + 1);
                }
            }
            return null;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; an empty body is an empty object. */
        public JsonObject json() {
            if (json == null) {
                if (rawBody.trim().isEmpty()) {
                    json = new JsonObject();
                } else {
                    try {
                        JsonElement element = JsonParser.parseString(rawBody);
                        if (!element.isJsonObject()) {
                            throw new ApiError(400, "body must be a JSON object");
                        }
                        json = element.getAsJsonObject();
                    } catch (JsonParseException e) {
                        throw new ApiError(400, "invalid JSON");
                    }
                }
            }
            return json;
        }

        /** A body value as a string (numbers too), or null when absent. */
        public String str(String key) {
            JsonElement value = json().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            if (!value.isJsonPrimitive()) {
                throw new ApiError(400, key + " must be a value");
            }
            return value.getAsString();
        }

        /** A body value that must be present and not blank. */
        public String required(String key) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, key + " is required");
            }
            return value.trim();
        }

        /** The token from "Authorization: Token <t>", or null. */
        public String token() {
            String header = header("Authorization");
            if (header == null || !header.startsWith("Token ")) {
                return null;
            }
            String token = header.substring("Token ".length()).trim();
            return token.isEmpty() ? null : token;
        }

        /**
         * The rider whose current token the request carries: 401 for a missing or stale token, 403
         * for a deactivated rider, 412 for a token whose session a later login ended.
         */
        public Rider rider() {
            String token = token();
            if (token != null) {
                for (Rider rider : backend.riders.values()) {
                    if (token.equals(rider.token)) {
                        if (!rider.active) {
                            throw new ApiError(403, "rider is deactivated");
                        }
                        return rider;
                    }
                }
                if (backend.area(LoginApi.class).sessionEnded(token)) {
                    throw new ApiError(412, "You have logged in on another device");
                }
            }
            throw new ApiError(401, "invalid or expired token");
        }

        /** As rider(), and the token must be that of the rider named in the path. */
        public Rider rider(String pathParam) {
            Rider rider = rider();
            if (rider.id != intParam(pathParam)) {
                throw new ApiError(401, "token does not belong to rider " + param(pathParam));
            }
            return rider;
        }
    }

    /** An answer other than a JSON 200. */
    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Reply(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }
    }

    /** Answered as {"message": ...} with its code. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** {"message": text} */
    public static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
