/*
 * Lists the stored newspapers as pages in a ViewPager, one page per year-month, and lets the user
 * pull newer issues from the server. displayData reads the list from the database owned by
 * MyApplication and groups neighbouring entries with the same month into NewspaperEachMonthList
 * objects. It then builds the adapter and sets the month label. The refresh button starts an
 * asynchronous JSON request. Its body goes to saveNewspaperList, which stores the parsed
 * newspapers and calls displayData again, so the pages are rebuilt from the database rather than
 * from the response.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.NewspaperListAdapter;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.NewspaperEachMonthList;
import unnamed.HttpClient;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸列表类
 * 
 * <p>
 * 显示报纸的列表（按年月份组织）。
 * 可刷新以获取新的报纸。
 */
public class NewspaperList extends BaseFragmentActivity implements View.OnClickListener {
	// 控件
	private ImageButton backBt;
	private ImageButton refreshBt;
	/** 黑色透明遮罩层 */
	private LinearLayout nightLayout;
	private ViewPager mPager;
	private TextView yearMonth;
	
	/** 数据对象 */
	private List<Newspaper> newspaperList;
	/**
	 * One entry per run of consecutive same-month newspapers; the pager position is the index into
	 * this list, which onPageSelected relies on.
	 */
	private List<NewspaperEachMonthList> data;
	private NewspaperListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newspaper_list);

		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Dims the overlay according to the night-style alpha kept by the application object.
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		refreshBt = (ImageButton) findViewById(R.id.refreshBt);
		yearMonth = (TextView) findViewById(R.id.yearMonth);
		backBt.setOnClickListener(this);
		refreshBt.setOnClickListener(this);

		displayData();
	}

	/**
	 * 加载并显示数据
	 */
	private void displayData() {
		newspaperList = MyApplication.getInstance().getDBManager()
				.getNewspaperList();

		if (newspaperList != null) {
			data = new ArrayList<NewspaperEachMonthList>();

			int size = newspaperList.size();

			String prevMonth = "";
			String currentMonth = "";
			List<Newspaper> tempList = null;

			// Only neighbouring entries are merged. For months A, A, B: at i=0 prevMonth becomes A
			// and A is added; at i=1 A is added; at i=2 B differs, so the A group of two is
			// closed, prevMonth becomes B and B starts a new list. A month that reappears later
			// after another month gets a separate page.
			for (int i = 0; i < size; i++) {
				currentMonth = newspaperList.get(i).getYearAndMonth();

				if (i == 0) {
					prevMonth = currentMonth;
				}
				
				if (!prevMonth.equals(currentMonth)) {
					if (tempList != null && tempList.size() > 0) {
						NewspaperEachMonthList newspaperEachMonthList = new NewspaperEachMonthList();
						newspaperEachMonthList.setDataList(tempList);
						newspaperEachMonthList.setMonth(prevMonth);
						data.add(newspaperEachMonthList);
						
						prevMonth = currentMonth;
						tempList = new ArrayList<Newspaper>();
					} 
					else {
						tempList = new ArrayList<Newspaper>();
					}
				}

				if (tempList == null) {
					tempList = new ArrayList<Newspaper>();
				}
				
				tempList.add(newspaperList.get(i));
			}
			
			// Closes the last group, whose month is the last element's month held in currentMonth;
			// an empty list leaves tempList null, so no page is added and data stays empty.
			if (tempList != null && tempList.size() > 0) {
				NewspaperEachMonthList newspaperEachMonthList = new NewspaperEachMonthList();
				newspaperEachMonthList.setDataList(tempList);
				newspaperEachMonthList.setMonth(currentMonth);
				data.add(newspaperEachMonthList);
			}

			// A new adapter is built on every call, so after a refresh the pager shows the
			// regrouped data from scratch.
			mAdapter = new NewspaperListAdapter(getSupportFragmentManager(), data);
			mPager = (ViewPager)findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// The label is set only when at least one page exists.
			if (data.size() > 0) {
				yearMonth.setText(data.get(0).getMonth());
			}

		} else {
			showMsg("数据加载失败");
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Reads the data list current at the time of selection, which displayData replaces on
			// refresh.
			yearMonth.setText(data.get(position).getMonth());
		}
	}

	/**
	 * 从服务器获取报纸列表
	 */
	private void getNewspaperListFromServer() {
		String url = "http://app.epaper.example/json/ipadPaper/paperList_mobile.json";

		// Runs asynchronously; onStart shows the progress dialog and onFinish closes it after
		// either onSuccess or onFailure.
		HttpClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在刷新，请稍候...");
			}

			@Override
			public void onSuccess(String content) {
				// 保存并显示报纸列表
				if (content != null && content.length() > 0) {
					saveNewspaperList(content);
				} else {
					showMsg("刷新失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showMsg("刷新失败");
			}

			@Override
			public void onFinish() {
				closeProgressDialog();
				super.onFinish();
			}

		});
	}

	/**
	 * 保存报纸列表到数据库
	 */
	private void saveNewspaperList(String jsonStr) {
		// Passes the newest date already in the database to the JSON parser with the response. The
		// database is written, and the pages rebuilt, only if the parser returns at least one
		// newspaper; otherwise nothing is shown to the user.
		if (jsonStr != null && jsonStr.length() > 0) {
			boolean success = false;

			String latestDate = MyApplication.getInstance().getDBManager()
					.getTheLatestNewspaperDate();
			List<Newspaper> newspaperList = JsonUtil.getNewspaperList(jsonStr,
					latestDate);

			if (newspaperList != null && newspaperList.size() > 0) {
				MyApplication.getInstance().getDBManager()
						.saveNewspaper(newspaperList);
				success = true;
			}

			if (success) {
				displayData();
			}
		}
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:
			this.finish();
			break;
		case R.id.refreshBt:
			// 从服务器获取报纸列表
			getNewspaperListFromServer();
			break;
		}
	}
}
