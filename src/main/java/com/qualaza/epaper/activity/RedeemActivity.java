/*
 * Runs a stepped fund redemption flow for the Fund passed in the intent, with FragmentRedeemOne
 * added as step 0 when the activity is created. showFragment hides the current fragment, then
 * shows or adds the target and records it by step number. createStepTransaction chooses the slide
 * direction by comparing the new step with currentStep, which it then updates. goBack steps back
 * one fragment, and finishes on step 0 or when the current fragment is named FragmentRedeemTwo. On
 * step 1 a top-right button opens a details page whose link carries the fund's company, encrypted.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.fragment.FragmentRedeemOne;
import com.qualaza.epaper.object.Fund;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.CryptoUtil;

/**
 * 赎回
 */
public class RedeemActivity extends BaseActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private View nightOverlay;
	/**
	 * Starts at -1, so the first step 0 counts as forward and slides in from the left.
	 */
	private int currentStep = -1;
	/**
	 * Maps a step number to its fragment; goBack reads it to find the current and the previous
	 * step.
	 */
	private HashMap<Integer, Fragment> fragmentsByStep = new HashMap<Integer, Fragment>();
	private String currentTag;
	private ImageView backButton;
	private TextView titleView;
	private TextView registerButton;
	private Fund fund;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem);
		Intent intent = getIntent();
		if (intent != null) {
			fund = (Fund) intent.getSerializableExtra("fund");
		}
		initViews();
		showDefaultTitle();
	}

	private void initViews() {
		FragmentRedeemOne fragment = new FragmentRedeemOne();
		Bundle toSendData = new Bundle();
		// fund is null here when the intent had no "fund" extra, and it is passed on as is.
		toSendData.putSerializable("fund", fund);
		fragment.setArguments(toSendData);
		showFragment(fragment, "FragmentRedeemOne", 0);
		nightOverlay = findViewById(R.id.nightLayout);
		nightOverlay.getBackground().setAlpha(app.getNightStyleColor());
		backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
		titleView = (TextView) findViewById(R.id.top_nav_title);
		registerButton = (TextView) findViewById(R.id.regBt);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	private void showDefaultTitle() {
		titleView.setText("赎回");
		registerButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 依赖于fragment的状态改变顶部显示
	 */
	public void updateTitle(int step) {
		// Any step other than 0 or 1 leaves the top bar unchanged.
		switch (step) {
			case 0:
				titleView.setText("赎回");
				registerButton.setVisibility(View.INVISIBLE);
				break;
			case 1:
				titleView.setText("赎回结果");
				registerButton.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * fragment切换显示
	 */
	public void showFragment(Fragment fragment, String fragmentTag, int step) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = createStepTransaction(step);
		// When the tag changes, the outgoing fragment's onPause is called directly and the
		// fragment is hidden in the same transaction.
		if (currentTag != null && currentTag != fragmentTag) {
			final Fragment currentFragment = fragmentManager
					.findFragmentByTag(currentTag);
			if (currentFragment != null) {
				currentFragment.onPause();
				transaction.hide(currentFragment);
			}
		}
		final Fragment fm = fragmentManager.findFragmentByTag(fragmentTag);
		// A fragment already under this tag is shown again, and the passed instance is not added.
		// Only an unknown tag adds the passed fragment to content_frame.
		if (fm != null) {
			if (fm.isAdded()) {
				if (!fm.isVisible()) {
					transaction.show(fm);
					fm.onResume();
				}
			}
		} else {
			transaction.add(R.id.content_frame, fragment, fragmentTag);
		}
		transaction.commit();
		currentTag = fragmentTag;
		// A fragment instance already stored under any step is not stored again.
		if (!fragmentsByStep.containsValue(fragment)) {
			fragmentsByStep.put(step, fragment);
		}
	}

	private FragmentTransaction createStepTransaction(int step) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A higher step slides left; the same or a lower step slides right. currentStep changes
		// here, before the caller commits.
		if (step > currentStep) {
			transaction.setCustomAnimations(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else {
			transaction.setCustomAnimations(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		currentStep = step;
		return transaction;
	}
	
	private void goBack(){//fragmentTwo处理
		if (currentStep == 0) {
			finish();
		} else {
			// Each step must have a stored entry that is a BaseFragment, because its name decides
			// what back does.
			BaseFragment base=(BaseFragment)fragmentsByStep.get(currentStep);
			String fragmentTwo = base.getFragmentName();
			if(fragmentTwo.equals("FragmentRedeemTwo")){//第二个fragment的back处理
				finish();
			}else{
				// Going back shows the stored fragment under its own name as the tag, then sets
				// the title for that step.
				int step = currentStep - 1;
				if (step >= 0) {
					BaseFragment baseFragment=(BaseFragment)fragmentsByStep.get(step);
					final String pageName = baseFragment.getFragmentName();
					Fragment fm = fragmentsByStep.get(step);
					showFragment(fm, pageName, step);
					updateTitle(step);
				}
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
			case R.id.regBt://查看赎回详情
				Intent intent = new Intent(RedeemActivity.this, WebLinkFund.class);
				JSONObject userauth = new JSONObject();
				try {
					// The fund's company goes into a JSON object as fundCode, which is encrypted
					// and URL-encoded as the data query parameter. Any exception is printed and
					// nothing opens.
					userauth.put("fundCode", fund.getCompany());
					intent.putExtra("link", "https://m.epaper.example/yingmi/"
							+ "tradeInfo?data="+ URLEncoder.encode(CryptoUtil.encrypt(userauth.toString(), this), "utf-8"));
					intent.putExtra("title", "持有详情");
					intent.putExtra("share_gone", true);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}
}
