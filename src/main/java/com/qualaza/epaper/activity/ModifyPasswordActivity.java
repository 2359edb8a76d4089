/*
 * Runs the password change as numbered fragment steps in a single container, with step 0 being
 * FragmentModifyPasswordOne. showFragment hides the current step and shows or adds the target by
 * tag. It slides left when moving to a higher index and right otherwise, and records the step in
 * fragmentHistory under its index. goBack moves to the previous index, or closes the activity at
 * step 0. The current index and tag, plus the history tags, are saved with the instance state;
 * restoreSteps matches them by tag to the fragments the fragment manager restored.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.fragment.FragmentModifyPasswordOne;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView backButton;
    private View nightLayout;

    private FragmentManager fragmentManager;

    /**
     * -1 before any step is shown, so step 0 slides in from the left.
     */
    private int currentIndex = -1;
    /**
     * Maps a step index to its fragment. Entries are cast to BaseFragment, whose name serves as
     * the fragment's tag.
     */
    private HashMap<Integer, Fragment> fragmentHistory = new HashMap<Integer, Fragment>();
    private String currentTag;

    private static final String STATE_CURRENT_INDEX = "currentIndex";
    private static final String STATE_CURRENT_TAG = "currentTag";
    private static final String STATE_HISTORY_INDEXES = "historyIndexes";
    private static final String STATE_HISTORY_TAGS = "historyTags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        // A fresh start shows step 0. After recreation the fragment manager restores the fragments
        // itself, so only the bookkeeping is rebuilt.
        if (savedInstanceState == null) {
            showFragment(new FragmentModifyPasswordOne(),"FragmentModifyPasswordOne", 0);
        } else {
            restoreSteps(savedInstanceState);
        }
        initViews();
        initTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_INDEX, currentIndex);
        outState.putString(STATE_CURRENT_TAG, currentTag);
        // Indexes and tags come from one pass over the map, so the two lists stay parallel. For
        // example, steps 0 and 1 save as [0, 1] and their two fragment names in the same order.
        ArrayList<Integer> indexes = new ArrayList<Integer>(fragmentHistory.keySet());
        ArrayList<String> tags = new ArrayList<String>();
        for (Integer i : indexes) {
            tags.add(((BaseFragment) fragmentHistory.get(i)).getFragmentName());
        }
        outState.putIntegerArrayList(STATE_HISTORY_INDEXES, indexes);
        outState.putStringArrayList(STATE_HISTORY_TAGS, tags);
    }

    private void restoreSteps(Bundle state) {
        fragmentManager = getSupportFragmentManager();
        currentIndex = state.getInt(STATE_CURRENT_INDEX, -1);
        currentTag = state.getString(STATE_CURRENT_TAG);
        ArrayList<Integer> indexes = state.getIntegerArrayList(STATE_HISTORY_INDEXES);
        ArrayList<String> tags = state.getStringArrayList(STATE_HISTORY_TAGS);
        // Without both lists, history stays empty.
        if (indexes == null || tags == null) {
            return;
        }
        // Pairs are read up to the shorter list. A tag with no restored fragment is skipped, so
        // its index gets no history entry.
        for (int i = 0; i < indexes.size() && i < tags.size(); i++) {
            Fragment restored = fragmentManager.findFragmentByTag(tags.get(i));
            if (restored != null) {
                fragmentHistory.put(indexes.get(i), restored);
            }
        }
    }

    private void initViews(){
        nightLayout = findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(app.getNightStyleColor());

        backButton = (ImageView)findViewById(R.id.top_nav_btn_left);
        titleView = (TextView)findViewById(R.id.top_nav_title);
        backButton.setOnClickListener(this);
    }

    private void initTitle(){
        titleView.setText(getResources().getString(R.string.transaction_modify_password));
    }

    /**
     * Callers pass the fragment's own name as the tag, so goBack and restoreSteps can find it
     * again.
     */
    public void showFragment(Fragment fragment, String tag, int index) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // The transaction is built before currentIndex is updated, so the slide direction compares
        // the new index with the old one.
        FragmentTransaction transaction = beginAnimatedTransaction(index);

        if (currentTag != null && currentTag != tag) {
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
            if (currentFragment != null) {
                currentFragment.onPause();
                transaction.hide(currentFragment);
            }
        }

        // If a fragment with this tag already exists, it is reused and the passed instance is not
        // added; a hidden one is shown again.
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        if (existingFragment != null) {
            if (existingFragment.isAdded() && !existingFragment.isVisible()) {
                transaction.show(existingFragment);
                existingFragment.onResume();
            }
        } else {
            transaction.add(R.id.content_frame, fragment, tag);
        }

        transaction.commit();
        currentTag = tag;

        // A fragment not yet in history is stored under its index, replacing any earlier entry
        // there. goBack passes the stored instance, so going back leaves the history unchanged.
        if(!fragmentHistory.containsValue(fragment)){
            fragmentHistory.put(index, fragment);
        }
    }

    private FragmentTransaction beginAnimatedTransaction(int index){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // For example, moving from step 1 to step 2 slides left, while moving from 1 to 0, or to
        // the same index, slides right.
        if(index > currentIndex){
            transaction.setCustomAnimations(R.anim.slide_left_in,R.anim.slide_left_out);
        }else{
            transaction.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out);
        }
        currentIndex = index;

        return transaction;
    }

    private void goBack(){
        // At step 0 the back button closes the activity; at a higher step it returns to the
        // fragment stored for the previous index.
        if (currentIndex == 0) {
            finish();
        } else {
            int index = currentIndex - 1;
            if (index >= 0) {
                showFragment(fragmentHistory.get(index), ((BaseFragment)fragmentHistory.get(index)).getFragmentName(), index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_nav_btn_left:
                goBack();
                break;
            default:
                break;
        }
    }
}
