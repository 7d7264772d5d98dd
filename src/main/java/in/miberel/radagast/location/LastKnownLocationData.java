/*
 * Holds a last known location together with a flag saying whether it is a default value rather
 * than a reported fix; both fields are set through plain setters.
 */
package in.miberel.radagast.location;

import android.location.Location;

public class LastKnownLocationData {
    Location lastKnownLocation;
    /**
     * Stays false until a caller sets it.
     */
    boolean isDefaultLocation = false;

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setLastKnownLocation(Location lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public boolean isDefaultLocation() {
        return isDefaultLocation;
    }

    public void setIsDefaultLocation(boolean defaultLocation) {
        isDefaultLocation = defaultLocation;
    }
}
