/*
 * Starts, stops or restarts fused location updates that are delivered to LocationIntentService,
 * depending on the mode given to the constructor. The constructor runs the action at once when the
 * shared Google API client is connected. Otherwise it connects first and runs the action from the
 * connect callback; on connection failure nothing is started or stopped. Start and restart go
 * ahead only while shared preferences mark the rider on duty, while stop runs regardless of duty.
 */
package in.miberel.radagast.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationServices;

import in.miberel.radagast.GoogleApiHelper;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DutyLocationUtils;

public class LocationHelper {

    /************************************* Constants Start ***************************************/
    public static final int START_LOC_UPDATES = 0;
    public static final int STOP_LOC_UPDATES = 1;
    public static final int RESTART_LOC_UPDATES = 2;
    /************************************* Constants End *****************************************/

    /************************************* Variables Start ***************************************/
    private int locStatus;
    /************************************* Variables End *****************************************/

    public LocationHelper(int locStatus) {
        // Stored before connecting because gmsReady reads it, possibly later from the connect
        // callback.
        this.locStatus = locStatus;
        /** Initialize GMS Helper instance **/
        GoogleApiHelper googleApiHelper = RadagastApp.getGoogleApiHelper();

        if(googleApiHelper.isConnected()) gmsReady();
        else {

            googleApiHelper.connect(new GoogleApiHelper.GMSCallBack() {
                @Override
                public void onConnected() {
                    gmsReady();
                }

                @Override
                public void onFailure() {}
            });
        }
    }

    /**
     * Method is called once connection is established to Google API Client
     */
    private void gmsReady() {

        // A locStatus outside the three constants matches no branch, so the call does nothing.
        if(locStatus == START_LOC_UPDATES && SharedPrefs.getInstance().getIsRiderOnDuty())
            startLocationUpdates();
        else if(locStatus == STOP_LOC_UPDATES)stopLocationUpdates();
        else if(locStatus == RESTART_LOC_UPDATES && SharedPrefs.getInstance().getIsRiderOnDuty()) {
            // Removing first leaves a single registration for the pending intent, which is then
            // registered again with a freshly built duty request.
            stopLocationUpdates();
            startLocationUpdates();
        }

    }

    /**
     * Requests duty location updates delivered to the location service
     */
    private void startLocationUpdates() {

        PendingIntent pendingIntent = getPendingIntent();

        LocationServices.FusedLocationApi.requestLocationUpdates(RadagastApp.getGoogleApiHelper().
                getGoogleApiClient(), DutyLocationUtils.createDutyLocationRequest(), pendingIntent);
    }

    /**
     * Removes the location updates delivered to the location service
     */
    private void stopLocationUpdates() {
        PendingIntent pendingIntent = getPendingIntent();

        LocationServices.FusedLocationApi.removeLocationUpdates(RadagastApp.getGoogleApiHelper().getGoogleApiClient(),
                pendingIntent);
    }

    private PendingIntent getPendingIntent() {

        Context context = RadagastApp.getInstance();

        // Create an Intent pointing to the IntentService
        Intent intent = new Intent(context, LocationIntentService.class);
        // Same context, request code 0 and intent on every call, so stop gets a PendingIntent
        // matching the one start registered and removal cancels it; FLAG_UPDATE_CURRENT reuses an
        // existing one.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
