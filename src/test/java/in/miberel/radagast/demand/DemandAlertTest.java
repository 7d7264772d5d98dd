/*
 * Tests the high-demand alert under Robolectric. In the first test, a slot is added to the
 * backend's DemandEarningsApi. Launching MainActivity then schedules an AlarmManager alarm whose
 * PendingIntent request code is the slot id. Firing that PendingIntent brings up the alert dialog.
 * The second test broadcasts AlarmReceiver intents directly and reads notification 1106 to see
 * which alerts appear and which are dropped. Slot times are built in India's zone and sent as UTC
 * strings. The rider's position is the shadow LocationManager's last known location, which
 * placeRiderAt sets.
 */
package in.miberel.radagast.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import backend.DemandEarningsApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.receivers.AlarmReceiver;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DemandAlertTest extends BackendCase {

    /**
     * Slot times are built, compared and formatted in this zone. The expected alarm time and the
     * dialog text both depend on it.
     */
    private static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");

    @Test
    public void demandFetchSetsAnAlarmAnHourAheadOfTodaysSlotThatShowsTheAlertOnTheMap() throws Exception {
        loginAs(101);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        placeRiderAt(12.9352, 77.6245);
        // A slot 90 minutes ahead, on whichever day that falls: the framework's clock, which
        // DateUtils.isToday reads (it starts at 0 under Robolectric), is set to that day.
        LocalDateTime start = LocalDateTime.now(INDIA).plusMinutes(90).truncatedTo(ChronoUnit.MINUTES);
        SystemClock.setCurrentTimeMillis(start.atZone(INDIA).toInstant().toEpochMilli());
        DemandEarningsApi api = backend.area(DemandEarningsApi.class);
        DemandEarningsApi.Slot slot = new DemandEarningsApi.Slot();
        slot.id = 31;
        slot.city = "Bangalore";
        // Days from the backend's today to the slot's date. If the test runs at 23:00 in India and
        // the backend's today is that date, the start falls at 00:30 the next day and the offset
        // is 1.
        slot.dayOffset = (int) ChronoUnit.DAYS.between(api.today, start.toLocalDate());
        slot.start = start.toLocalTime().toString();
        // The end is one hour after the start unless that crosses midnight. A 23:15 start would
        // end at 00:15 the next day, so "23:59" is used instead to keep the slot within one day.
        slot.end = start.plusMinutes(60).toLocalDate().equals(start.toLocalDate())
                ? start.toLocalTime().plusMinutes(60).toString() : "23:59";
        slot.place = "Forum Mall";
        slot.latitude = "12.9346";
        slot.longitude = "77.6113";
        // Every read or change of backend data in these tests holds this same lock.
        synchronized (backend) {
            api.slots.add(slot);
        }

        launch(MainActivity.class, new Intent());
        waitFor("the slot's alarm", () -> alarmOf(31) != null);
        // The alarm is expected exactly 3,600,000 ms (one hour) before the slot's start. With the
        // start 90 minutes ahead, that is 30 minutes from now.
        assertEquals(start.atZone(INDIA).toInstant().toEpochMilli() - 3600000, alarmOf(31).triggerAtTime);
        // Only slots on a different day from this one are checked. Other slots the backend holds
        // for the same day may still have alarms.
        for (DemandEarningsApi.Slot other : api.slots) {
            if (other.dayOffset != slot.dayOffset) {
                assertNull("a slot of another day", alarmOf(other.id));
            }
        }

        // Sending the PendingIntent by hand stands for the alarm going off, without advancing any
        // clock.
        alarmOf(31).operation.send();
        // Both the dialog's presence and its title are polled, because some other dialog could be
        // the latest one first.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "High Demand Alert"));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The start is shown in 12-hour English form: a 14:05 start reads "02:05 PM".
        assertTrue(showsText(alert.getWindow().getDecorView(), "High Demand at Forum Mall will start from "
                + start.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))));
    }

    @Test
    public void withNoScreenListeningTheAlertIsNotification1106AndDueOrFartherRepeatsAreDropped() {
        loginAs(101);
        // Before the device has any location the alert goes out all the same
        alarm("Forum Mall", utc(LocalDateTime.now(INDIA).plusMinutes(40)), "12.9346", "77.6113");
        placeRiderAt(12.9352, 77.6245);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("High Demand at Forum Mall", shadowOf(shadowOf(notifications).getNotification(1106)).getContentTitle().toString());
        // The id is cancelled so that the next check sees only a notification posted by the next
        // broadcast.
        notifications.cancel(1106);
        String start = utc(LocalDateTime.now(INDIA).plusMinutes(50));

        // A later start, 50 minutes ahead, at the very point where the rider stands. This alert is
        // expected to show.
        alarm("Koramangala 5th Block", start, "12.9352", "77.6245");
        Notification shown = shadowOf(notifications).getNotification(1106);
        assertNotNull(shown);
        assertEquals("High Demand at Koramangala 5th Block", shadowOf(shown).getContentTitle().toString());
        notifications.cancel(1106);

        // Same start as the previous alarm, but farther from the rider than that place. Nothing is
        // posted.
        alarm("Whitefield Main Road", start, "12.9698", "77.7500");
        assertNull("farther than the last alert for the same start", shadowOf(notifications).getNotification(1106));

        // A start five minutes in the past.
        alarm("HSR Layout Sector 1", utc(LocalDateTime.now(INDIA).minusMinutes(5)), "12.9116", "77.6474");
        assertNull("already started", shadowOf(notifications).getNotification(1106));
    }

    /** The alarm set for the slot with this id, or null. */
    private static ScheduledAlarm alarmOf(int slotId) {
        // Searches the shadow's whole schedule and returns the first alarm whose PendingIntent
        // request code equals the slot id. Alarms with no PendingIntent are skipped, and null is
        // returned when none matches.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && shadowOf(operation).getRequestCode() == slotId) {
                return alarm;
            }
        }
        return null;
    }

    /** Delivers an alarm as MainActivity.setSlotAlarms builds it. */
    private static void alarm(String place, String startTime, String lat, String lng) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.ARG_DEMAND_PLACE, place);
        intent.putExtra(AlarmReceiver.ARG_DEMAND_START_TIME, startTime);
        intent.putExtra(AlarmReceiver.ARG_DEMAND_LATI, lat);
        intent.putExtra(AlarmReceiver.ARG_DEMAND_LONGI, lng);
        // The intent names AlarmReceiver explicitly, so only that receiver gets it.
        app.sendBroadcast(intent);
        // Runs the queued broadcast on the main looper, so the receiver has finished before the
        // caller checks notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns an India wall-clock time into the UTC string the alarm extras carry. India 15:30
     * becomes "…T10:00:00Z", since India is UTC+5:30.
     */
    private static String utc(LocalDateTime indiaTime) {
        return indiaTime.atZone(INDIA).withZoneSameInstant(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    /** The device's last known location. */
    private static void placeRiderAt(double lat, double lng) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are switched on first, so the app's checks treat the
        // stored location as available.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so the location reads as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
