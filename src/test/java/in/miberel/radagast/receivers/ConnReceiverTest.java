/*
 * Drives connectivity changes through Robolectric's connectivity shadow and a CONNECTIVITY_ACTION
 * broadcast, and checks how MainActivity reacts for a rider on duty. With no active network, the
 * bar that stands in for a snackbar shows and notification 1107 is posted. When Wi-Fi returns, the
 * bar hides, the notification is cancelled and MqttService is stopped and then started. The
 * connectivity helper sets the active network, broadcasts and idles the main looper, so the
 * receiver has run before each assertion.
 */
package in.miberel.radagast.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ConnReceiverTest extends BackendCase {

    @Test
    public void droppedConnectionShowsTheBarAndNotificationAndItsReturnRestartsMqtt() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        loginAs(101);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        MainActivity main = launch(MainActivity.class, new Intent());
        View bar = main.findViewById(R.id.linearlayout_snackbarreplica);
        // Drains the service starts queued by launching the screen, so the later
        // getNextStartedService check can only see the start caused by the reconnect.
        while (shadowApp.getNextStartedService() != null) {
            // what the screen itself started
        }

        // A null active network is the case of no connection at all.
        connectivity(null);
        assertTrue(bar.isShown());
        assertNotNull(notifications.getNotification(1107));

        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(bar.isShown());
        assertNull(notifications.getNotification(1107));
        // The restart shows up as a stop of MqttService followed by a start of it; Robolectric
        // keeps stopped and started services in separate queues.
        assertEquals(MqttService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(MqttService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    /** The network changes and the system tells the app, as CONNECTIVITY_ACTION does. */
    private static void connectivity(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled on the main looper; idling it runs the receiver before this
        // returns, so callers can assert straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
