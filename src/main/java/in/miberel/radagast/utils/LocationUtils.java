package in.miberel.radagast.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.google.android.gms.location.LocationServices;

import in.miberel.radagast.GoogleApiHelper;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.location.LastKnownLocationData;
import in.miberel.radagast.location.LocSettingInterface;
import in.miberel.radagast.mvp.BasePresenterActivity;

public class LocationUtils {

    /**
     * Within this distance of a place the rider counts as being there.
     */
    private static final float AT_LOCATION_RADIUS_METERS = 100;

    /**
     * The last location known to Google Play services, or null when it has none or is not
     * connected.
     */
    @Nullable
    public static Location getLastLocation() {
        GoogleApiHelper googleApiHelper = RadagastApp.getGoogleApiHelper();
        if (googleApiHelper.isConnected()) {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiHelper.getGoogleApiClient());
        }
        return null;
    }

    /**
     * Never null; the location in it is null when none is known.
     */
    public static LastKnownLocationData getLastKnownLocationData() {
        LastKnownLocationData lastKnownLocationData = new LastKnownLocationData();
        lastKnownLocationData.setLastKnownLocation(getLastLocation());
        return lastKnownLocationData;
    }

    /**
     * Whether there is a location to go from and usable coordinates to go to: both present and
     * neither zero. Non-numeric coordinates throw NumberFormatException.
     */
    public static boolean hasLocation(@Nullable Location location, @Nullable String latitude, @Nullable String longitude) {
        return location != null && StringUtils.isValidString(latitude) && StringUtils.isValidString(longitude)
                && Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0;
    }

    public static boolean isUserAtLocation(Location location, double latitude, double longitude) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        return distance[0] <= AT_LOCATION_RADIUS_METERS;
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGPSLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks the location settings through the activity (which asks the rider to turn location
     * on when it is off), then answers with the last known location; null when the settings stay
     * off or no location is known yet.
     */
    public static void getUserLocation(BasePresenterActivity activity, final AppLocationCallback appLocationCallback) {
        activity.monitorLocationSettings(DutyLocationUtils.createDutyLocationRequest(), new LocSettingInterface() {
            @Override
            public void onSuccess() {
                RadagastApp.getGoogleApiHelper().connect(new GoogleApiHelper.GMSCallBack() {
                    @Override
                    public void onConnected() {
                        appLocationCallback.onLocationReceived(getLastLocation());
                    }

                    @Override
                    public void onFailure() {
                        appLocationCallback.onLocationReceived(null);
                    }
                });
            }

            @Override
            public void onFailure() {
                appLocationCallback.onLocationReceived(null);
            }
        });
    }

    public interface AppLocationCallback {
        void onLocationReceived(@Nullable Location location);
    }
}
