package in.miberel.radagast.event_doms;

import android.location.Location;

/**
 * Posted for every duty location update LocationIntentService sends. The location is set only in
 * the constructor.
 */
public class LocationChangeEvent {
    private final Location location;

    public LocationChangeEvent(Location location) {
        this.location = location;
    }
}
