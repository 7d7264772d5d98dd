/*
 * Shows one server notification full-screen, picking a text, image, audio, video or web layout
 * from the payload's media type, and reports it as read. onCreate reads the notification, the list
 * of ids already reported and the from-main-activity flag from the launching intent. It then
 * renders the content right away or, for audio and video without a local path, starts
 * MediaDownloadService and renders once its ResultReceiver hands back the downloaded path. Each
 * renderer sends a READ status over MqttService once per id, records the id and writes a Read row
 * to the local database; onPause saves the recorded ids to SharedPrefs. The bottom button either
 * forwards a transactional notification to MainActivity or finishes, and the lifecycle methods
 * stop and release the audio player.
 */
package in.miberel.radagast.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mediaPlayer.AudioPlayer;
import in.miberel.radagast.mediaPlayer.MediaDownloadService;
import in.miberel.radagast.mediaPlayer.MediaUtils;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadcastNotificationActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; callers must use these names for the notification, the
     * reported-id list and the launch-source flag.
     */
    public static final String NOTIFICATION_DATA = "notificationData";
    public static final String UPDATED_STATUS_BROADCAST = "updatedStatusList";
    public static final String NOTIFICATION_FROM_MAIN_ACTIVITY = "notifFromMainActivity";
    private static final String TAG = BroadcastNotificationActivity.class.getCanonicalName();
    /**
     * Ids whose READ status has already been sent, seeded from the intent so a notification
     * reopened in the same flow is not reported twice; onPause persists it.
     */
    private ArrayList<Integer> updatedStatusForBroadcast;
    /**
     * True when opened from MainActivity; then there is no up arrow, back and home are ignored,
     * and the bottom button is the only way out.
     */
    private boolean notifFromMainActivity;
    private ServerNotificationData notificationData;
    private AudioPlayer audioPlayer;
    private VideoView videoView;
    private Toolbar toolbarLayoutForNotif;
    private ProgressBar progressBar;
    /**
     * Reused across onPause calls; it is cleared before each rebuild so ids are not appended
     * twice.
     */
    private StringBuilder updatedStatusBuilder = new StringBuilder();
    private Button seenNotifBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity's class name so the Firebase start trace records its create time;
        // onStart and onResume do the same for their phases.
        AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.notifications.BroadcastNotificationActivity");
        super.onCreate(savedInstanceState);
        // The launching intent must carry a ServerNotificationData under NOTIFICATION_DATA,
        // because every later step dereferences it without a check.
        notificationData = (ServerNotificationData)getIntent().getSerializableExtra(NOTIFICATION_DATA);
        updatedStatusForBroadcast = getIntent().getIntegerArrayListExtra(UPDATED_STATUS_BROADCAST);
        notifFromMainActivity = getIntent().getBooleanExtra(NOTIFICATION_FROM_MAIN_ACTIVITY, false);
        // A missing list extra becomes an empty list, so the contains and add calls in the
        // renderers always have a list to work on.
        if (updatedStatusForBroadcast == null) {
            updatedStatusForBroadcast = new ArrayList<>();
        }
        setContentView(R.layout.activity_notification);
        toolbarLayoutForNotif=findViewById(R.id.toolbar_notification);
        toolbarLayoutForNotif.setTitle(getText(R.string.nav_drawer_item_notification_center));
        progressBar = findViewById(R.id.progress_bar);
        seenNotifBtn = findViewById(R.id.seen_notif_btn);
        // The toolbar must become the support action bar before getSupportActionBar can return it,
        // which the block below depends on.
        setSupportActionBar(toolbarLayoutForNotif);
        if (getSupportActionBar() != null) {
            // The up arrow is only offered when the screen was not opened from MainActivity,
            // matching onOptionsItemSelected and onBackPressed, which ignore navigation in that
            // case.
            if (!notifFromMainActivity) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setTitle("Notification");
        }
        // media types: 0 text, 1 image, 2 video, 3 audio, 4 web page
        if (notificationData.getPayload().getPayloadMessage().getNotificationMediaType() == ServerNotificationData.TEXT) {
            showText();
        } else if (notificationData.getPayload().getPayloadMessage().getNotificationMediaType() == ServerNotificationData.IMAGE) {
            // Image notifications load straight from the payload URL; with no URL the screen has
            // nothing to show, so it toasts an error and closes.
            if (notificationData.getPayload().getPayloadMessage().getNotificationMediaUrl() != null) {
                showImage(notificationData.getPayload().getPayloadMessage().getNotificationMediaUrl());
            } else {
                UtilityMethods.mainThreadToast(this, getString(R.string.image_error), Toast.LENGTH_SHORT);
                finish();
            }
        } else if (notificationData.getPayload().getPayloadMessage().getNotificationMediaType() == ServerNotificationData.AUDIO) {
            // The progress bar stays visible until showAudio hides it, which may be after a
            // download finishes on another thread.
            progressBar.setVisibility(View.VISIBLE);
            // No local file yet: the download service fetches it and the receiver in
            // startMediaDownLoadService calls showAudio with the saved path.
            if (notificationData.getNotificationMediaPath() == null) {
                startMediaDownLoadService(notificationData.getPayload().getPayloadMessage().getNotificationMediaType());
            } else {
                showAudio(notificationData.getNotificationMediaPath());
            }
        } else if (notificationData.getPayload().getPayloadMessage().getNotificationMediaType() == ServerNotificationData.VIDEO) {
            // Video plays on a black, full-screen window with the navigation bar hidden, set here
            // before any content is shown.
            getWindow().setBackgroundDrawableResource(R.color.black);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            progressBar.setVisibility(View.VISIBLE);
            if (notificationData.getNotificationMediaPath() == null) {
                startMediaDownLoadService(notificationData.getPayload().getPayloadMessage().getNotificationMediaType());
            } else {
                showVideo(notificationData.getNotificationMediaPath());
            }
        } else if (notificationData.getPayload().getPayloadMessage().getNotificationMediaType() == ServerNotificationData.WEB) {
            progressBar.setVisibility(View.VISIBLE);
            showWebView();
        }

        // A notification with a valid intent string is treated as transactional; the button label
        // takes the text before the first pipe, so "Wallet|details" gives "Open Wallet", and a
        // string without a pipe is used whole.
        if (StringUtils.isValidString(notificationData.getNotificationIntent())) {
            seenNotifBtn.setText(new StringBuilder().append("Open ").append(notificationData.getNotificationIntent().split("\\|")[0]).toString());
        } else {
            seenNotifBtn.setText("Done");
        }
        seenNotifBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transactional notifications are handed to MainActivity under the
                // "transactionalNotificationData" key; other notifications call
                // NotificationUtils.fetchNotifWithMandatoryPriority instead. Both paths then
                // finish this screen.
                if (StringUtils.isValidString(notificationData.getNotificationIntent())) {
                    Intent intent = new Intent(BroadcastNotificationActivity.this, MainActivity.class);
                    intent.putExtra("transactionalNotificationData", notificationData);
                    startActivity(intent);
                } else {
                    NotificationUtils.fetchNotifWithMandatoryPriority(BroadcastNotificationActivity.this);
                }
                finish();
            }
        });
        // Runs after the content is set up, removing this app's system notification posted under
        // the same id now that it is on screen.
        cancelNotification();
    }

    /**
     * Cancelling the notifications
     */
    private void cancelNotification() {
        NotificationManager notifMgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel takes the notification id as an int; an id with nothing posted under it leaves
        // the tray unchanged.
        notifMgr.cancel(notificationData.getNotificationId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Same transactional test as the button: a valid intent string picks the transactional
        // analytics event, anything else the broadcast one.
        if (StringUtils.isValidString(notificationData.getNotificationIntent())) {
            Analytics.triggerEvent("Transactional Notification Shown", this);
        } else {
            Analytics.triggerEvent("Broadcast Notification Shown", this);
        }
    }

    //text content
    private void showText() {
        // Wrapped in runOnUiThread so it is safe from any thread; it is called from onCreate on
        // the main thread, where the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout textLayout = findViewById(R.id.text_layout);
                toolbarLayoutForNotif.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.VISIBLE);
                TextView title = findViewById(R.id.text_title);
                TextView description = findViewById(R.id.text_message);
                TextView timeStampLabel = findViewById(R.id.text_timestamp);
                TextView details = findViewById(R.id.notif_text);
                title.setText(notificationData.getNotificationTitle());
                // Description and timestamp rows collapse with GONE when their strings are not
                // valid, so the layout closes up instead of leaving blank lines.
                if (StringUtils.isValidString(notificationData.getNotificationDescription())) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(notificationData.getNotificationDescription());
                } else {
                    description.setVisibility(View.GONE);
                }
                if (StringUtils.isValidString(notificationData.getNotificationTimestamp())) {
                    timeStampLabel.setVisibility(View.VISIBLE);
                    timeStampLabel.setText(DateTimeUtils.convertServerDateTimeForNotif(BroadcastNotificationActivity.this, notificationData.getNotificationTimestamp()));
                } else {
                    timeStampLabel.setVisibility(View.GONE);
                }
                details.setText(notificationData.getPayload().getPayloadMessage().getTextTypeObj().getTextValue());
                // The button is hidden only for a plain broadcast opened from outside
                // MainActivity; from MainActivity it must stay visible because back navigation is
                // disabled there.
                if (!notifFromMainActivity && !StringUtils.isValidString(notificationData.getNotificationIntent())) {
                    seenNotifBtn.setVisibility(View.GONE);
                } else {
                    seenNotifBtn.setVisibility(View.VISIBLE);
                }
                // Status comparison ignores case, so "READ" and "read" both count. The id list
                // guards against sending READ again when the server copy still says unread.
                // updateNotificationData then stores the Read state locally.
                if (!notificationData.getStatus().equalsIgnoreCase("Read") && !updatedStatusForBroadcast.contains(notificationData.getNotificationId())) {
                    MqttService.sendNotifStatus(BroadcastNotificationActivity.this, "READ", notificationData.getNotificationId());
                    updatedStatusForBroadcast.add(notificationData.getNotificationId());
                    updateNotificationData();
                }
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("notification_id", String.valueOf(notificationData.getNotificationId()));
                Analytics.triggerEvent("Text Notif Shown", eventMap, BroadcastNotificationActivity.this);
            }
        });
    }

    //Image content
    private void showImage(final String mediaUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar shows while Picasso fetches, and both callbacks below hide it.
                progressBar.setVisibility(View.VISIBLE);
                toolbarLayoutForNotif.setVisibility(View.VISIBLE);
                ImageView imageView = findViewById(R.id.image_view);
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(BroadcastNotificationActivity.this).load(mediaUrl).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        UtilityMethods.mainThreadToast(BroadcastNotificationActivity.this, getString(R.string.image_error), Toast.LENGTH_SHORT);
                        // A failed load closes the screen rather than leaving an empty image view.
                        finish();
                    }
                });
                if (!notifFromMainActivity && !StringUtils.isValidString(notificationData.getNotificationIntent())) {
                    seenNotifBtn.setVisibility(View.GONE);
                } else {
                    seenNotifBtn.setVisibility(View.VISIBLE);
                }
                // Same once-per-id read reporting as in showText; it runs as soon as loading
                // starts, not when the image arrives.
                if (!notificationData.getStatus().equalsIgnoreCase("Read") && !updatedStatusForBroadcast.contains(notificationData.getNotificationId())) {
                    MqttService.sendNotifStatus(BroadcastNotificationActivity.this, "READ", notificationData.getNotificationId());
                    updatedStatusForBroadcast.add(notificationData.getNotificationId());
                    updateNotificationData();
                }
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("notification_id", String.valueOf(notificationData.getNotificationId()));
                Analytics.triggerEvent("Image Notif Shown", eventMap, BroadcastNotificationActivity.this);
            }
        });
    }

    //Audio content
    private void showAudio(final String mediaPath) {
        // Needed here because showAudio can be called from the download service's ResultReceiver,
        // whose callback does not run on the main thread when built with a null handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                toolbarLayoutForNotif.setVisibility(View.VISIBLE);
                RelativeLayout audioLayout = findViewById(R.id.audio_layout);
                audioLayout.setVisibility(View.VISIBLE);
                TextView title = findViewById(R.id.audio_title);
                TextView description = findViewById(R.id.audio_message);
                TextView timeStampLabel = findViewById(R.id.audio_timestamp);
                title.setText(notificationData.getNotificationTitle());
                if (StringUtils.isValidString(notificationData.getNotificationDescription())) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(notificationData.getNotificationDescription());
                } else {
                    description.setVisibility(View.GONE);
                }
                if (StringUtils.isValidString(notificationData.getNotificationTimestamp())) {
                    timeStampLabel.setVisibility(View.VISIBLE);
                    timeStampLabel.setText(DateTimeUtils.convertServerDateTimeForNotif(BroadcastNotificationActivity.this, notificationData.getNotificationTimestamp()));
                } else {
                    timeStampLabel.setVisibility(View.GONE);
                }
                // Kept in a field so onPause, onStop and onDestroy can stop and release the
                // player.
                audioPlayer = findViewById(R.id.audio_player);
                audioPlayer.init(BroadcastNotificationActivity.this, mediaPath);
                // Passes the notification id to the player's completion listener.
                audioPlayer.setCompletionListener(notificationData.getNotificationId());
                if (!notifFromMainActivity && !StringUtils.isValidString(notificationData.getNotificationIntent())) {
                    seenNotifBtn.setVisibility(View.GONE);
                } else {
                    seenNotifBtn.setVisibility(View.VISIBLE);
                }
                if (!notificationData.getStatus().equalsIgnoreCase("Read") && !updatedStatusForBroadcast.contains(notificationData.getNotificationId())) {
                    MqttService.sendNotifStatus(BroadcastNotificationActivity.this, "READ", notificationData.getNotificationId());
                    updatedStatusForBroadcast.add(notificationData.getNotificationId());
                    updateNotificationData();
                }
            }
        });
    }

    //Video content
    private void showVideo(final String mediaPath) {
        // Like showAudio, this may run from the download callback thread, so all view work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                videoView = findViewById(R.id.video_view);
                videoView.setVisibility(View.VISIBLE);
                // MediaUtils.videoPlayer receives the button, the launch flag and the intent
                // string as well as the video path and id.
                MediaUtils.videoPlayer(BroadcastNotificationActivity.this, videoView, seenNotifBtn, notifFromMainActivity, mediaPath, notificationData.getNotificationId(), notificationData.getNotificationIntent());
                if (!notifFromMainActivity && !StringUtils.isValidString(notificationData.getNotificationIntent())) {
                    seenNotifBtn.setVisibility(View.GONE);
                } else {
                    seenNotifBtn.setVisibility(View.VISIBLE);
                }
                if (!notificationData.getStatus().equalsIgnoreCase("Read") && !updatedStatusForBroadcast.contains(notificationData.getNotificationId())) {
                    MqttService.sendNotifStatus(BroadcastNotificationActivity.this, "READ", notificationData.getNotificationId());
                    updatedStatusForBroadcast.add(notificationData.getNotificationId());
                    updateNotificationData();
                }
            }
        });
    }
    //when media_type is of WebView
    private void showWebView() {
        // Called directly from onCreate on the main thread, so unlike the other renderers it
        // touches views without runOnUiThread.
        final WebView notifWebView = findViewById(R.id.webview);
        notifWebView.setVisibility(View.VISIBLE);
        notifWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The button is hidden while the page loads and, at 100 percent, follows the same
                // visibility rule as the other content types.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (!notifFromMainActivity && !StringUtils.isValidString(notificationData.getNotificationIntent())) {
                        seenNotifBtn.setVisibility(View.GONE);
                    } else {
                        seenNotifBtn.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    seenNotifBtn.setVisibility(View.GONE);
                }
            }
        });
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing URLs to an external browser.
        notifWebView.setWebViewClient(new WebViewClient());
        notifWebView.loadUrl(notificationData.getPayload().getPayloadMessage().getNotificationMediaUrl());
        // The read status is reported when loading begins, not when the page finishes.
        if (!notificationData.getStatus().equalsIgnoreCase("Read") && !updatedStatusForBroadcast.contains(notificationData.getNotificationId())) {
            MqttService.sendNotifStatus(BroadcastNotificationActivity.this, "READ", notificationData.getNotificationId());
            updatedStatusForBroadcast.add(notificationData.getNotificationId());
            updateNotificationData();
        }
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("notification_id", String.valueOf(notificationData.getNotificationId()));
        Analytics.triggerEvent("Web Notif Shown", eventMap, BroadcastNotificationActivity.this);
    }

    private void startMediaDownLoadService(final int mediaType) {
        Intent intent = new Intent(BroadcastNotificationActivity.this, MediaDownloadService.class);
        intent.putExtra("notificationData", notificationData);
        intent.putExtra("notifFromMainActivity", notifFromMainActivity);
        // A null handler means onReceiveResult runs on the sending thread rather than the main
        // thread, which is why showAudio and showVideo post their work with runOnUiThread.
        intent.putExtra("result_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // On success the downloaded file path comes back under "path"; a missing bundle
                // leaves the progress bar showing and nothing rendered.
                if (resultCode == MediaDownloadService.RESULT_CODE_OK) {
                    if (resultData != null) {
                        String notificationMediaPath = resultData.getString("path");
                        if (mediaType == ServerNotificationData.AUDIO) {
                            BroadcastNotificationActivity.this.showAudio(notificationMediaPath);
                        } else if (mediaType == ServerNotificationData.VIDEO) {
                            BroadcastNotificationActivity.this.showVideo(notificationMediaPath);
                        }
                    }
                } else if (resultCode == MediaDownloadService.RESULT_CODE_FAIL) {
                    if (mediaType == ServerNotificationData.AUDIO) {
                        UtilityMethods.mainThreadToast(BroadcastNotificationActivity.this, getString(R.string.audio_error), Toast.LENGTH_SHORT);
                        finish();
                    } else if (mediaType == ServerNotificationData.VIDEO) {
                        UtilityMethods.mainThreadToast(BroadcastNotificationActivity.this, getString(R.string.video_error), Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            }
        });
        startService(intent);
    }

    /**
     * Stores the notification as read in the local database
     */
    private void updateNotificationData() {
        // The full notification is serialized with Gson and stored next to the id, timestamp and
        // priority, so the history screen can rebuild it. The status is written as "Read"
        // regardless of the server value.
        NotificationData notificationDataSet = new NotificationData();
        Gson gson = new Gson();
        String notifDataJson = gson.toJson(notificationData);
        notificationDataSet.setNotifId(notificationData.getNotificationId());
        notificationDataSet.setNotifTimestamp(notificationData.getNotificationTimestamp());
        notificationDataSet.setNotifStatus("Read");
        notificationDataSet.setNotifPriority(notificationData.getNotificationPriority());
        notificationDataSet.setNotifData(notifDataJson);
        // NOTIF_SCREEN_SOURCE is passed as the second argument of the database call.
        DbSingleton.getInstance().createRiderAppNotificationData(notificationDataSet, NotificationHistoryRecyclerAdapter.NOTIF_SCREEN_SOURCE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only acted on when the up arrow was shown; the event is still passed to super in
        // every case.
        if (item.getItemId() == android.R.id.home) {
            if (!notifFromMainActivity) {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops as soon as the screen loses focus, before the reported ids are saved.
        if (audioPlayer != null) {
            audioPlayer.stopAudio();
        }
        // Writes the ids comma-separated with a trailing comma, e.g. 12 and 15 give "12,15,".
        // Nothing is written when no id was reported.
        if (updatedStatusForBroadcast.size() > 0) {
            updatedStatusBuilder.setLength(0);
            for (int i = 0; i < updatedStatusForBroadcast.size(); i++) {
                updatedStatusBuilder.append(updatedStatusForBroadcast.get(i)).append(",");
            }
            // The saved string replaces the previous value each time, so it always holds the full
            // current list rather than only the ids added since the last pause.
            SharedPrefs.getInstance().setNotificationStatus(updatedStatusBuilder.toString());
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.notifications.BroadcastNotificationActivity");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls the player's stopRunnable once the screen is no longer visible; the player itself
        // is only released in onDestroy.
        if (audioPlayer != null) {
            audioPlayer.stopRunnable();
        }
    }

    @Override
    protected void onDestroy() {
        // The media player is released before super.onDestroy so its resources are freed while the
        // activity still exists.
        if (audioPlayer != null) {
            audioPlayer.releaseMediaPlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From MainActivity the back key is swallowed, leaving the bottom button as the only exit;
        // otherwise normal back behaviour applies.
        if (!notifFromMainActivity) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.notifications.BroadcastNotificationActivity");
        super.onStart();
    }
}
