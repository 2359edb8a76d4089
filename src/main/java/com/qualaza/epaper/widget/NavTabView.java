/*
 * Shows one navigation tab: a title with an icon above it, whose text colour and icon switch
 * between unchecked and checked looks. setState applies a look from the stored title, size,
 * colours and drawable ids. The setters for those values, except setTitle, therefore take effect
 * only at the next setState. Moving to the checked state first notifies the OnCheckedListener. A
 * click checks the tab only when a listener is set and the tab isn't already checked; badge
 * support comes from the BGABadgeTextView base.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.qualaza.epaper.R;

public class NavTabView extends BGABadgeTextView implements View.OnClickListener {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;

    /**
     * Last value passed to setState or setStateAnimated. Any non-negative int is stored, but only
     * 0 and 1 change the look.
     */
    private int state;
    /**
     * Index assigned by the owner. It is passed to the listener, and NavTabIndicator uses it to
     * tell tabs apart.
     */
    private int position;
    private int titleUncheckColor = 0x8e8e8e;
    private int titleCheckedColor = 0x19bf80;
    /**
     * Drawable resource ids, resolved again on every state change.
     */
    private int checkedDrawable = R.drawable.nav_home_day_hover;
    private int uncheckDrawable = R.drawable.nav_home_day;
    private String title = "首页";
    /**
     * Passed to setTextSize, which reads it in sp.
     */
    private int txSize = 15;
    private OnCheckedListener checkedListener;

    public NavTabView(Context context) {
        this(context, null);
    }

    public NavTabView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Runs before any listener can be set, so the first look is applied silently with the
        // default title, colours and icons.
        setState(STATE_UNCHECKED);
        setOnClickListener(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Negative states are ignored and leave the previous look in place.
        if (state < 0) {
            return;
        }
        this.state = state;
        switch (state){
            case STATE_UNCHECKED:
                setTextSize(txSize);
                setTextColor(titleUncheckColor);
                setText(title);
                Drawable uncheckDr = ContextCompat.getDrawable(getContext(), uncheckDrawable);
                // Bounds must be set before setCompoundDrawables; here they use the drawable's
                // minimum size.
                uncheckDr.setBounds(0,0, uncheckDr.getMinimumWidth(),uncheckDr.getMinimumHeight());
                setCompoundDrawables(null, uncheckDr, null, null);
                // Negative padding pulls the title 15 px up into the icon's space.
                setCompoundDrawablePadding(-15);
                break;
            case STATE_CHECKED:
                // The listener runs before the look changes. When it is called, getState already
                // returns STATE_CHECKED, but the old colours and icon still show.
                if (checkedListener != null) {
                    checkedListener.onChecked(this, position);
                }
                setTextSize(txSize);
                setTextColor(titleCheckedColor);
                setText(title);
                Drawable checkDr = ContextCompat.getDrawable(getContext(), checkedDrawable);
                checkDr.setBounds(0,0, checkDr.getMinimumWidth(),checkDr.getMinimumHeight());
                setCompoundDrawables(null, checkDr, null, null);
                setCompoundDrawablePadding(-15);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the same looks as setState, but the checked listener fires only when isAnim is true.
     * Passing false checks the tab without notifying anyone.
     */
    public void setStateAnimated(int state, boolean isAnim) {
        if (state < 0) {
            return;
        }
        this.state = state;
        switch (state){
            case STATE_UNCHECKED:
                setTextSize(txSize);
                setTextColor(titleUncheckColor);
                setText(title);
                Drawable uncheckDr = ContextCompat.getDrawable(getContext(), uncheckDrawable);
                uncheckDr.setBounds(0,0, uncheckDr.getMinimumWidth(),uncheckDr.getMinimumHeight());
                setCompoundDrawables(null, uncheckDr, null, null);
                setCompoundDrawablePadding(-15);
                break;
            case STATE_CHECKED:
                if (isAnim && checkedListener != null) {
                    checkedListener.onChecked(this, position);
                }
                setTextSize(txSize);
                setTextColor(titleCheckedColor);
                setText(title);
                Drawable checkDr = ContextCompat.getDrawable(getContext(), checkedDrawable);
                checkDr.setBounds(0,0, checkDr.getMinimumWidth(),checkDr.getMinimumHeight());
                setCompoundDrawables(null, checkDr, null, null);
                setCompoundDrawablePadding(-15);
                break;
            default:
                break;
        }
    }

    /**
     * Only stored; the text size changes at the next setState.
     */
    public void setTxSize(int size){
        txSize = size;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the other setters, this shows the new title at once, in the current colour and size.
     */
    public void setTitle(String title) {
        this.title = title;
        setText(title);
    }

    public int getTitleUncheckColor() {
        return titleUncheckColor;
    }

    public void setTitleUncheckColor(int titleUncheckColor) {
        this.titleUncheckColor = titleUncheckColor;
    }

    public int getTitleCheckedColor() {
        return titleCheckedColor;
    }

    public void setTitleCheckedColor(int titleCheckedColor) {
        this.titleCheckedColor = titleCheckedColor;
    }

    public int getCheckedDrawable() {
        return checkedDrawable;
    }

    public void setCheckedDrawable(int checkedDrawable) {
        this.checkedDrawable = checkedDrawable;
    }

    public int getUnCheckDrawable() {
        return uncheckDrawable;
    }

    public void setUnCheckDrawable(int uncheckDrawable) {
        this.uncheckDrawable = uncheckDrawable;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCheckedListener(OnCheckedListener listener){
        checkedListener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks do nothing, so a tab built without one cannot be checked by
        // touch. A tab that is already checked ignores clicks and does not fire again.
        if (checkedListener == null){
            return;
        }
        if (this.state == STATE_CHECKED) {
            return;
        }
        setState(STATE_CHECKED);

    }

    public interface OnCheckedListener {
        void onChecked(NavTabView navTabView, int checkedPos);
    }

}
