/*
 * Builds a horizontal control bar for a QkVideoView from plain views: a play/pause label, a seek
 * bar and time label for recorded video, and an optional full-screen label. The player is attached
 * through setPlayer, and after that it is expected to call updateState whenever it starts, pauses
 * or finishes. updateState relabels the play button and, while playing, keeps a once-a-second task
 * running that pulls the duration and position into the seek bar and the time text. Dragging the
 * seek bar is passed back to the player as a seek. Live streams hide the seek bar and time label
 * and never update progress.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualaza.epaper.widget.QkVideoView;

/**
 * 视频控制条 of a QkVideoView: play/pause, for a recorded video a seek bar with the time, and a
 * full-screen toggle when the page allows it.
 */
public class VideoMediaController extends LinearLayout {

    private final boolean fullScreenEnabled;
    private final boolean live;
    private final TextView playButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final TextView fullScreenButton;
    /**
     * Null until setPlayer is called; every click handler and progress update checks for null and
     * does nothing then.
     */
    private QkVideoView player;

    /**
     * Refreshes progress, then posts itself again one second later, but only while the player is
     * still playing. The loop therefore ends on its own at a pause or at the end of playback, and
     * updateState starts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public VideoMediaController(Context context, boolean fullScreenEnabled, boolean live) {
        super(context);
        this.fullScreenEnabled = fullScreenEnabled;
        this.live = live;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#80000000"));
        // 8 dp is converted to pixels through the screen density; at density 2.0, for example, the
        // padding is 16 px on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setText("播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is not changed here; it follows once the player reports the new state
                // through updateState.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        addView(playButton);
        seekBar = new SeekBar(context);
        // A live stream has no position or length to show, so the seek bar and time label stay
        // GONE for the view's whole life.
        seekBar.setVisibility(live ? GONE : VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek. updateProgress calls setProgress every second, and
                // without the fromUser check each of those calls would seek the player to where it
                // already is.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Width 0 with weight 1 gives the seek bar all the width the labels leave, which pushes
        // the time and full-screen labels to the right end.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setVisibility(live ? GONE : VISIBLE);
        addView(timeView);
        if (live) {
            // A live stream has no position to seek to: the space stays empty.
            addView(new View(context), new LayoutParams(0, 1, 1));
        }
        fullScreenButton = new TextView(context);
        fullScreenButton.setTextColor(Color.WHITE);
        fullScreenButton.setText("全屏");
        fullScreenButton.setPadding(padding, 0, 0, 0);
        fullScreenButton.setVisibility(fullScreenEnabled ? VISIBLE : GONE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isFullScreen()) {
                    player.exitFullScreen();
                } else {
                    player.enterFullScreen();
                }
                // The label is read back from the player after the toggle rather than flipped
                // blindly, so it stays right even if the player refused the change.
                fullScreenButton.setText(player.isFullScreen() ? "退出全屏" : "全屏");
            }
        });
        addView(fullScreenButton);
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Set by QkVideoView.setMediaController.
     */
    public void setPlayer(QkVideoView player) {
        this.player = player;
        // Syncs the button label and the progress with the new player at once, instead of waiting
        // for its first state change.
        updateState();
    }

    /**
     * The player started, paused or finished: show the right button and follow the progress.
     */
    public void updateState() {
        // Cancels any pending tick first, so repeated calls never leave two progress loops running
        // side by side.
        removeCallbacks(progressTask);
        boolean playing = player != null && player.isPlaying();
        playButton.setText(playing ? "暂停" : "播放");
        updateProgress();
        if (playing) {
            postDelayed(progressTask, 1000);
        }
    }

    private void updateProgress() {
        // Nothing to show without a player, and a live controller hides these views anyway.
        if (player == null || live) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // A negative duration is clamped, so the bar gets a max of 0 rather than a negative max.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeView.setText(format(position) + "/" + format(duration));
    }

    private static String format(int millis) {
        // Negative times show as 00:00. Example: 125000 ms gives 125 s, shown as "02:05". Minutes
        // are not wrapped into hours, so 3725000 ms gives "62:05".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
