/*
 * Verification-code button: a tap with a valid phone number, or with no phone field attached,
 * notifies a listener, disables the button and starts a once-per-second countdown that ends by
 * re-enabling it. A java.util.Timer ticks on a background thread and posts every label and state
 * change through uiHandler, so the view itself is only touched on the handler's thread.
 * remainingSeconds is shared by the tick task and the handler. It goes back to 60 when a countdown
 * ends or when resetCountdown is called.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaza.epaper.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.LiveUrlBuilder;

public class CountdownView extends TextView {
    
    private Timer timer;
    private TimerTask timerTask;
    
    private EditText phoneInput;
    private OnCountdownClickListener clickListener;
    
    private int remainingSeconds = 60;
    
    /**
     * Bound to the looper of the thread that creates the view. Message 1 sets the label from
     * msg.obj, and message 2 ends a countdown.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setText(msg.obj.toString());
                break;
                
            case 2:
                setEnabled(true);
                setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                remainingSeconds = 60;
            }
            
        };
    };

    public CountdownView(Context context) {
        this(context, null);
    }
    
    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }
    
    public void setOnCountDownClickedListener(OnCountdownClickListener l) {
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            requestCode();
            break;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Runs on every finger lift. With a phone field attached, an empty number or one rejected by
     * LiveUrlBuilder.isPhoneNumber shows a toast and stops. Otherwise the listener call and the
     * countdown both happen only while the button is enabled, so taps during a countdown do
     * nothing.
     */
    private void requestCode() {
        if (phoneInput != null) {
            if (phoneInput.getText().toString().length() <= 0
                    || !LiveUrlBuilder.isPhoneNumber(phoneInput.getText().toString())) {
                Toast.makeText(getContext(), "请先输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isEnabled() && clickListener != null)
                clickListener.onCountdownClick();
            if (isEnabled())
                startCountdown();
        } else {
            if (isEnabled() && clickListener != null)
                clickListener.onCountdownClick();
            if (isEnabled())
                startCountdown();
        }
    }
    
    private void startCountdown() {
        setEnabled(false);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        
        // The timer is reused between countdowns; resetCountdown sets it to null because a
        // cancelled Timer cannot schedule again.
        if (timer == null)
            timer = new Timer();
        
        // Counting from 60 with no initial delay, the ticks show 60 down to 1 and leave the count
        // at 0. The next tick, 60 seconds in, restores the default label, re-enables the button
        // and cancels itself.
        timerTask = new TimerTask() {
            
            @Override
            public void run() {
                if (remainingSeconds == 0) {
                    uiHandler.obtainMessage(1, "获取验证码").sendToTarget();
                    uiHandler.sendEmptyMessage(2);
                    timerTask.cancel();
                } else {
                    uiHandler.obtainMessage(1, "重新获取(" + remainingSeconds + ")").sendToTarget();
                    remainingSeconds--;
                }
            }
        };
        
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }
    
    public void resetCountdown() {
        // Dropping queued label messages stops a tick already in flight from overwriting the
        // restored text.
        uiHandler.removeMessages(1);
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        setEnabled(true);
        setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        setText("获取验证码");
        remainingSeconds = 60;
    }

    public void setPhoneInput(EditText phoneInput) {
        this.phoneInput = phoneInput;
    }

    public interface OnCountdownClickListener {
        void onCountdownClick();
    }
}
