/*
 * Robolectric tests that open notifications from the history screen and drive
 * BroadcastNotificationActivity against the BackendCase server. They cover the audio, web, video,
 * image and text kinds, and a mandatory message reopened from the home screen. openFromHistory
 * launches NotificationActivity, taps the given rows and collects the intents they start, which
 * are then handed to the activity under test. Audio and video need runMediaDownload, which starts
 * the MediaDownloadService the activity asked for, before the player or video appears. Reads and
 * edits of backend notifications are made inside synchronized(backend), and SurveyTest and
 * TrayNotificationTest reuse openFromHistory.
 */
package in.miberel.radagast.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import backend.NotificationApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mediaPlayer.MediaDownloadService;
import in.miberel.radagast.singletons.MqttSingleton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BroadcastNotificationTest extends BackendCase {

    @Test
    public void anAudioNotificationIsDownloadedPlayedAndMarkedRead() throws Exception {
        loginAs(101);
        // The MQTT connection is opened first so the READ acknowledgement checked below can reach
        // the backend.
        MqttSingleton.getInstance(RuntimeEnvironment.getApplication()).connect().waitForCompletion(5000);
        // Every audio source reports a 2000 ms duration with no preparation delay; 2000 ms is the
        // 2 seconds shown as "0 min, 2 sec" and used as the seek bar maximum of 2.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Row 2 of the history is the audio message
        Intent audio = openFromHistory(2).get(0);
        ActivityController<BroadcastNotificationActivity> controller =
                Robolectric.buildActivity(BroadcastNotificationActivity.class, audio).setup();
        BroadcastNotificationActivity activity = controller.get();
        // The activity only requests the download; the player appears after the service has been
        // run here.
        runMediaDownload();
        View player = playerOf(activity);
        assertTrue(showsText(player, "0 min, 2 sec"));
        player.findViewById(R.id.audio_btn).performClick();
        assertTrue(showsText(player, "Pause"));
        assertTrue(showsText(activity.findViewById(R.id.audio_layout), "A word from your city lead"));
        // Once the audio is shown, the seen button stays hidden, so opening it alone marks it
        // read.
        assertFalse(activity.findViewById(R.id.seen_notif_btn).isShown());

        // The local database already holds Read for notification 6, while the backend copy changes
        // only after the acknowledgement arrives, hence the wait on the next line.
        assertEquals("Read", DbSingleton.getInstance().readRiderAppNotificationData(6).getNotifStatus());
        waitFor("the READ ack", () -> status(6).equals("Read"));

        // Played again after a pause, it still ticks no more once the screen stops
        assertEquals(2, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        // Two clicks play and then pause again before the screen is paused and stopped.
        player.findViewById(R.id.audio_btn).performClick();
        player.findViewById(R.id.audio_btn).performClick();
        controller.pause().stop();
        TextView spent = player.findViewById(R.id.time_spent);
        // The elapsed-time text is blanked, and the looper is advanced 3 seconds; any tick still
        // running after stop would write the text again and fail the assertion.
        spent.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", spent.getText().toString());

        // Another player sets its own seek bar
        View again = playerOf(launch(BroadcastNotificationActivity.class, audio));
        again.findViewById(R.id.audio_btn).performClick();
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seekBar)).getMax());

        // Audio that cannot be opened leaves the screen up
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        playerOf(launch(BroadcastNotificationActivity.class, audio));
    }

    /**
     * Waits until the audio layout is visible, then returns the player view inside it that holds
     * the play button, seek bar and time text.
     */
    private static View playerOf(BroadcastNotificationActivity activity) {
        waitFor("the audio player", () -> activity.findViewById(R.id.audio_layout).isShown());
        return activity.findViewById(R.id.audio_player);
    }

    @Test
    public void showsEachKindAndItsButtonOpensTheAppOrCloses() throws Exception {
        loginAs(101);
        // Rows: 1 web, 3 video, 4 image, 6 text with an intent (opening it closes the history)
        List<Intent> opened = openFromHistory(1, 3, 4, 6);

        BroadcastNotificationActivity web = launch(BroadcastNotificationActivity.class, opened.get(0));
        // The web kind loads the page URL the backend serves for notif_page.html.
        assertEquals(backend.mediaUrl("notif_page.html"),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        BroadcastNotificationActivity video = launch(BroadcastNotificationActivity.class, opened.get(1));
        runMediaDownload();
        VideoView videoView = video.findViewById(R.id.video_view);
        waitFor("the video", () -> videoView.isShown());
        // The video plays from the path the download produced, which ends in a Media directory.
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("/Media/notif_video.mp4"));

        // Picasso hands a fetched image to the main thread by a message it delays 200 ms on its
        // dispatcher thread. A device's clock gets there; Robolectric's moves only when told to.
        BroadcastNotificationActivity image = launch(BroadcastNotificationActivity.class, opened.get(2));
        ImageView imageView = image.findViewById(R.id.image_view);
        waitFor("the image", () -> {
            // Each poll advances the main looper 50 ms, so four polls cover Picasso's 200 ms delay
            // and let the drawable arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return imageView.getDrawable() != null;
        });
        assertTrue(imageView.isShown());
        assertFalse(image.findViewById(R.id.progress_bar).isShown());
        Bitmap served = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The backend serves a 16 by 16 bitmap, so these sizes show the served image itself was
        // set.
        assertEquals(16, served.getWidth());
        assertEquals(16, served.getHeight());

        BroadcastNotificationActivity text = launch(BroadcastNotificationActivity.class, opened.get(3));
        assertTrue(showsText(text.findViewById(R.id.text_layout), "Extra pay per order while it rains today."));
        TextView button = text.findViewById(R.id.seen_notif_btn);
        assertEquals("Open Orders", button.getText().toString());
        // The text notification's button starts MainActivity with the notification data (id 2) as
        // an extra and finishes this screen.
        button.performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, ((ServerNotificationData) main.getSerializableExtra(MainActivity.TRANSACTIONAL_NOTIFICATION_DATA))
                .getNotificationId());
        assertTrue(text.isFinishing());
    }

    @Test
    public void aMandatoryMessageTheHistoryStoredOpensOnTheHomeScreenUntilDone() {
        synchronized (backend) {
            // Priority 0 makes notification 3 mandatory, and status Received lets it be stored
            // from the history.
            backend.area(NotificationApi.class).find(3).addProperty("priority", 0);
            backend.area(NotificationApi.class).find(3).addProperty("status", "Received");
        }
        loginAs(101);
        RecyclerView list = launch(NotificationActivity.class, new Intent()).findViewById(R.id.notificationHistoryRecyclerView);
        waitFor("the history", () -> list.getAdapter().getItemCount() > 0);
        // Row 5 is the message; showing it stores it
        NotificationHistoryTest.row(list, 5);
        // MainActivity opens the stored mandatory message first, so the next started intent is the
        // broadcast screen.
        launch(MainActivity.class, new Intent());
        Intent opened = nextStarted();
        assertEquals(BroadcastNotificationActivity.class.getName(), opened.getComponent().getClassName());
        BroadcastNotificationActivity done = launch(BroadcastNotificationActivity.class, opened);
        assertTrue(showsText(done.findViewById(R.id.text_layout), "Wear your helmet on every trip."));
        // It has only "Done" to leave by
        done.onBackPressed();
        // Back is ignored, so only the Done button can close the message.
        assertFalse(done.isFinishing());
        TextView doneButton = done.findViewById(R.id.seen_notif_btn);
        assertEquals("Done", doneButton.getText().toString());
        doneButton.performClick();
        assertTrue(done.isFinishing());
        // After Done nothing further is started.
        assertEquals(null, nextStarted());
    }

    /** Opens the history and taps the rows at these positions; the intents they started. */
    static List<Intent> openFromHistory(int... positions) {
        // Each call opens its own history screen and waits for the first page before tapping.
        NotificationActivity history = launch(NotificationActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.notificationHistoryRecyclerView);
        waitFor("the history", () -> list.getAdapter().getItemCount() > 0);
        List<Intent> intents = new ArrayList<>();
        // Rows are tapped in the given order, and the intent each one started (null if none) is
        // collected in that order.
        for (int position : positions) {
            NotificationHistoryTest.row(list, position).performClick();
            intents.add(nextStarted());
        }
        return intents;
    }

    /** Runs the MediaDownloadService the activity asked for, as the system would. */
    private static void runMediaDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the next service intent the application started and checks it is the download
        // service before running it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MediaDownloadService.class.getName(), service.getComponent().getClassName());
        // create() then startCommand with flags 0 and start id 1 runs the service's command on
        // this thread, as the system would after startService.
        Robolectric.buildService(MediaDownloadService.class, service).create().startCommand(0, 1);
    }

    /**
     * Reads the status string the backend holds for a notification, under the same lock as every
     * other backend access here.
     */
    private String status(int notificationId) {
        synchronized (backend) {
            return backend.area(NotificationApi.class).find(notificationId).get("status").getAsString();
        }
    }
}
