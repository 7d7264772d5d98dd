/*
 * Stand-in for the servers' login, OTP, onboarding and token endpoints (see Backend).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * login/, OTPverify/, frodo verify-mobile/, currentActiveCities/, frodo register/,
 * v3/{id}/validate_token/ and v3/rider/{id}/logout/.
 */
public final class LoginApi {

    private static final Pattern MOBILE = Pattern.compile("\\d{10}");
    private static final String V1 = "/app/freelance/v1/";

    private final Backend backend;
    /** Phones that passed verify-mobile/ and may register. */
    public final Set<String> verifiedPhones = new HashSet<>();
    /** Tokens whose session a later OTP login of the same rider ended; answered 412. */
    private final Set<String> endedTokens = new HashSet<>();

    private LoginApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        LoginApi api = new LoginApi(backend);
        backend.addArea(api);
        backend.route(Backend.HOBBIT, "POST", V1 + "login/", r -> api.login(r));
        backend.route(Backend.HOBBIT, "POST", V1 + "OTPverify/", r -> api.verifyLogin(r));
        backend.route(Backend.FRODO, "POST", V1 + "verify-mobile/", r -> api.verifyMobile(r));
        backend.route(Backend.HOBBIT, "GET", V1 + "currentActiveCities/", r -> api.cities());
        backend.route(Backend.FRODO, "POST", V1 + "register/", r -> api.registerRider(r));
        backend.route(Backend.HOBBIT, "POST", "/app/v3/{rider_id}/validate_token/", r -> api.validateToken(r));
        backend.route(Backend.HOBBIT, "GET", "/app/v3/rider/{rider_id}/logout/", r -> api.logout(r));
    }

    private static String mobile(Backend.Request request, String key) {
        String phone = request.required(key);
        if (!MOBILE.matcher(phone).matches()) {
            throw new Backend.ApiError(400, "Enter valid mobile number");
        }
        return phone;
    }

    /** {allottedphone} -> {action, message}; an OTP goes out for LOGIN and ONBOARD. */
    private JsonObject login(Backend.Request request) {
        String phone = mobile(request, "allottedphone");
        Rider rider = backend.riderByPhone(phone);
        JsonObject answer = new JsonObject();
        if (rider != null && rider.restricted) {
            answer.addProperty("action", "RESTRICT");
            answer.addProperty("message", rider.restrictMessage);
            return answer;
        }
        backend.sendOtp(phone);
        answer.addProperty("action", rider != null ? "LOGIN" : "ONBOARD");
        answer.addProperty("message", "OTP sent");
        return answer;
    }

    private boolean otpMatches(Backend.Request request, String phone) {
        String otp = request.required("OTP");
        if (backend.otpFor(phone) == null) {
            throw new Backend.ApiError(400, "No OTP was sent to this number");
        }
        return backend.checkOtp(phone, otp);
    }

    /**
     * {allottedphone, OTP} -> VERIFIED with a new token and the rider, or INCORRECT OTP. The session
     * of the token the rider held until now ends: its requests get 412 (see Backend.Request.rider).
     */
    private JsonObject verifyLogin(Backend.Request request) {
        String phone = mobile(request, "allottedphone");
        Rider rider = backend.riderByPhone(phone);
        if (rider == null) {
            throw new Backend.ApiError(400, "No rider with this number");
        }
        if (!otpMatches(request, phone)) {
            return Backend.message("INCORRECT OTP");
        }
        if (rider.token != null) {
            endedTokens.add(rider.token);
        }
        JsonObject answer = Backend.message("VERIFIED");
        answer.addProperty("riderId", String.valueOf(rider.id));
        answer.addProperty("token", backend.newToken(rider));
        answer.addProperty("full_name", rider.fullName);
        answer.addProperty("city", rider.city);
        answer.addProperty("cluster_name", rider.clusterName);
        return answer;
    }

    /** {allottedphone, OTP} for a new rider -> VERIFIED (the number may now register) or INCORRECT OTP. */
    private JsonObject verifyMobile(Backend.Request request) {
        String phone = mobile(request, "allottedphone");
        if (!otpMatches(request, phone)) {
            return Backend.message("INCORRECT OTP");
        }
        verifiedPhones.add(phone);
        return Backend.message("VERIFIED");
    }

    /** {city_list: [{id, name}]} of the cities open for joining. */
    private JsonObject cities() {
        JsonArray list = new JsonArray();
        for (City city : backend.cities) {
            if (city.active) {
                JsonObject item = new JsonObject();
                item.addProperty("id", city.id);
                item.addProperty("name", city.name);
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("city_list", list);
        return answer;
    }

    /** {full_name, city (id), phone_number} -> {rider_id}: creates the rider. */
    private JsonObject registerRider(Backend.Request request) {
        String fullName = request.required("full_name");
        String cityId = request.required("city");
        String phone = mobile(request, "phone_number");
        City city = null;
        for (City c : backend.cities) {
            if (c.active && c.id.equals(cityId)) {
                city = c;
            }
        }
        if (city == null) {
            throw new Backend.ApiError(400, "Select a valid city");
        }
        if (!verifiedPhones.contains(phone)) {
            throw new Backend.ApiError(400, "Mobile number not verified");
        }
        if (backend.riderByPhone(phone) != null) {
            throw new Backend.ApiError(400, "Rider already registered with this number");
        }
        Rider rider = new Rider();
        rider.id = 1;
        for (int id : backend.riders.keySet()) {
            rider.id = Math.max(rider.id, id + 1);
        }
        rider.phone = phone;
        rider.fullName = fullName;
        rider.city = city.name;
        rider.clusterName = "";
        rider.isNewJoinee = true;
        backend.riders.put(rider.id, rider);
        verifiedPhones.remove(phone);
        Backend.log("registered rider " + rider.id + " (" + fullName + ", " + city.name + ")");
        JsonObject answer = Backend.message("Rider registered");
        answer.addProperty("rider_id", String.valueOf(rider.id));
        return answer;
    }

    /** Whether a later login of its rider (on another device) ended this token's session. */
    boolean sessionEnded(String token) {
        return endedTokens.contains(token);
    }

    /**
     * {allotted_phone} -> {token}: a new token, the old one goes stale; "inactive" for a deactivated
     * rider; 403 when the number is not the rider's.
     */
    private JsonObject validateToken(Backend.Request request) {
        Rider rider = backend.rider(request.intParam("rider_id"));
        String phone = request.str("allotted_phone");
        if (rider == null || !rider.phone.equals(phone)) {
            throw new Backend.ApiError(403, "Token renewal refused");
        }
        JsonObject answer = new JsonObject();
        if (!rider.active) {
            answer.addProperty("message", "Rider is inactive");
            answer.addProperty("token", "inactive");
        } else {
            answer.addProperty("message", "Token renewed");
            answer.addProperty("token", backend.newToken(rider));
        }
        return answer;
    }

    /** Ends the rider's session: the token goes stale and an open duty session closes. */
    private JsonObject logout(Backend.Request request) {
        Rider rider = request.rider("rider_id");
        rider.token = null;
        if (rider.isOnDuty()) {
            rider.sessionId = null;
            backend.dutyChanged(rider);
        }
        return Backend.message("Logged out");
    }
}
