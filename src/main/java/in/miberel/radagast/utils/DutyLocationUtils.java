package in.miberel.radagast.utils;

import com.google.android.gms.location.LocationRequest;

public class DutyLocationUtils {

    /**
     * Updates every 10 seconds (at most every 5) at high accuracy while the rider is on duty.
     */
    private static final long DUTY_LOCATION_INTERVAL_MS = 10000, DUTY_LOCATION_FASTEST_INTERVAL_MS = 5000;

    /**
     * The request used both to track a rider on duty and to check the location settings it
     * needs.
     */
    public static LocationRequest createDutyLocationRequest() {
        return LocationRequest.create()
                .setInterval(DUTY_LOCATION_INTERVAL_MS)
                .setFastestInterval(DUTY_LOCATION_FASTEST_INTERVAL_MS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
