/*
 * Checks that an on-duty rider with GPS and network location both off is warned and sent to
 * settings. MainActivity posts notification 1101 and starts the location settings screen for
 * result with request code 1100. The warning is then followed through provider changes: it clears
 * when GPS comes back and returns when GPS goes off again. Off duty, a provider change clears it
 * even with both providers off.
 */
package in.miberel.radagast.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest extends BackendCase {

    @Test
    public void onDutyWithLocationOffTheRiderIsWarnedUntilAProviderComesBack() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both providers are off before login and launch, so the warning is due from
        // MainActivity's start.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        loginAs(101);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);

        MainActivity main = launch(MainActivity.class, new Intent());
        assertEquals("Location Turned OFF",
                notifications.getNotification(1101).extras.getString("android.title"));
        ShadowActivity.IntentForResult settings;
        // Skips other activities started for result until the settings action turns up. The result
        // is null if it never does.
        do {
            settings = shadowOf(main).getNextStartedActivityForResult();
        } while (settings != null && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.intent.getAction()));
        assertNotNull("the location settings screen was asked for", settings);
        assertEquals(1100, settings.requestCode);

        // LocationModReceiver follows the providers.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitFor("the warning to clear", () -> notifications.getNotification(1101) == null);
        // Turning GPS off again must bring the warning back, not just clear it once.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        waitFor("the warning again", () -> notifications.getNotification(1101) != null);

        // Off duty there is nothing to warn about.
        SharedPrefs.getInstance().setIsRiderOnDuty(false);
        // Switching the network provider on and off only raises provider-change events. Both
        // providers end up off again, so only the off-duty flag can clear the warning.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        waitFor("the warning to clear off duty", () -> notifications.getNotification(1101) == null);
    }
}
