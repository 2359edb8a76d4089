/*
 * Runs a five-step fund account-opening wizard inside one activity by swapping step fragments in a
 * single container. Each step calls back through the listener: onApplyResult asks for a position,
 * gets the fragment already stored in fragmentMap or builds a new one wired to this activity, and
 * hands it to showFragment. showFragment hides the tagged current fragment, shows or adds the
 * target, records position, tag and map entry, and updates the step image. Steps push field values
 * into the shared accountParams through onApplyFailure, back navigation walks to the previous
 * position, and login is checked on every resume.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.fragment.FragmentFundAccountFive;
import com.qualaza.epaper.fragment.FragmentFundAccountFour;
import com.qualaza.epaper.fragment.FragmentFundAccountOne;
import com.qualaza.epaper.fragment.FragmentFundAccountThree;
import com.qualaza.epaper.fragment.FragmentFundAccountTwo;
import com.qualaza.epaper.listener.FundAccountApplyListener;

import java.util.HashMap;

/**
 * 基金开户界面
 */
public class FundApplyAccount extends BaseActivity implements FundAccountApplyListener {

	/** 当前位置下标 */
	private int currentPosition = -1;
	/** 当前碎片标签 */
	private String currentTag;

	/**
	 * Obtained on the first showFragment call and reused by every later transaction.
	 */
	protected FragmentManager fragmentManager;
	/** 记录每份碎片位置,切换碎片时,不需要每次都创建新的碎片对象 */
	private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
	/** 用于保存开户各步骤提交的字段值 */
	public HashMap<String, String> accountParams = new HashMap<String, String>();
	/**
	 * Step at position 0; built and given this activity as listener in onCreate only when there is
	 * no saved state, and reused by onApplyResult for position 0.
	 */
	private FragmentFundAccountOne fragmentOne = null;

	/**
	 * Step image, refreshed by updateStepIndicator at the end of each showFragment call.
	 */
	private ImageView stepIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fund_apply_account);
		// Disables dragging back on the inherited swipe layout, so the back key and the top-bar
		// button, both routed to goBack, are the ways out of a step.
		swipeBackLayout.setCanDragBack(false);
		initViews();
		// Only a fresh start shows step 0; after re-creation the FragmentManager restores the
		// fragments it held, while currentPosition and currentTag keep their initial -1 and null.
		if (savedInstanceState == null) {
			if (fragmentOne == null) {
				fragmentOne = new FragmentFundAccountOne();
				fragmentOne.setApplyListener(this);
			}
			showFragment(fragmentOne, "FragmentFundAccountOne", 0);
		}
	}

	/** 检测登陆状态 */
	private void checkLogin() {
		// Because this runs from onResume, returning from the login screen without logging in
		// starts the login screen again.
		if (!app.isLoggedIn()) {
			Intent intent = new Intent(this, LoginManage.class);
			startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// Only forwards to the superclass; position, tag and accountParams are not written to the
		// bundle.
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLogin();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		// 设置标题
		setTopBar(R.string.top_bar_title_fundaccountapply, false, -1, -1, -1,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The top-bar back button takes the same step-by-step path as the back
						// key.
						FundApplyAccount.this.goBack();
					}
				}, null);
		stepIndicator = (ImageView) findViewById(R.id.step_indicator);
	}

	/**
	 * <p>
	 * 显示碎片页面。
	 * 
	 * <pre>
	 * 该方法只用于替换主页面中的内容显示。
	 * 先通过{@link FragmentTransaction#hide(Fragment)}方法隐藏当前页面；
	 * 若目标页面已打开过，则通过{@link FragmentTransaction#show(Fragment)}方法将其显示，
	 * 否则通过{@link FragmentTransaction#add(int, Fragment, String)}方法将其加入FragmentManager管理并显示。
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param src
	 *            目标碎片页面
	 * @param tag
	 *            目标碎片页面所对应的标签
	 * @param position
	 *            目标碎片页面的位置
	 */
	public void showFragment(Fragment src, String tag, int position) {
		// 若当前还未获取碎片管理器
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		// 每次切换都需要创建一个新的FragmentTransaction对象
		FragmentTransaction transaction = createTransaction(position);

		// On the first call there is no current tag, so nothing is hidden and the target is only
		// added.
		if (currentTag != null) {
			// 若当前不再同一个页面才进行页面的隐藏与显示
			if (currentTag != tag) {
				// 获取要隐藏的页面
				Fragment hideFragment = fragmentManager.findFragmentByTag(currentTag);
				// 若之前打开过页面
				if (hideFragment != null) {
					// onPause is called by hand because hiding a fragment does not run its
					// lifecycle callbacks.
					hideFragment.onPause();
					// 隐藏之前打开的页面
					transaction.hide(hideFragment);
				}

			}
		}

		// 获取要展示的页面
		Fragment showFragment = fragmentManager.findFragmentByTag(tag);
		// 若以前就打开过
		if (showFragment != null) {
			// 若该页面不是显示状态，即需要显示该页面
			if (showFragment.isAdded() && !showFragment.isVisible()) {
				// 显示之前打开的页面
				transaction.show(showFragment);
				// Paired with the manual onPause on the fragment being hidden.
				showFragment.onResume();
			}
		} else {
			// 将没有打开过的页面加入碎片事务管理中，并进行显示
			transaction.add(R.id.fm_layout_fund_apply_account, src, tag);
		}

		// commit only schedules the transaction; tag and map are updated right away so the next
		// switch compares against this target.
		transaction.commit();
		currentTag = tag;
		// Records the fragment under its position the first time that object is shown, so goBack
		// and onApplyResult can reuse it; an object already in the map is not stored again.
		if (!fragmentMap.containsValue(src)) {
			fragmentMap.put(position, src);
		}

		updateStepIndicator(position);
	}

	private void updateStepIndicator(int position) {
		int resId = 0;
		// Positions 3 and 4 share the fourth image, so five steps map onto four indicator stages;
		// any other position leaves resId at 0.
		switch (position) {
		case 0:
			resId = R.drawable.fund_account_step1;
			break;
		case 1:
			resId = R.drawable.fund_account_step2;
			break;
		case 2:
			resId = R.drawable.fund_account_step3;
			break;
		case 3:
		case 4:
			resId = R.drawable.fund_account_step4;
			break;
		default:
			break;
		}
		stepIndicator.setImageResource(resId);
	}

	/** 根据页面切换修改过渡动画 */
	private FragmentTransaction createTransaction(int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 向后切换,产生向左滑动的效果
		if (position > currentPosition) {
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			// 向前切换,产生向右滑动的效果
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// Updated before the commit, so goBack reads the new step at once.
		currentPosition = position;
		return transaction;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// Step 0, or no recorded step after re-creation, closes the activity. Otherwise the
		// previous position must already be in fragmentMap and hold a BaseFragment.
		if (currentPosition <= 0) {
			finish();
		} else {
			// 获取上一个页面的下标
			int prevPosition = currentPosition - 1;
			if (prevPosition >= 0) {
				// The fragment's own name is used as the tag, so it must equal the tag the step
				// was first shown with, or showFragment adds a second copy instead of showing the
				// stored one.
				showFragment(fragmentMap.get(prevPosition),
						((BaseFragment) fragmentMap.get(prevPosition)).getFragmentName(), prevPosition);
			}
		}
	}

	@Override
	public void onApplyFailure(String key, String value) {
		// Stores one field value from a step, overwriting any earlier value under the same key.
		accountParams.put(key, value);
	}

	@Override
	public void onApplyResult(String tag, int position) {
		Fragment fragment = null;
		// A position already in fragmentMap reuses that object; otherwise 0 falls back to
		// fragmentOne and 1 to 4 each build a new step fragment listening to this activity, while
		// any other position leaves fragment null.
		if (fragmentMap.get(position) == null) {
			switch (position) {
			case 0:
				fragment = fragmentOne;
				if (((FragmentFundAccountOne) fragment).getApplyListener() == null) {
					((FragmentFundAccountOne) fragment).setApplyListener(this);
				}
				break;
			case 1:
				fragment = new FragmentFundAccountTwo();
				if (((FragmentFundAccountTwo) fragment).getApplyListener() == null) {
					((FragmentFundAccountTwo) fragment).setApplyListener(this);
				}
				break;
			case 2:
				fragment = new FragmentFundAccountThree();
				if (((FragmentFundAccountThree) fragment).getApplyListener() == null) {
					((FragmentFundAccountThree) fragment).setApplyListener(this);
				}
				break;
			case 3:
				fragment = new FragmentFundAccountFour();
				if (((FragmentFundAccountFour) fragment).getApplyListener() == null) {
					((FragmentFundAccountFour) fragment).setApplyListener(this);
				}
				break;
			case 4:
				fragment = new FragmentFundAccountFive();
				if (((FragmentFundAccountFive) fragment).getApplyListener() == null) {
					((FragmentFundAccountFive) fragment).setApplyListener(this);
				}
				break;

			default:
				break;
			}
		} else {
			fragment = fragmentMap.get(position);
		}
		// The caller's tag becomes this step's key in the FragmentManager for later hide and show
		// lookups.
		showFragment(fragment, tag, position);
	}

	@Override
	protected void onDestroy() {
		Log.i("MyTag", "destory执行了");
		super.onDestroy();
	}

}
