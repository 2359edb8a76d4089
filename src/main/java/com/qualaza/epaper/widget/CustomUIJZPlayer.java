package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.qualaza.epaper.R;

import unnamed.PlaybackSource;
import unnamed.PlayerManager;
import unnamed.StateListener;
import unnamed.TouchListener;
import unnamed.UrlUtils;

public class CustomUIJZPlayer extends JZVideoPlayerStandard {
    
    /**
     * This is static, so one listener is shared by every instance and by the static
     * handleBackClick. Calling setTouchListener on any instance replaces it for all of them.
     */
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
    public void c(Context context) {
        // The base setup runs first. setOnClickListener replaces any earlier listener, so the
        // handlers below are the ones in effect.
        super.c(context);
        aq.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleBackClick();
            }
        });
        
        L.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clicks are ignored in state 6
                if (F == 6) {
                    return;
                }
                // When G is 2 the click acts like the back button. Otherwise a(7) runs first and
                // the touch listener is told afterwards.
                if (G == 2) {
                    handleBackClick();
                } else {
                    a(7);
                    if (touchListener != null) {
                        touchListener.onFullscreenClick();
                    }
                }
            }
        });
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }
    
    @Override
    public void f() {
        super.f();
    }
    
    @Override
    public void a(int i, int i1) {
        super.a(i, i1);
    }
    
    @Override
    public void b(int i, int i1) {
        super.b(i, i1);
    }
    
    @Override
    public void A() {
        super.A();
    }
    
    @Override
    public void B() {
        super.B();
    }
    
    /**
     * In each state hook below, the optional state listener is called only after the base method
     * returns.
     */
    @Override
    public void h() {
        super.h();
        if (stateListener != null)
            stateListener.onStatePreparing();
    }
    
    @Override
    public void i() {
        super.i();
        if (stateListener != null)
            stateListener.onStatePlaying();
    }
    
    @Override
    public void k() {
        super.k();
        if (stateListener != null)
            stateListener.onStatePause();
    }
    
    @Override
    public void l() {
        super.l();
        if (stateListener != null)
            stateListener.onStateAutoComplete();
    }
    
    @Override
    public void m() {
        super.m();
        if (stateListener != null)
            stateListener.onStateError();
    }
    
    @Override
    public void n() {
        super.n();
        if (stateListener != null)
            stateListener.onStateNormal();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }
    
    /**
     * Returns true when the click was handled. Returns false when it came within 300 ms of the
     * last accepted click, or when neither branch applies. A is stamped only on the paths that
     * return true.
     */
    public static boolean handleBackClick() {
        //Avoid consecutive clicks
        if (System.currentTimeMillis() - A < 300) {
            return false;
        }
        if (PlayerManager.getCurrentPlayer() != null) {
            A = System.currentTimeMillis();
            //If it is first floor and is playing same url, view backs directly
            if (UrlUtils.isSameUrl(PlayerManager.getFirstFloor().T, PlaybackSource.getUrl())) {
                JZVideoPlayer currentPlayer = PlayerManager.getCurrentPlayer();
                currentPlayer.a(currentPlayer.G == 2 ? 8 : 10);
                if (touchListener != null) {
                    touchListener.onBackButtonClick();
                }
                PlayerManager.getFirstFloor().E();
            } else {
                c();
            }
            return true;
        } else if (PlayerManager.getFirstFloor() != null &&
                (PlayerManager.getFirstFloor().G == 2
                || PlayerManager.getFirstFloor().G == 3)) {
            // With no current player, only a first-floor player whose G is 2 or 3 is handled here.
            A = System.currentTimeMillis();
            c();
            return true;
        }
        return false;
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        CustomUIJZPlayer.touchListener = touchListener;
    }
}
