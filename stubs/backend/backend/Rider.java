/*
 * Stand-in for the servers' rider records (see Backend).
 */
package backend;

import com.google.gson.JsonObject;

/**
 * A rider as the stand-in keeps it. Seed keys are the snake_case of the field names.
 */
public final class Rider {
    public int id;
    public String phone;
    public String fullName;
    /** City name, as in cities. */
    public String city;
    public String clusterName;
    /** The current token; null until one is issued. Any other token is stale. */
    public String token;
    /** False for a deactivated rider. */
    public boolean active = true;
    /** A restricted rider may not log in; login/ answers RESTRICT with restrictMessage. */
    public boolean restricted;
    public String restrictMessage;
    /** account_holder_name, account_number, bank, IFSC; null while the rider has none. */
    public JsonObject bankDetails;
    public boolean nonAvailabilityEligibility;
    public boolean isNewJoinee;
    public boolean allowFnfSettlement;
    public String preferredLanguage;

    /** The open duty session, null while off duty. */
    public String sessionId;
    public Location lastLocation;

    public boolean isOnDuty() {
        return sessionId != null;
    }

    /** A reported location: from `v3/{id}/location/` ("http") or `location/<id>` ("mqtt"). */
    public static final class Location {
        public final double latitude;
        public final double longitude;
        public final String time;
        public final String accuracy;
        public final String via;

        public Location(double latitude, double longitude, String time, String accuracy, String via) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
            this.accuracy = accuracy;
            this.via = via;
        }
    }
}
