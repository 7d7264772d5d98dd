/*
 * Rings a looping alert tone with a repeating vibration for an incoming rider order. The player,
 * vibrator, audio manager and focus listener are kept in static fields that every call shares. A
 * caller takes a player from newInstance, which first hands any earlier player to
 * stopOrderAlertLoop. It then passes that player to loopRiderAlert, which requests audio focus and
 * starts sound and vibration, and later to stopOrderAlertLoop to release it. While the alert
 * plays, a transient focus loss pauses it and regaining focus resumes it, and the released and
 * paused flags decide which of these calls take effect.
 */
package in.miberel.radagast.orders;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import in.miberel.radagast.R;

public class RiderOrderAlertPlayer {
    private static final String TAG = RiderOrderAlertPlayer.class.getCanonicalName();
    private static MediaPlayer riderOrderAlertPlayer;
    private static Vibrator vibrator;
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /**
     * Starts true, so stopOrderAlertLoop and pauseAudio do nothing until loopRiderAlert has
     * started a player.
     */
    private static boolean isMediaPlayerReleased = true;
    private static boolean isMediaPlayerPaused = false;

    // No instance allowed
    private RiderOrderAlertPlayer(){

    }

    public static MediaPlayer newInstance(Context context) {
        if(riderOrderAlertPlayer!=null)
            stopOrderAlertLoop(riderOrderAlertPlayer);
        riderOrderAlertPlayer = MediaPlayer.create(context, R.raw.new_alert_tone);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        return riderOrderAlertPlayer;
    }

    public static void loopRiderAlert(final Context context, final MediaPlayer riderOrderAlertPlayer) {
        riderOrderAlertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        riderOrderAlertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener, which does nothing here.
                Log.e(TAG, String.valueOf(what));
                stopOrderAlertLoop(riderOrderAlertPlayer);
                return false;
            }
        });

        requestAudioFocus(context);
        try {
            riderOrderAlertPlayer.setLooping(true);
            riderOrderAlertPlayer.start();

            // Repeat index 0 loops the whole pattern: no delay, 300 ms on, 600 ms off, which is a
            // 900 ms cycle until vibrator.cancel() is called.
            vibrator.vibrate(new long[]{0, 300, 600}, 0);
            // Set only after start and vibrate both succeed; if start throws, the stop call in the
            // catch takes effect only when an earlier start left this false.
            isMediaPlayerReleased = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopOrderAlertLoop(riderOrderAlertPlayer);
        }
    }

    private static void requestAudioFocus(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a transient loss pauses the alert; a permanent or duckable loss leaves it
                // playing.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                    pauseAudio();
                else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
                    RiderOrderAlertPlayer.resumeAudio();
            }
        };
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void stopOrderAlertLoop(MediaPlayer riderOrderAlertPlayer) {
        if (!isMediaPlayerReleased) {
            if (riderOrderAlertPlayer.isPlaying()) {
                riderOrderAlertPlayer.stop();
            }

            riderOrderAlertPlayer.setLooping(false);
            riderOrderAlertPlayer.release();
            vibrator.cancel();

            isMediaPlayerReleased = true;
            isMediaPlayerPaused = false;
            nullifyRiderOrderAlertPlayer();
            // Uses the listener stored by requestAudioFocus, so focus is given up by the same
            // listener that asked for it.
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    private static void nullifyRiderOrderAlertPlayer(){
        riderOrderAlertPlayer = null;
    }

    public static void pauseAudio() {
        if (!isMediaPlayerReleased) {
                if (riderOrderAlertPlayer.isPlaying()) {

                }
                riderOrderAlertPlayer.pause();
                vibrator.cancel();
                // Tells resumeAudio that a restart is due; stopOrderAlertLoop clears it, so a
                // resume after a stop does nothing.
                isMediaPlayerPaused = true;
        }
    }

    public static void resumeAudio() {
        if (isMediaPlayerPaused) {
            riderOrderAlertPlayer.start();
            // Resumed vibration uses a different rhythm from the first start: 500 ms on, 500 ms
            // off, repeating.
            vibrator.vibrate(new long[]{0, 500, 500}, 0);
        }
    }
}
