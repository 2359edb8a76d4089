/*
 * Lets the user set a gesture unlock pattern by drawing it twice on a GestureLockView placed in
 * gesture_container. The first valid drawing is stored in firstCode and shown on the
 * LockIndicator, and the next valid drawing is compared with it. A match opens
 * FragmentUserSuccessTip through GestureEditActivity.showFragment with the code in its arguments.
 * The reset text returns the screen to the first-drawing state.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.GestureEditActivity;
import com.qualaza.epaper.widget.LockIndicator;

import unnamed.GestureLockCallbacks;
import unnamed.GestureLockView;

public class FragmentGestureEdit extends BaseFragment implements View.OnClickListener {

    private GestureEditActivity gestureActivity;
    private View rootView;

    private FrameLayout gestureContainer;
    private LockIndicator lockIndicator;
    private TextView resetTextView;
    private TextView tipTextView;
    private TextView headerTextView;
    private ImageView iconView;

    private GestureLockView gestureLockView;
    private String currentPath = null;
    private boolean isFirstDrawing = true;
    private String firstCode = null;
    private String confirmedCode = null;

    public static final String TAG = "FragmentGestureEdit";
    public static final int STEP_CODE = 0;
    public static final String PHONE_NUMBER_KEY = "PARAM_PHONE_NUMBER";
    public static final String INTENT_CODE_KEY = "PARAM_INTENT_CODE";
    public static final String IS_FIRST_ADVICE_KEY = "PARAM_IS_FIRST_ADVICE";
    private String savedCode;
    private int pendingStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be GestureEditActivity: this cast and the later showFragment call depend
        // on it.
        gestureActivity = (GestureEditActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and the GestureLockView built anew on every call, and the
        // indicator starts empty each time.
        rootView = inflater.inflate(R.layout.fg_layout_gesture_edit, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        resetTextView = (TextView) rootView.findViewById(R.id.text_reset);
        resetTextView.setClickable(false);
        resetTextView.setOnClickListener(this);
        lockIndicator = (LockIndicator) rootView.findViewById(R.id.lock_indicator);
        tipTextView = (TextView) rootView.findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) rootView.findViewById(R.id.gesture_container);
        gestureLockView = new GestureLockView(gestureActivity, false, "", new GestureLockCallbacks.Callback() {

            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onGestureInput(String code) {
                // Codes under four characters are rejected before any state changes, so
                // isFirstDrawing stays as it was.
                if (!isCodeValid(code)) {
                    tipTextView.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
                    gestureLockView.clearAfter(0);
                    return;
                }

                // After the first valid drawing, isFirstDrawing is set false at the end of this
                // method, so every later drawing is compared with firstCode. A mismatch keeps that
                // state, so the user retries against the same first pattern until it matches or
                // reset is pressed.
                if (isFirstDrawing) {
                    firstCode = code;
                    setIndicatorPath(firstCode);
                    gestureLockView.clearAfter(0);
                    resetTextView.setClickable(true);
                    resetTextView.setText(getString(R.string.reset_gesture_code));
                } else if (code.equals(firstCode)) {
                    gestureLockView.clearAfter(0);
                    //这里返回成功
                    Bundle bundle = new Bundle();
                    bundle.putString("title","您已设置成功");
                    bundle.putString("inputCode",code);
                    FragmentUserSuccessTip fragmentUserSuccessTip = new FragmentUserSuccessTip();
                    fragmentUserSuccessTip.setArguments(bundle);
                    gestureActivity.showFragment(fragmentUserSuccessTip, "FragmentUserSuccessTip", 1);
                } else {
                    tipTextView.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
                    Animation animation = AnimationUtils.loadAnimation(gestureActivity, R.anim.shake);
                    tipTextView.startAnimation(animation);
                    // The mismatched pattern is cleared with a 1300 delay instead of the 0 used in
                    // the other branches, alongside the shake on the tip text.
                    gestureLockView.clearAfter(1300);
                }

                isFirstDrawing = false;
            }

            @Override
            public void onVerifyFailure() {

            }
        });
        gestureLockView.setParentView(gestureContainer);
        setIndicatorPath("");
    }

    private void setIndicatorPath(String path) {
        lockIndicator.setPath(path);
    }

    private boolean isCodeValid(String code) {
        // Null or empty codes fail; otherwise length decides, so a three-character code fails and
        // a four-character one passes.
        return !TextUtils.isEmpty(code) && code.length() >= 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_reset:
                // Reset only re-enters the first-drawing state and blanks the indicator. firstCode
                // keeps its old value until the next valid drawing overwrites it.
                isFirstDrawing = true;
                setIndicatorPath("");
                tipTextView.setText(getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
