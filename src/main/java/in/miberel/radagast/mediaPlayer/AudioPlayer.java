/*
 * A custom layout that plays one audio file with a play/pause button, elapsed and total time
 * labels and a seek bar that only shows progress. After construction from XML, init takes the
 * path, inflates the layout, prepares a MediaPlayer and wires the button. Each play tap starts
 * playback and schedules a once-a-second tick that refreshes the elapsed label and seek bar, and
 * each pause tap pauses; both send analytics events. stopRunnable ends the tick and
 * releaseMediaPlayer frees the player.
 */
package in.miberel.radagast.mediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioPlayer extends RelativeLayout {

    private final static String TAG = AudioPlayer.class.getCanonicalName();

    /**
     * Must be an Activity once playback starts, because handleSeekBar casts it to post the first
     * tick.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private Runnable audioRunnable;
    private String path;
    /**
     * Positions in milliseconds, held as doubles and cast to long for formatting.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Bound to the looper of the thread that constructs the view; it reposts the tick every 1000
     * ms.
     */
    private Handler audioHandler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Kept so the rewinding listener installed on each play can still run the one built by
     * setCompletionListener.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private SeekBar seekbar;
    private LinearLayout audioBtn;
    private AppCompatImageView audioIcon;
    private TextView audioLabel;
    private TextView totalTime;
    private TextView timeSpent;
    /**
     * Set to 1 once this player has set its seek bar maximum on the first play.
     */
    public int oneTimeOnly = 0;

    /**
     * Only passes to super; nothing is inflated or prepared until init runs.
     */
    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any other method, since the player and every view reference are set up here.
     */
    public void init(Context context, String path) {
        this.context = context;
        this.path = path;
        inflate();
    }

    private void inflate() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inflated against this view for its layout params, then added explicitly because
        // attachToRoot is false.
        View view = layoutInflater.inflate(R.layout.audio_player, this, false);
        addView(view);

        mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
        // Audio that cannot be opened gives no player; the view then stays without controls.
        if (mediaPlayer == null) {
            return;
        }
        // Right after create the position is normally 0, so the elapsed label starts at "0 min, 0
        // sec".
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        audioBtn = findViewById(R.id.audio_btn);
        timeSpent = findViewById(R.id.time_spent);
        totalTime = findViewById(R.id.total_time);
        audioLabel = findViewById(R.id.audio_label);
        audioIcon = findViewById(R.id.audio_status_icon);
        seekbar = findViewById(R.id.seekBar);
        // Returning true consumes every touch, so the user cannot drag the bar.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Minutes, then leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
        // shown as "2 min, 5 sec".
        totalTime.setText(String.format(Locale.ENGLISH,"%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
        timeSpent.setText(String.format(Locale.ENGLISH,"%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

        audioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player's own state picks the branch, so the button toggles between pause and
                // play.
                if (mediaPlayer.isPlaying()) {
                    audioLabel.setText("Play");
                    audioIcon.setImageResource(R.drawable.ic_play_arrow_24dp);
                    pauseAudio();
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("audio_path", path);
                    Analytics.triggerEvent("Audio Pause", eventMap, context);
                } else {
                    resumeAudio();
                    // The bar counts whole seconds: a 125000 ms track gives a max of 125; it is
                    // set on the first play only.
                    if(oneTimeOnly == 0){
                        seekbar.setMax(mediaPlayer.getDuration()/1000);
                        oneTimeOnly = 1;
                    }
                    // Runs on every play tap, reinstalling the tick and both listeners.
                    handleSeekBar();

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("audio_path", path);
                    Analytics.triggerEvent("Audio Play", eventMap, context);
                }
            }
        });
    }

    /**
     * Leaves the label, icon and tick alone; callers update the label and icon themselves.
     */
    public void pauseAudio() {
        mediaPlayer.pause();
    }

    private void resumeAudio() {
        mediaPlayer.start();
        audioLabel.setText("Pause");
        audioIcon.setImageResource(R.drawable.ic_pause_24dp);
    }

    /**
     * Acts only on a playing player; paused or released players are left as they are.
     */
    public void stopAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void handleSeekBar() {
        if (context != null) {

            // The tick of an earlier play is removed, so only one reposts at a time.
            stopRunnable();
            ((Activity) context).runOnUiThread(audioRunnable = new Runnable() {
                @Override
                public void run() {
                    // The tick keeps reposting while paused and stops only once releaseMediaPlayer
                    // has nulled the player.
                    if (mediaPlayer != null) {
                        startTime = mediaPlayer.getCurrentPosition();
                        timeSpent.setText(String.format(Locale.ENGLISH,"%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                        // Seconds, to match the max set on the first play.
                        seekbar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                        audioHandler.postDelayed(this, 1000);
                    }
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Scales the buffered percent to the bar: 40 percent of a max of 125 gives 40
                    // * 125 / 100 = 50.
                    seekbar.setSecondaryProgress(percent * seekbar.getMax() / 100);
                }
            });

            // Set on every play in place of the listener set by setCompletionListener, which it
            // runs too. It rewinds to 0 so the next play starts from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audioLabel.setText("Play");
                    audioIcon.setImageResource(R.drawable.ic_play_arrow_24dp);
                    pauseAudio();
                    // Rewinds the finished player, which this parameter names, so the next play
                    // starts from the beginning.
                    mediaPlayer.seekTo(0);
                    if (completionListener != null) {
                        completionListener.onCompletion(mediaPlayer);
                    }
                }
            });
        }
    }

    public void stopRunnable() {
        if (audioHandler != null) {
            audioHandler.removeCallbacks(audioRunnable);
        }
    }

    /**
     * Nulling the field stops the tick from reposting and makes stopAudio skip the player.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Needs init to have created the player. The listener is stored in completionListener; if this
     * is called after a play, it replaces the rewinding listener until the next play installs it
     * again.
     */
    public void setCompletionListener(final int notifId) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("notification_id", String.valueOf(notifId));
                eventMap.put("audio_path", path);
                Analytics.triggerEvent("Audio Completed", eventMap, context);
            }
        });
    }

}
