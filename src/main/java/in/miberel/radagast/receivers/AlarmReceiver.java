/*
 * Reacts to a demand alarm broadcast whose extras carry a place, a start time and coordinates. The
 * rider id must be valid and the start time still in the future. It then measures the distance
 * from the last known location and drops a repeat alarm for the same start time if the rider is
 * now farther away. It records the start time and distance in SharedPrefs, then sends the demand
 * to an EventBus subscriber when one is registered, or otherwise posts a notification that opens
 * navigation to the demand.
 */
package in.miberel.radagast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.LocationServices;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.event_doms.DemandEventData;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys whose values are read as strings; the alarm is handled only when the place
     * extra is present.
     */
    public final static String ARG_DEMAND_LATI = "ARG_DEMAND_LATI";
    public final static String ARG_DEMAND_LONGI = "ARG_DEMAND_LONGI";
    public final static String ARG_DEMAND_START_TIME = "ARG_DEMAND_START_TIME";
    public final static String ARG_DEMAND_PLACE = "ARG_DEMAND_PLACE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UtilityMethods.isRiderIdValid() && intent.hasExtra(ARG_DEMAND_PLACE)) {
            String startTime = intent.getStringExtra(ARG_DEMAND_START_TIME);

            // The start time is converted to milliseconds and compared with the current clock, so
            // alarms for demands that have already started are ignored.
            long startTimeInLong = DateTimeUtils.convertStringDateTimeInLong(startTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMM-yyyy hh:mm aa", true);
            if(startTimeInLong>new Date().getTime()){
                float distance = getDemandDistance(intent);
                //to notify for next demand only if it is closer to current location
                if (SharedPrefs.getInstance().getLastDemandAlarmStartTime().equalsIgnoreCase(startTime)) {
                    // Example: if the last alarm for this start time stored 1200 m, a new reading
                    // of 1500 m returns here, while 800 m continues and becomes the stored
                    // distance. With no location fix both values can be Float.MAX_VALUE, which is
                    // not greater, so the alarm still goes through.
                    float lastDemandAlarmdistance = SharedPrefs.getInstance().getLastDemandAlarmDistance();
                    if (distance > lastDemandAlarmdistance) return;
                }
                // Stored before delivery so the next alarm with the same start time is compared
                // against this distance.
                SharedPrefs.getInstance().setLastDemandAlarmDistance(distance);
                SharedPrefs.getInstance().setLastDemandAlarmStartTime(startTime);
                // When any subscriber listens for DemandEventData the event is posted and no
                // notification is made, so only one of the two happens.
                if(EventBus.getDefault().hasSubscriberForEvent(DemandEventData.class)){
                    UtilityMethods.sendEventInEventBus(new DemandEventData(intent.getStringExtra(ARG_DEMAND_PLACE),
                            startTime, intent.getStringExtra(ARG_DEMAND_LATI), intent.getStringExtra(ARG_DEMAND_LONGI)));
                }else{
                    String timeDemandStarts = DateTimeUtils.stringifyDateTimeFromServer(startTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "hh:mm a");
                    AppNotifData appNotifData = new AppNotifData();
                    appNotifData.setNotificationTitle("High Demand at " + intent.getStringExtra(ARG_DEMAND_PLACE));
                    appNotifData.setNotificationMessage("Demand starts at " + timeDemandStarts + "\nClick to navigate");
                    appNotifData.setNotificationId(ConstantKeys.NOTIFICATION_ID_DEMAND_ALERT);
                    // Only the place name is URI-encoded; the coordinate strings are inserted as
                    // received, giving a destination of latitude, longitude and the place in
                    // parentheses.
                    String uri = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&destination=%s,%s (%s)&travelmode=driving&dir_action=navigate",
                            intent.getStringExtra(ARG_DEMAND_LATI),
                            intent.getStringExtra(ARG_DEMAND_LONGI),
                            Uri.encode(intent.getStringExtra(ARG_DEMAND_PLACE))
                    );
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Limits the VIEW intent to that single package rather than letting any
                    // handler of the URL resolve it.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    appNotifData.setNotificationIntent(mapIntent);
                    appNotifData.setIcon(R.drawable.ic_error_black_24dp);
                    NotificationUtils.makeBigNotification(appNotifData);
                }
            }
        }
    }

    /**
     * Returns the distance in metres from the last known device location to the demand, or
     * Float.MAX_VALUE when there is no last known location. A missing or non-numeric coordinate
     * extra makes parseDouble throw.
     */
    private float getDemandDistance(Intent intent) {
        Location demandLocation = new Location("demandLocation");
        demandLocation.setLatitude(Double.parseDouble(intent.getStringExtra(ARG_DEMAND_LATI)));
        demandLocation.setLongitude(Double.parseDouble(intent.getStringExtra(ARG_DEMAND_LONGI)));
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                RadagastApp.getGoogleApiHelper().getGoogleApiClient());
        return lastLocation == null ? Float.MAX_VALUE : demandLocation.distanceTo(lastLocation);
    }
}
