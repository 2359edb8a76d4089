/*
 * Runs a step-by-step bank card flow inside one container. The first step is the unbinding flow
 * when the logged-in user already has a card bound, and the binding flow otherwise. showFragment
 * hides the current fragment and adds or reveals the next one, recording each fragment under its
 * step index. goBack then returns to the step at index minus one. currentIndex picks the slide
 * direction, and currentTag tracks which fragment is on screen.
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
import com.qualaza.epaper.fragment.BindBankCardOneFragment;
import com.qualaza.epaper.fragment.RemoveBindCardOneFragment;
import com.qualaza.epaper.object.PaymentInfo;

import java.util.HashMap;
import java.util.List;

public class BankCardManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the login user; it picks both the first step and the title text.
     */
    private boolean isMyCardMode;


    private List<PaymentInfo> paymentInfos;

    private String cardType;

    /**
     * Step index on screen; it starts at -1 so the first step at index 0 counts as a forward move.
     */
    private int currentIndex = -1;
    /**
     * Lets goBack reach the previous step by index; a fragment already stored under any index is
     * not stored again.
     */
    private HashMap<Integer, Fragment> fragmentsByIndex = new HashMap<>();
    /**
     * Tag of the fragment on screen, used to find and hide it when a different tag is shown.
     */
    private String currentTag;


    private FragmentManager fragmentManager;
    private View nightLayout;

    private ImageView backButton;

    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_manage);

        isMyCardMode = app.getLoginUser().isCardBound();

        // initViews must run first because it looks up titleView, which initTitle writes to.
        initViews();
        initTitle();
    }


    private void initViews() {
        if (isMyCardMode) {
            showFragment(new RemoveBindCardOneFragment(), "RemoveBindCardOneFragment", 0);
        } else {
            showFragment(new BindBankCardOneFragment(), "BindBankCardOneFragment", 0);
        }

        nightLayout = findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(app.getNightStyleColor());

        backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
        titleView = (TextView) findViewById(R.id.top_nav_title);

        backButton.setOnClickListener(this);
    }

    private void initTitle() {
        if (isMyCardMode) {
            titleView.setText(getResources().getString(R.string.my_bank_card));
        } else {
            titleView.setText(getResources().getString(R.string.bind_bank_card));
        }
    }


    /**
     * If a fragment with this tag already exists, that instance is revealed and f is not added;
     * otherwise f is added to content_frame under the tag.
     */
    public void showFragment(Fragment f, String tag, int index) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // createTransaction overwrites currentIndex, so it has to run before currentIndex is used
        // anywhere else here.
        FragmentTransaction transaction = createTransaction(index);

        /** 将现有的fragment隐藏，而不是移除 */
        if (currentTag != null && currentTag != tag) {
            Fragment currentF = fragmentManager.findFragmentByTag(currentTag);
            if (currentF != null) {
                currentF.onPause();
                transaction.hide(currentF);
            }
        }
        Fragment targetF = fragmentManager.findFragmentByTag(tag);
        if (targetF != null) {
            // Only an added but hidden fragment is shown again; an already visible one is left
            // untouched.
            if (targetF.isAdded() && !targetF.isVisible()) {
                transaction.show(targetF);
                targetF.onResume();
            }
        } else {
            transaction.add(R.id.content_frame, f, tag);
        }
        transaction.commit();
        currentTag = tag;

        // On a backward move f is the stored fragment itself, so the map stays the same; going
        // from step 2 back to 1 re-shows fragmentsByIndex.get(1).
        if (!fragmentsByIndex.containsValue(f)) {
            fragmentsByIndex.put(index, f);
        }
    }

    private FragmentTransaction createTransaction(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Moving from -1 to 0 or from 1 to 2 slides left; going from 2 back to 1 slides right.
        if (index > currentIndex) {
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        currentIndex = index;
        return ft;
    }

    private void goBack() {
        // Step 0 has no earlier step, so back closes the screen.
        if (currentIndex == 0) {
            finish();
        } else {
            // The success tip and the second unbinding step end the flow: back closes the screen
            // instead of returning to an earlier step.
            if (((BaseFragment) fragmentsByIndex.get(currentIndex)).getFragmentName().equals("FragmentUserSuccessTip")) {
                finish();
                return;
            }
            if (((BaseFragment) fragmentsByIndex.get(currentIndex)).getFragmentName().equals("RemoveBindCardTwoFragment")) {
                finish();
                return;
            }
            // Indexes are consecutive, so the previous step is always one below the current one.
            int index = currentIndex - 1;
            if (index >= 0) {
                showFragment(fragmentsByIndex.get(index),
                        ((BaseFragment) fragmentsByIndex.get(index)).getFragmentName(), index);
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_nav_btn_left:
                goBack();
                break;
        }
    }
}
