/*
 * Robolectric tests for NotificationActivity, the rider's notification history, run against the
 * BackendCase server. The first test checks row icons, read-state colours, RECEIVED
 * acknowledgements, tray clearing on resume and a reload caused by a stored status. The second
 * checks the empty message, paging in steps of ten, duplicate filtering in the adapter and the
 * failure path. row() scrolls a position into view and waits for its holder to be bound;
 * BroadcastNotificationTest uses it too. Backend data is read and changed only inside
 * synchronized(backend).
 */
package in.miberel.radagast.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import backend.NotificationApi;

import com.google.gson.JsonObject;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.MqttSingleton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest extends BackendCase {

    @Test
    public void listsTheRidersNotificationsWithKindAndReadStateAndClearsTheTray() throws Exception {
        loginAs(101);
        // MQTT is connected before the screen opens so the RECEIVED acknowledgements for shown
        // rows can be published.
        MqttSingleton.getInstance(RuntimeEnvironment.getApplication()).connect().waitForCompletion(5000);
        ActivityController<NotificationActivity> controller =
                Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup();
        RecyclerView list = controller.get().findViewById(R.id.notificationHistoryRecyclerView);
        // Rider 101's seed data holds nine notifications, all on the first page.
        waitFor("the history", () -> list.getAdapter().getItemCount() == 9);

        // Newest first: the survey, web, audio, video, image, two texts, the answered survey, the read text
        int[] icons = {R.drawable.survey_icon, R.drawable.web_icon, R.drawable.audio_icon, R.drawable.video_icon,
                R.drawable.image_icon, R.drawable.text_icon, R.drawable.text_icon, R.drawable.survey_icon, R.drawable.text_icon};
        for (int i = 0; i < icons.length; i++) {
            View row = row(list, i);
            ImageView icon = row.findViewById(R.id.notif_type_icon);
            // The icon is matched by the drawable resource it was created from, so each row's kind
            // is checked without comparing pixels.
            assertEquals("icon of row " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Rows 7 and 8, the answered survey and the read text, must be grey 0xFFEEEEEE; rows 0
            // to 6 white 0xFFFFFFFF.
            int background = ((ColorDrawable) row.findViewById(R.id.notification_layout).getBackground()).getColor();
            // Unread rows are white, read and answered ones grey
            assertEquals("background of row " + i, i >= 7 ? 0xFFEEEEEE : 0xFFFFFFFF, background);
        }
        assertTrue(showsText(row(list, 0), "How was your week?"));

        // Each published notification the list showed was acknowledged as received
        waitFor("the RECEIVED acks", () -> status(8).equals("Received") && status(4).equals("Received"));

        // A tray notification of one of them goes when the screen comes back
        NotificationUtils.makeBroadcastNotification(controller.get(), serverData(4));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        controller.pause().resume();
        assertEquals(0, shadowOf(manager).size());

        // A status stored before the screen opens reloads the first page after the first load
        SharedPrefs.getInstance().setNotificationStatus("4,");
        NotificationActivity reopened = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
        RecyclerView reloaded = reopened.findViewById(R.id.notificationHistoryRecyclerView);
        SwipeRefreshLayout spinner = reopened.findViewById(R.id.swipeRefreshForNotifHistory);
        waitFor("the first load", () -> reloaded.getAdapter().getItemCount() == 9);
        // The looper is advanced a second so the reload can start; the wait below then requires
        // the spinner to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the reload", () -> !spinner.isRefreshing());
        // The reload replaces the page rather than appending, so the count stays at nine.
        assertEquals(9, reloaded.getAdapter().getItemCount());
    }

    @Test
    public void saysWhenThereAreNoneAndLoadsTheNextPageAtTheEnd() {
        loginAs(102);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
        waitFor("the no-data message", () -> showsText(activity.getWindow().getDecorView(), "No notifications yet"));

        synchronized (backend) {
            NotificationApi api = backend.area(NotificationApi.class);
            // Twelve copies of notification 1 are added for rider 102 with ids 101 to 112, each
            // published a day later than the previous, so id 112 is the newest.
            for (int i = 1; i <= 12; i++) {
                JsonObject notification = api.find(1).deepCopy();
                notification.addProperty("rider_id", 102);
                notification.addProperty("notification_id", 100 + i);
                notification.addProperty("published_time", String.format("2024-02-%02d 20:00:00", i));
                api.notifications.add(notification);
            }
            // The newest has neither a message nor questions
            api.find(112).add("payload", new JsonObject());
        }
        // onRefresh fetches the first page again now that the backend holds data.
        activity.onRefresh();
        RecyclerView list = activity.findViewById(R.id.notificationHistoryRecyclerView);
        // The first page holds ten rows, ids 112 down to 103.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10 && list.isShown());
        row(list, 0).performClick();
        // Row 0 is id 112, whose empty payload has no message or questions, so tapping it starts
        // nothing.
        assertEquals(null, nextStarted());
        // Binding the last row of the page asks for the next one, which brings the two remaining
        // entries.
        row(list, 9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertTrue(showsText(row(list, 11), "Welcome aboard"));
        // Row 11 is id 101; its time is shown five and a half hours after the stored 20:00, which
        // crosses into the next day.
        assertTrue(showsText(row(list, 11), "02 Feb at 01:30 AM"));
        // Entries it already holds add nothing
        ServerNotificationData held = new ServerNotificationData();
        held.setNotificationId(101);
        assertEquals(0, ((NotificationHistoryRecyclerAdapter) list.getAdapter())
                .addNotificationInfoInAdapter(new ArrayList<>(Arrays.asList(held, held))));

        // A refused request stops the spinner and shows the no-data layout
        synchronized (backend) {
            // An inactive rider makes the backend refuse the request.
            backend.rider(102).active = false;
        }
        activity.onRefresh();
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipeRefreshForNotifHistory);
        waitFor("the failure shown", () -> !spinner.isRefreshing() && activity.findViewById(R.id.layout_no_data).isShown());
    }

    /**
     * Scrolls first so the holder is created, waits until it is bound at that adapter position,
     * then returns its view; binding can trigger paging and storing.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String status(int notificationId) {
        synchronized (backend) {
            return backend.area(NotificationApi.class).find(notificationId).get("status").getAsString();
        }
    }

    /**
     * Builds the minimal data NotificationUtils needs to post a tray notification: an id, a title
     * and priority 2.
     */
    private ServerNotificationData serverData(int notificationId) {
        ServerNotificationData data = new ServerNotificationData();
        data.setNotificationId(notificationId);
        data.setNotificationTitle("New jacket");
        data.setNotificationPriority(2);
        return data;
    }
}
