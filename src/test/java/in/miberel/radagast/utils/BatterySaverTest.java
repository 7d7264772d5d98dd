/*
 * Checks that, for a rider on duty, the battery saver notification 1103 follows power save mode.
 * With saver on at launch, runStartedMqttService leads to the notification with the expected
 * title. Turning saver off and broadcasting ACTION_POWER_SAVE_MODE_CHANGED cancels it, and turning
 * saver on again brings it back.
 */
package in.miberel.radagast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest extends BackendCase {

    @Test
    public void onDutyTheBatterySaverNotificationFollowsPowerSaveMode() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Set before login and launch, so saver is already on when MainActivity and the service
        // start.
        shadowOf(powerManager).setIsPowerSaveMode(true);
        loginAs(101);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        launch(MainActivity.class, new Intent());

        runStartedMqttService();
        // The title is read from the notification extras under the "android.title" key, where the
        // platform keeps a notification's title.
        assertEquals("App may not work in Battery Saver",
                notifications.getNotification(1103).extras.getString("android.title"));

        shadowOf(powerManager).setIsPowerSaveMode(false);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Idling the main looper delivers the broadcast before the notification is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1103));
        shadowOf(powerManager).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications.getNotification(1103));
    }
}
