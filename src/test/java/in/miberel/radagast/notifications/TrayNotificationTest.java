/*
 * A Robolectric test of NotificationUtils tray notifications for two history rows, one made
 * mandatory by setting priority 0. It checks that each is posted under its notification id, that
 * the mandatory one is ongoing and not clearable while the other auto-cancels, that opening the
 * mandatory one removes it, and that dismissNotification removes the other.
 */
package in.miberel.radagast.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.miberel.radagast.BackendCase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrayNotificationTest extends BackendCase {

    @Test
    public void postsUnderTheNotificationIdKeepsMandatoryOnesAndOpeningOneClearsIt() {
        loginAs(101);
        // Rows 5 and 6 of the history: "Safety first" (id 3) and "Rain bonus" (id 2)
        List<Intent> rows = BroadcastNotificationTest.openFromHistory(5, 6);
        // The serialized data from the row's intent is reused, and priority 0 turns it into a
        // mandatory notification.
        ServerNotificationData mandatory = (ServerNotificationData) rows.get(0).getSerializableExtra("notificationData");
        mandatory.setNotificationPriority(0);
        ServerNotificationData dismissable = (ServerNotificationData) rows.get(1).getSerializableExtra("notificationData");
        Context app = RuntimeEnvironment.getApplication();
        NotificationUtils.makeBroadcastNotification(app, mandatory);
        NotificationUtils.makeBroadcastNotification(app, dismissable);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager holds notifications by id, so the id here is the notification id 3.
        Notification ongoing = shadowOf(manager).getNotification(3);
        assertEquals("Safety first", ongoing.extras.getString(Notification.EXTRA_TITLE));
        // Both flags must be set so the mandatory entry cannot be swiped or cleared.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                ongoing.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        Notification plain = shadowOf(manager).getNotification(2);
        assertEquals(0, plain.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        // The ordinary one has neither flag and goes away on its own when tapped.
        assertTrue((plain.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Tapping the mandatory one opens it and takes it off the tray
        Intent tapped = shadowOf(ongoing.contentIntent).getSavedIntent();
        // Default true means the assertion fails unless the tap intent sets this extra to false
        // explicitly.
        assertFalse(tapped.getBooleanExtra(BroadcastNotificationActivity.NOTIFICATION_FROM_MAIN_ACTIVITY, true));
        launch(BroadcastNotificationActivity.class, tapped);
        // Launching the broadcast screen with the tapped intent cancels tray notification 3.
        assertNull(shadowOf(manager).getNotification(3));
        NotificationUtils.dismissNotification(2);
        assertEquals(0, shadowOf(manager).size());
    }
}
