/*
 * Wraps one VideoView that init creates on demand, and keeps flags that the media listeners and
 * the public controls share. prepared is set by the prepared listener and cleared by setVideoPath
 * and stopPlayback; getDuration and getCurrentPosition read 0 until it is set. The usual order of
 * calls is setControlViews and setMediaController, then setVideoPath, prepare and start. start
 * also rebuilds a player that release(true) removed, as long as a path is still set. The
 * controller is refreshed through updateState after prepare, completion, start and pause.
 */
package com.qualaza.epaper.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import unnamed.VideoMediaController;

/**
 * 直播/录播视频播放控件: Android's VideoView with the page's own control views. While the video
 * loads the loading view shows; once it plays the cover hides; a tap shows or hides the bars and
 * the media controller. A playing video may go on playing when the page is left
 * ({@link #enterBackground()}), until {@link #stopBackgroundPlay()}.
 */
public class QkVideoView extends FrameLayout {

    private VideoView videoView;
    /**
     * Defaults to "live", so seekTo does nothing until another type is set.
     */
    private String videoType = "live";
    private String videoPath;
    private VideoMediaController mediaController;
    private View coverView;
    private View loadingView;
    private View topBar;
    private View bottomBar;
    private boolean autoHideBars;
    /**
     * Starts true, so the first tap hides the bars and the controller.
     */
    private boolean barsShown = true;
    private boolean prepared;
    private boolean backgroundPlaying;
    private boolean fullScreen;
    /**
     * Sizes as given in portrait; 0 means not set, and full screen then falls back to
     * MATCH_PARENT.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the view before full screen, kept so exitFullScreen can put it back; null when the
     * view had no layout params.
     */
    private ViewGroup.LayoutParams normalParams;

    public QkVideoView(Context context) {
        this(context, null);
    }

    public QkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * "live" (no seeking) or "record".
     */
    public void setVideoType(String type) {
        videoType = type;
    }

    public boolean isLive() {
        return "live".equals(videoType);
    }

    public void init(String type) {
        setVideoType(type);
        init();
    }

    /**
     * Creates the player view (again, after a release).
     */
    public void init() {
        // The guard keeps a single VideoView, so the listeners are registered once for each view
        // that is created.
        if (videoView != null) {
            return;
        }
        videoView = new VideoView(getContext());
        // Index 0 puts the video beneath the controller, which setMediaController adds later, so
        // the controller draws on top.
        addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                setVisible(loadingView, false);
                setVisible(coverView, false);
                if (mediaController != null) {
                    mediaController.updateState();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setVisible(coverView, true);
                if (mediaController != null) {
                    mediaController.updateState();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setVisible(loadingView, false);
                setVisible(coverView, true);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    public void setMediaController(VideoMediaController controller) {
        // The old controller is taken out first, so at most one controller is a child of this
        // view.
        if (mediaController != null) {
            removeView(mediaController);
        }
        mediaController = controller;
        if (controller != null) {
            // A view can have only one parent, and addView throws IllegalStateException for a
            // child that is still attached elsewhere. When the current controller is passed again,
            // it was removed just above and has no parent here.
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // Links the controller back to this player; destroy undoes the link with
            // setPlayer(null).
            controller.setPlayer(this);
        }
    }

    /**
     * The page's views the player drives: the cover shown until the video plays, the loading
     * view, the top and bottom bars (hidden by a tap when autoHideBars); the others are the
     * frames around the player and stay as they are.
     */
    public void setControlViews(View coverView, View loadingView, View topBar, boolean autoHideBars,
                                View bottomBar, View videoFrame, View extraView, View liveLayout) {
        this.coverView = coverView;
        this.loadingView = loadingView;
        this.topBar = topBar;
        this.autoHideBars = autoHideBars;
        this.bottomBar = bottomBar;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // Until the new video is prepared, getDuration and getCurrentPosition return 0.
        prepared = false;
    }

    /**
     * Starts loading the video set by setVideoPath.
     */
    public void prepare() {
        init();
        // Without a path only the view is created, and nothing is loaded.
        if (videoPath == null) {
            return;
        }
        // The loading view stays up until the prepared listener or the error listener hides it.
        setVisible(loadingView, true);
        videoView.setVideoPath(videoPath);
    }

    public void start() {
        // After release(true) the controller is added and linked again through setMediaController,
        // which also restores the link that destroy cleared; prepare then makes a new VideoView
        // and loads the path again.
        if (videoView == null && videoPath != null) {
            // released when its page stopped: the video is loaded again
            setMediaController(mediaController);
            prepare();
        }
        if (videoView == null) {
            return;
        }
        // VideoView keeps a start request made before the video is prepared and begins playing
        // once it is prepared, so start may follow prepare at once.
        videoView.start();
        if (mediaController != null) {
            mediaController.updateState();
        }
    }

    public void pause() {
        // canPause guards streams that cannot be paused; the controller is refreshed either way.
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
        if (mediaController != null) {
            mediaController.updateState();
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getDuration() {
        return videoView != null && prepared ? videoView.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return videoView != null && prepared ? videoView.getCurrentPosition() : 0;
    }

    public void seekTo(int millis) {
        // Live video cannot seek, so the request is dropped.
        if (videoView != null && !isLive()) {
            videoView.seekTo(millis);
        }
    }

    public void stopPlayback() {
        // Clearing the flag here means a later stopBackgroundPlay does nothing once playback has
        // stopped.
        backgroundPlaying = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        prepared = false;
    }

    /**
     * Frees the player; with clearView the player view is removed too (init makes a new one).
     */
    public void release(boolean clearView) {
        stopPlayback();
        // release(false) keeps the view so it can be reused; release(true) leaves videoView null,
        // which start and init treat as needing a new player.
        if (clearView && videoView != null) {
            removeView(videoView);
            videoView = null;
        }
    }

    /**
     * The page is closed: frees everything, the controller included.
     */
    public void destroy() {
        release(true);
        if (mediaController != null) {
            mediaController.setPlayer(null);
        }
    }

    /**
     * A playing video may go on playing after its page is left.
     */
    public boolean canPlayInBackground() {
        return isPlaying();
    }

    public void enterBackground() {
        // Takes a snapshot when the page is left: a paused video gives false, and
        // stopBackgroundPlay then leaves it as it is.
        backgroundPlaying = isPlaying();
    }

    public void stopBackgroundPlay() {
        if (backgroundPlaying) {
            stopPlayback();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Turns the page to landscape and lets the player fill the screen.
     */
    public void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        fullScreen = true;
        // The current size is copied because the same params object is changed in place below.
        normalParams = getLayoutParams() != null ? new ViewGroup.LayoutParams(getLayoutParams()) : null;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (normalParams != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Landscape swaps the portrait sizes: with setScreenSize(1080, 1920), the view becomes
            // 1920 wide and 1080 high.
            params.width = screenHeight > 0 ? screenHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = screenWidth > 0 ? screenWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Puts back the saved size; with nothing saved, the view becomes MATCH_PARENT wide and
            // WRAP_CONTENT high.
            params.width = normalParams != null ? normalParams.width : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = normalParams != null ? normalParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only on ACTION_UP, so each tap flips the state once. Returning true for every
        // event keeps the rest of the gesture coming to this view after ACTION_DOWN. The
        // controller is toggled even when autoHideBars is false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            barsShown = !barsShown;
            if (autoHideBars) {
                setVisible(topBar, barsShown);
                setVisible(bottomBar, barsShown);
            }
            setVisible(mediaController, barsShown);
        }
        return true;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE also frees the view's layout space; a null view is skipped, so any control view
            // may be left unset.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
