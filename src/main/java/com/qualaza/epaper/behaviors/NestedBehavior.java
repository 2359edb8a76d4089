/*
 * Positions a NestedScrollView in a CoordinatorLayout directly under a LinearLayout sibling, and
 * re-places it each time that sibling moves so the scroll view follows the header's translationY.
 */
package com.qualaza.epaper.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class NestedBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    public NestedBehavior() {
        super();
    }

    public NestedBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, NestedScrollView child, View dependency) {
        return dependency instanceof LinearLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, NestedScrollView child, View dependency) {
        // This is the header's bottom edge on screen, clamped to 0..height. Height 300 with
        // translationY -120 gives 180, and a header moved downward still leaves the child at 300.
        float trueY = dependency.getHeight() + dependency.getTranslationY();
        if (trueY < 0) {
            trueY = 0;
        }
        if (trueY >= dependency.getHeight()) {
            trueY = dependency.getHeight();
        }
        Log.d("mytag", "------dependency.getHeight()==" + dependency.getHeight() + "----dependency.getTranslationY()==" +
                dependency.getTranslationY() + "---child.height--==" + child.getHeight());
        child.setY(trueY);
        return true;
    }

}
