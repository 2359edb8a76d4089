/*
 * Places a RecyclerView under a LinearLayout header plus a 48dp gap and moves it with the header's
 * translationY. It never goes higher than the header's height less its audio section's height, or
 * less its video player's height when there is no audio section.
 */
package com.qualaza.epaper.behaviors;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.CustomUIJZPlayer;

import unnamed.DensityUtil;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

    private int minHeight;
    private ConstraintLayout audioLayout;
    private CustomUIJZPlayer videoPlayer;
    public RecyclerViewBehavior() {
        super();
    }
    public RecyclerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        minHeight = DensityUtil.dp2px(context, 48);
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        // These run for every sibling checked, so the fields hold whatever the last checked view
        // contained.
        audioLayout = dependency.findViewById(R.id.audioLayout);
        videoPlayer = dependency.findViewById(R.id.kingv_video_player);
        return dependency instanceof LinearLayout;
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
        float trueY;
        int limit = 0;
        if (audioLayout != null) {
            limit = dependency.getHeight() - audioLayout.getHeight();
        }else {
            if(videoPlayer!=null){
                limit = dependency.getHeight() - videoPlayer.getHeight();
            }
        }
        // Header 600, gap 144px and translationY -300 give 444. With a 200px audio section the
        // limit is 400, so 444 stands, while translationY -400 gives 344, which is raised to 400.
        trueY = dependency.getHeight() + minHeight + dependency.getTranslationY();
        if (trueY < limit) {
            trueY = limit;
        }
        if (trueY >= dependency.getHeight() + minHeight) {
            trueY = dependency.getHeight() + minHeight;
        }
        child.setY(trueY);
        return true;
    }
}
