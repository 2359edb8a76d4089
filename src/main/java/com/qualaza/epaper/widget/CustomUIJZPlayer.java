/*
 * JZVideoPlayerStandard subclass that inflates its own control layout and routes the back and
 * fullscreen buttons through a shared back handler. It also forwards each playback state change to
 * an optional StateListener after the base class has handled it. The TouchListener is a static
 * field, so one listener serves every instance, and setting it on any player replaces it for all
 * of them; the StateListener belongs to each instance. handleBackClick is public and static, and
 * it acts on the player manager's first-floor and second-floor players rather than on this
 * instance.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.qualaza.epaper.R;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;
import unnamed.StateListener;
import unnamed.TouchListener;
import cn.jzvd.JZUtils;

public class CustomUIJZPlayer extends JZVideoPlayerStandard {
    
    private static TouchListener touchListener;
    private StateListener stateListener;

    public CustomUIJZPlayer(Context context) {
        super(context);
    }

    public CustomUIJZPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_playerui;
    }
    
    @Override
    public void init(Context context) {
        super.init(context);
        // These listeners are set after super.init, so they replace any click handling the base
        // class attached to the two buttons.
        backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleBackClick();
            }
        });
        
        fullscreenButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clicks are ignored in state 6
                if (currentState == 6) {
                    return;
                }
                // In screen 2 the fullscreen button behaves exactly like the back button,
                // including its 300 ms debounce.
                if (currentScreen == 2) {
                    handleBackClick();
                } else {
                    onEvent(7);
                    if (touchListener != null) {
                        touchListener.onFullscreenClick();
                    }
                }
            }
        });
    }
    
    /**
     * This override and the others up to startWindowTiny only delegate to the base class.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }
    
    @Override
    public void startVideo() {
        super.startVideo();
    }
    
    @Override
    public void onInfo(int i, int i1) {
        super.onInfo(i, i1);
    }
    
    @Override
    public void onError(int i, int i1) {
        super.onError(i, i1);
    }
    
    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
    }
    
    @Override
    public void startWindowTiny() {
        super.startWindowTiny();
    }
    
    /**
     * Each state hook lets the base class update first, then notifies the listener if one is set.
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (stateListener != null)
            stateListener.onStatePreparing();
    }
    
    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (stateListener != null)
            stateListener.onStatePlaying();
    }
    
    @Override
    public void onStatePause() {
        super.onStatePause();
        if (stateListener != null)
            stateListener.onStatePause();
    }
    
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (stateListener != null)
            stateListener.onStateAutoComplete();
    }
    
    @Override
    public void onStateError() {
        super.onStateError();
        if (stateListener != null)
            stateListener.onStateError();
    }
    
    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (stateListener != null)
            stateListener.onStateNormal();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }
    
    /**
     * Returns true when it backed out of a second-floor player, or out of screen 2 or 3 of the
     * first-floor player. Returns false when nothing applied or when the call came within 300 ms
     * of the last handled one. CLICK_QUIT_FULLSCREEN_TIME is the inherited static timestamp and
     * changes only when a back is handled, so a burst of taps triggers one back.
     */
    public static boolean handleBackClick() {
        //Avoid consecutive clicks
        if (System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME < 300) {
            return false;
        }
        if (JZVideoPlayerManager.getSecondFloor() != null) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            //If it is first floor and is playing same url, view backs directly
            if (JZUtils.dataSourceObjectsContainsUri(JZVideoPlayerManager.getFirstFloor().dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                // Playback is handed back in place to the first-floor player. Event 8 or 10 is
                // chosen by whether the second floor is in screen 2.
                JZVideoPlayer currentPlayer = JZVideoPlayerManager.getSecondFloor();
                currentPlayer.onEvent(currentPlayer.currentScreen == 2 ? 8 : 10);
                if (touchListener != null) {
                    touchListener.onBackButtonClick();
                }
                JZVideoPlayerManager.getFirstFloor().playOnThisJzvd();
            } else {
                // When the floors show different sources, the library's general exit is used.
                quitFullscreenOrTinyWindow();
            }
            return true;
        } else if (JZVideoPlayerManager.getFirstFloor() != null &&
                (JZVideoPlayerManager.getFirstFloor().currentScreen == 2
                || JZVideoPlayerManager.getFirstFloor().currentScreen == 3)) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            quitFullscreenOrTinyWindow();
            return true;
        }
        return false;
    }

    /**
     * Returns the static listener, which may have been set through another instance.
     */
    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        CustomUIJZPlayer.touchListener = touchListener;
    }
}
