// Stand-in for Google Play services' com.google.android.gms.location.LocationResult. Updates are
// delivered by the platform's LocationManager, which puts the Location in the intent extra
// LocationManager.KEY_LOCATION_CHANGED; this reads it back from there.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

public final class LocationResult {

    private final Location lastLocation;

    private LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public static boolean hasResult(@NonNull Intent intent) {
        return intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    public static LocationResult extractResult(@NonNull Intent intent) {
        return new LocationResult(intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED));
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
