/*
 * Hosts gesture-password setup in one fragment container using position-based switching.
 * showFragment hides the tagged current fragment, shows or adds the target and records it in
 * fragmentMap, while beginTransaction picks the slide direction from the position change. onCreate
 * shows the gesture-edit fragment at position 0. The top-bar back button walks back through
 * recorded positions, closing the activity at position 0 or when the current fragment names itself
 * as the success tip.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.fragment.FragmentGestureEdit;

import java.util.HashMap;

/**
 * 手势密码设置界面
 */
public class GestureEditActivity extends AppCompatActivity implements View.OnClickListener {

	/** 应用对象，用于获取账户相关的内容 */
	private MyApplication app;

	/** 当前位置下标 */
	private int currentPosition = -1;
	/** 当前碎片标签 */
	private String currentTag;

	/**
	 * Obtained on the first showFragment call and reused afterwards.
	 */
	private FragmentManager fragmentManager;
	/** 记录每份碎片位置,切换碎片时,不需要每次都创建新的碎片对象 */
	private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

	/** 顶部标题 */
	private TextView titleText;

	/** 顶部返回按钮 */
	private ImageView leftButton;

	/** 夜间模式背景 */
	private View nightLayout;

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		app = MyApplication.getInstance();

		// Position 0 is the root: goBack closes the activity from here.
		showFragment(new FragmentGestureEdit(), "FragmentGestureEdit", 0);
		
		initViews();
		bindListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// 夜间模式
		nightLayout = findViewById(R.id.nightLayout);
		// setAlpha takes 0 to 255, so the overlay's opacity follows the application's night-style
		// value, and 0 leaves it transparent.
		nightLayout.getBackground().setAlpha(app.getNightStyleColor());

		titleText = (TextView) findViewById(R.id.top_nav_title);
		leftButton = (ImageView) findViewById(R.id.top_nav_btn_left);

		titleText.setText(getResources().getString(R.string.setup_gesture_code));
	}

	/**
	 * 绑定控件监听器
	 */
	private void bindListeners() {
		leftButton.setOnClickListener(this);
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
		FragmentTransaction transaction = beginTransaction(position);
		// On the first call there is no current tag, so nothing is hidden.
		if (currentTag != null) {
			// 若当前不再同一个页面才进行页面的隐藏与显示
			if (currentTag != tag) {
				// 获取要隐藏的页面
				Fragment hideFragment = fragmentManager.findFragmentByTag(currentTag);
				// 若之前打开过页面
				if (hideFragment != null) {
					// Called by hand because hiding does not run the fragment's lifecycle
					// callbacks.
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
			transaction.add(R.id.content_frame, src, tag);
		}

		// commit only schedules the transaction; tag and map are updated at once.
		transaction.commit();
		currentTag = tag;
		// Each fragment object is recorded under its position once, so goBack can find earlier
		// steps.
		if (!fragmentMap.containsValue(src)) {
			fragmentMap.put(position, src);
		}
	}

	/**
	 * 开启一个新的碎片事务，并根据页面切换及页面的切换方式确定过渡动画效果
	 * 
	 * @param position
	 *            页面位置
	 * @return 碎片事务
	 */
	private FragmentTransaction beginTransaction(int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 向后切换,产生向左滑动的效果
		if (position > currentPosition) {
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			// 向前切换,产生向右滑动的效果
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// Updated before commit so goBack reads the new position straight away.
		currentPosition = position;
		return transaction;
	}

	private void goBack() {
		// Other positions need a BaseFragment stored in fragmentMap at the current position.
		if (currentPosition == 0) {
			finish();
		} else {
			BaseFragment baseFragment = (BaseFragment) fragmentMap.get(currentPosition);
			// A success-tip fragment ends the flow instead of returning to an earlier step.
			if (baseFragment.getFragmentName().equals("FragmentUserSuccessTip")) {
				finish();
			} else {
				// 获取上一个页面的下标
				int prevPosition = currentPosition - 1;
				if (prevPosition >= 0) {
					// The fragment name is used as the tag, so it must match the tag the step was
					// first shown with, or a second copy is added.
					showFragment(fragmentMap.get(prevPosition),
							((BaseFragment) fragmentMap.get(prevPosition)).getFragmentName(), prevPosition);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_btn_left:
			goBack();
			break;
		default:
			break;
		}
	}
}
