/*
 * Checks how on-duty location updates reach the backend. Until MqttService has run, a location
 * delivered through the shadow LocationManager starts LocationIntentService, which posts it over
 * HTTP. The middle of the test drives one LocationIntentService by hand to show that commands are
 * handled in order: each one sends, stops itself with its start id, and releases its wake lock.
 * Once MqttSingleton reports a connection, a new location is expected over MQTT. lastLocation
 * reads what the backend last recorded for RIDER, under the backend's lock.
 */
package in.miberel.radagast.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.MqttSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DutyLocationTrackingTest extends BackendCase {

    private static final int RIDER = 101;

    @Test
    public void onDutyFixesGoOnTheMqttLocationChannelOrElseToTheLocationEndpoint() {
        loginAs(RIDER);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        Context app = RuntimeEnvironment.getApplication();
        launch(MainActivity.class, new Intent());

        // The MQTT service has not run yet: the fix goes over HTTP.
        deliverFix(12.9716, 77.5946, 1000000L);
        waitFor("the HTTP location", () -> lastLocation() != null);
        assertEquals("http", lastLocation().via);
        assertEquals(12.9716, lastLocation().latitude, 1e-6);

        // One running service takes fix after fix, each until its send is done and its wake lock let go
        LocationIntentService service = Robolectric.buildService(LocationIntentService.class).create().get();
        service.onStartCommand(fix(12.9720), 0, 1);
        // A stopSelf id of 1 shows the first command has been handled to the end.
        waitFor("the first fix", () -> shadowOf(service).getStopSelfId() == 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        PowerManager.WakeLock second;
        // The second and third commands are issued back to back while this thread holds the
        // backend's lock. Waiting for a new latest wake lock shows the second command has begun
        // before the third arrives.
        synchronized (backend) {
            service.onStartCommand(fix(12.9730), 0, 2);
            waitFor("the second fix's wake lock", () -> ShadowPowerManager.getLatestWakeLock() != first);
            second = ShadowPowerManager.getLatestWakeLock();
            service.onStartCommand(fix(12.9740), 0, 3);
        }
        // The stopSelf id only reaches 3 after the third command, the last one issued, is handled.
        waitFor("the third fix", () -> shadowOf(service).getStopSelfId() == 3);
        assertEquals(12.9740, lastLocation().latitude, 1e-6);
        // Neither the second command's wake lock nor the last one is still held once all three are
        // done.
        assertFalse(second.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Starting MqttService is what opens the MQTT link the next location should use.
        Robolectric.buildService(MqttService.class, new Intent(app, MqttService.class)).create().startCommand(0, 1);
        waitFor("the MQTT link", () -> MqttSingleton.getInstance(app).isConnected());
        // A later time than the first location, so it is newer than the one before.
        deliverFix(12.98, 77.60, 2000000L);
        waitFor("the MQTT location", () -> "mqtt".equals(lastLocation().via));
        assertEquals(77.60, lastLocation().longitude, 1e-6);
    }

    /** A gps fix reaches the updates the app asked for; the services it starts run as the system would. */
    private static void deliverFix(double latitude, double longitude, long time) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8f);
        location.setTime(time);
        // Elapsed time in nanoseconds is the millisecond time times 1,000,000. 1,000,000 ms
        // becomes 10¹² ns.
        location.setElapsedRealtimeNanos(time * 1000000L);
        // Hands the location to whatever updates the app registered, which may start services.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Intent started;
        // Drains every queued service start. Only LocationIntentService starts are run, each with
        // start id 1; any other start is taken off the queue and dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LocationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(LocationIntentService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * A GPS location at the given latitude with a fixed longitude, packed under the key
     * LocationManager uses in intents for location updates.
     */
    private static Intent fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.5946);
        return new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
    }

    /**
     * Null until the backend has recorded any location for RIDER.
     */
    private Rider.Location lastLocation() {
        synchronized (backend) {
            return backend.rider(RIDER).lastLocation;
        }
    }
}
