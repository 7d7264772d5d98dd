/*
 * Sets a VideoView to play a notification video with a standard MediaController. On prepare it
 * starts playback, switches the activity to landscape for wide video and shows or hides the seen
 * button; start and completion send analytics events with the notification id and path.
 */
package in.miberel.radagast.mediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.utils.StringUtils;

import java.util.HashMap;

public class MediaUtils {
    /**
     * The context must be an Activity whenever the video is wider than it is tall, because it is
     * cast to set the orientation.
     */
    public static void videoPlayer(final Context context, final VideoView videoView,
                                   final Button seenNotifBtn, final boolean notifFromMainActivity,
                                   final String mediaPath, final int notifId, final String notificationIntent) {

        videoView.setVideoPath(mediaPath);
        final MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();

                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("notification_id", String.valueOf(notifId));
                eventMap.put("video_path", mediaPath);
                Analytics.triggerEvent("Video Started", eventMap, context);

                // A 1920x1080 video turns the screen to landscape; square or portrait video leaves
                // the orientation unchanged.
                if (mp.getVideoWidth() > mp.getVideoHeight()) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The seen button shows when the video was opened from the main activity or a
                // notification intent string is valid.
                if (notifFromMainActivity || StringUtils.isValidString(notificationIntent)) {
                    seenNotifBtn.setVisibility(View.VISIBLE);
                } else {
                    seenNotifBtn.setVisibility(View.GONE);
                }
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the rendering-start event as handled; every other
                        // info event returns false.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("notification_id", String.valueOf(notifId));
                eventMap.put("video_path", mediaPath);
                Analytics.triggerEvent("Video Completed", eventMap, context);
            }
        });
    }
}
