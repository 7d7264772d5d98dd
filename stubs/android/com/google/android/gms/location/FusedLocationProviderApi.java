// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi.
// With no Play services to fuse providers, it hands on to the platform's LocationManager: updates
// come from the gps and network providers, and the platform puts each Location in the
// PendingIntent's LocationManager.KEY_LOCATION_CHANGED extra, where LocationResult reads it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Registers the intent with each gps or network provider the device has, enabled or not, so
     * that, as with the fused provider, updates start once the rider turns location on.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        LocationManager locationManager = getLocationManager(client);
        for (String provider : locationManager.getProviders(false)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, callbackIntent);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        getLocationManager(client).removeUpdates(callbackIntent);
    }

    /**
     * The most recent of the enabled providers' last known locations, or null when none has one.
     */
    @Nullable
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
