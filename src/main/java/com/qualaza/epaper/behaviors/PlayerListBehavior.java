/*
 * Slides a player panel up and back down by translating it during vertical nested scrolls. It
 * stops once the panel has risen by the height of its audio section, or by the video player's
 * height when there is no audio section. layoutDependsOn only finds and remembers those two
 * sub-views, so it must run before onNestedPreScroll can apply any limit. The collapsed flag
 * carries state from one pre-scroll to the next and decides whether the scroll is consumed.
 */
package com.qualaza.epaper.behaviors;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.CustomUIJZPlayer;

import unnamed.DensityUtil;
import android.support.annotation.NonNull;

public class PlayerListBehavior extends CoordinatorLayout.Behavior<View> {

    private int minHeight;
    private int scrollOffset;
    private View childView;
    private Context context;
    private CustomUIJZPlayer videoPlayer;
    private ConstraintLayout audioLayout;
    private boolean collapsed;
    public PlayerListBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        minHeight = DensityUtil.dp2px(context, 48);
        this.context = context;
    }
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // CoordinatorLayout calls this for each sibling. Here it only caches the child's sub-views
        // and keeps the default result, so the panel depends on no view.
        audioLayout = child.findViewById(R.id.audioLayout);
        videoPlayer = child.findViewById(R.id.kingv_video_player);
        childView = child;
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only a purely vertical scroll is claimed; any other axes value is refused.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // dy is positive as content scrolls up, so the panel rises by dy: translationY 0 and dy 30
        // give -30. Anything above 0 is clamped to fully shown.
        float scrollY = child.getTranslationY() - dy;
        if (scrollY > 0) {
            scrollY = 0;
            collapsed = false;
            if (videoPlayer != null) {
            }
        }
        // With a 200px audio section, a value below -200 is held at -200 and the panel is marked
        // collapsed. The flag is cleared only when a pre-scroll would move the panel past fully
        // shown.
        if (audioLayout != null) {
            if(scrollY < -audioLayout.getHeight()){
                scrollY = -audioLayout.getHeight();
                collapsed = true;
            }
        }else{
            if (videoPlayer != null) {
                if (scrollY < -videoPlayer.getHeight()) {
                    scrollY = -videoPlayer.getHeight();
                    collapsed = true;
                }
            }
        }
        // While the panel is part way and not collapsed, all of dy is reported consumed so the
        // scrolling view stays put. When the panel is at rest or collapsed, the view takes the
        // scroll.
        if(!collapsed&&scrollY!=0){
            consumed[1] = dy;
        }
        child.setTranslationY(scrollY);
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
