/*
 * Shows one newspaper issue's page covers in a horizontal pager with one item per category, where
 * a category spanning several pages becomes a vertical pager inside its fragment. onCreate sizes
 * the pager and reads the newspaper and a target category from the intent. If the page count is
 * unknown, it is fetched from a JSON list and saved first; displaySlides then groups the pages
 * into Slides and opens the pager on the target category. The horizontal index position and the
 * vertical index position1 are shared by the position text, the swipe hint and sharing. Clicking a
 * cover broadcasts its category name, returns it as the result and closes.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.CoverSlidesFragment;
import com.qualaza.epaper.object.AdCategory;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.Slides;
import unnamed.HttpClient;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.OnCoverSlidesItemClickListener;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 报纸封面Slides页面
 * 以水平ViewPager的方式来显示，每一个子项对应一个栏目，多版栏目以竖向ViewPager显示
 */
public class CoverSlides extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,OnCoverSlidesItemClickListener{
	
	/**
	 * 返回按钮
	 */
	private ImageButton backBt;
	/**
	 * 分享按钮
	 */
	private ImageButton shareBt;
	/**
	 * 当前位置文字
	 */
	private TextView positionText;
	/**
	 * 整个一期报纸的专栏版面信息
	 */
	private List<Slides> slidesList;
	/**
	 * 报纸对象
	 */
	private Newspaper newspaper;
	/**
	 * 外部调用CoverSlides时传递过来的categoryName
	 */
	private String categoryName;
	
	/**
	 * viewpager显示封面
	 */
	private ViewPager viewPager;
	
	/**
	 * viewPager的adapter
	 */
	private MyAdapter mAdapter;
	
	/**
	 * 当前水平位置
	 */
	private int position;
	
	/**
	 * 当前垂直位置
	 */
	private int position1;
	
	/**
	 * viewPager的父布局，用来扩展viewPager的touch范围。
	 */
	private LinearLayout pagerParent;
	
	/**
	 * 夜间模式的透明layout。
	 */
	private LinearLayout nightLayout;
	
	/**
	 * 封面ViewPager的LayoutParams。
	 */
	private static LinearLayout.LayoutParams mParams;
	
	/**
	 * 下滑动画
	 */
	private Animation downAnimation;
	/**
	 * 上滑动画
	 */
	private Animation upAnimation;
	
	/**
	 * ViewPager重绘完成
	 */
	private boolean viewPagerFinishUpdate = false;
	
	/**
	 * 上下滑动提示。
	 */
	private ImageView upImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_slides);
		
		nightLayout = (LinearLayout)findViewById(R.id.nightLayout);
		// Night mode is a tinted overlay whose background alpha comes from the application, so the
		// covers are darkened without being changed.
		nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		shareBt = (ImageButton)findViewById(R.id.shareBt);
		positionText = (TextView) findViewById(R.id.positionText);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		pagerParent = (LinearLayout)findViewById(R.id.pagerParent);
		upImg = (ImageView) findViewById(R.id.upImg);
		
		backBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);
		upAnimation = AnimationUtils.loadAnimation(this, R.anim.up);
		
		// The cover keeps a 455:690 aspect ratio scaled against a 640-wide screen, e.g. width 1080
		// gives 1080*455/640 = 767 and height 767*690/455 = 1163 under integer division.
		int ScreenWidth = Device.getDisplayWidth(CoverSlides.this)	;
		
		int coverWidth = ScreenWidth*455 / 640;		// 以640宽度为基准等比缩放封面尺寸
		int coverHeight = coverWidth * 690 / 455;
		
		mParams = new LinearLayout.LayoutParams(coverWidth,coverHeight);
		mParams.gravity = Gravity.CENTER;
		
		viewPager.setLayoutParams(mParams);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			newspaper = (Newspaper) bundle.getSerializable("newspaper");
			categoryName = bundle.getString("categoryName");
		}
		// Every failure path, whether missing extras, no network or no newspaper, only shows a
		// message and leaves the pager empty.
		if (newspaper != null) {
			// A page count of 0 means the issue's pages are not yet known, so they are looked up
			// online before anything can be built.
			if (newspaper.getPageCount() == 0) {
				if (WebUtil.isConnected(this)) {
					HttpClient.get("http://app.paper.example/json/ipadPaper/paperList_mobile.json", null, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(String content) {
							if (content != null && content.length() > 0) {
								// The count is taken for this issue's date from the downloaded
								// list; a count of 0 or an empty response leaves the screen empty
								// with no message.
								int pageCount = JsonUtil.getNewspaperPageCount(content, newspaper.getDate());
								if (pageCount > 0) {
									newspaper.setPageCount(pageCount);
									// The count is stored in the database as well, so a later
									// visit can skip this request.
									MyApplication.getInstance().getDBManager().setNewspaperPageCount(newspaper.getDate(), pageCount);
									displaySlides(newspaper);
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
						
					});
				} else {
					PublicFunction.showMsg(this, "加载封面失败");
				}
			} else {
				displaySlides(newspaper);
			}
		} else {
			PublicFunction.showMsg(this, "加载封面失败");
		}
		
	}
	
	/**
	 * 显示封面Slides
	 * @param newspaper
	 */
	private void displaySlides(Newspaper newspaper) {
		// position keeps its previous value, 0 on first use, when no slide name matches
		// categoryName.
		if (newspaper != null && newspaper.getPageCount() != 0) {
			slidesList = initSlidesList(newspaper);
			if (slidesList != null && slidesList.size() > 0) {
				int size = slidesList.size();
				for(int i = 0; i < size; i++) {
					if (categoryName.equals(slidesList.get(i).getName())) {
						position = i;
						break;
					}
				}
			}
			
			// Listener and adapter are attached only after slidesList exists, because getCount and
			// onPageSelected read it.
			viewPager.setOnPageChangeListener(this);
			mAdapter = new MyAdapter(getSupportFragmentManager());
			viewPager.setAdapter(mAdapter);
			// Up to three pages on each side stay attached, so neighbouring fragments' views
			// usually exist when setCurrentPageHighlight looks them up.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setPageMargin(PublicFunction.dip2px(CoverSlides.this, 10));
			viewPager.setCurrentItem(position);
			setPositionText(position);
			setUpImgVisibility(position);
			// Touches on the wider parent are forwarded to the pager, so swipes beside the centred
			// cover still turn pages.
			pagerParent.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return viewPager.dispatchTouchEvent(arg1);
				}
			});
		} else {
			PublicFunction.showMsg(this, "加载封面失败");
		}
	}
	
	/**
	 * 根据报纸对象生成封面所需的栏目、版面图片数据
	 * @param newspaper
	 * @return
	 */
	private List<Slides> initSlidesList(Newspaper newspaper) {
		// Returns null when the newspaper has no categories, which displaySlides reports as a load
		// failure.
		if (newspaper != null && newspaper.getCategoryList() != null && newspaper.getCategoryList().size() > 0) {
			int pageCount = newspaper.getPageCount();
			List<Slides> slidesList = new ArrayList<Slides>();
			String lastSlidesName = "";
			Slides slides = null;
			String pageNum;
			String pageImageUrl;
			String slidesName;
			// Pages are walked in order, and a new Slides starts only when the category name
			// differs from the previous page's. Names A, B, B, C, B for pages 01 to 05 give A[01],
			// B[02,03], C[04], B[05], so a name can appear more than once.
			List<String> pageImageUrlList = new ArrayList<String>();
			String imageUrlFormat = "http://app.paper.example/download/ipadPaper/newsDate/pageNum_340.png";
			for(int i = 0; i < pageCount; i++) {
				//得到版面编号，如01
				if (i + 1 < 10) {
					pageNum = "0" + (i + 1);
				} else {
					pageNum = (i + 1) + "";
				}
				// Both placeholders are filled by plain text replacement, with dashes removed from
				// the date; the _340 suffix selects the thumbnail size.
				pageImageUrl = imageUrlFormat.replace("newsDate", newspaper.getDate().replace("-", "")).replace("pageNum", pageNum);
				slidesName = getCategoryName(pageNum, newspaper);
				if (slidesName == null) {
					// A page with no category is labelled with its 1-based number, so adjacent
					// uncategorised pages stay separate slides.
					slidesName = "版面" + (i+ 1);
				}
				if (!lastSlidesName.equals(slidesName)) {	//如果不是同一栏目，则生成新的栏目对象
					slides = new Slides();
					pageImageUrlList = new ArrayList<String>();
					slides.setName(slidesName);
					pageImageUrlList.add(pageImageUrl);
					slides.setImageUrlList(pageImageUrlList);
					lastSlidesName = slidesName;
					slidesList.add(slides);
				} else {	//同一栏目，则添加所在栏目的版面信息
					// slides is non-null here, because lastSlidesName starts empty and every
					// slidesName is non-empty, so the first page always takes the branch above.
					slides.getImageUrlList().add(pageImageUrl);
				}
				
			}
			return slidesList;
		}
		return null;
	}

	/**
	 * 根据版面编号获取所属的栏目名称
	 * @param pageNum - 版面编号
	 * @param newspaper - 当前报纸
	 * @return - 栏目名称
	 */
	private String getCategoryName(String pageNum, Newspaper newspaper) {
		String name = null;
		if (pageNum != null && newspaper != null && newspaper.getCategoryList() != null) {
			int size = newspaper.getCategoryList().size();
			for(int i = 0; i < size; i++) {
				// Ad categories are skipped so ad pages never take a category's name.
				if (newspaper.getCategoryList().get(i) instanceof AdCategory) {	//广告页，不属于任何一个专题栏目
					continue;
				}
				// A single-page category match returns at once. A multi-page match only records
				// the name and the loop goes on, so a later category that also lists the page
				// overrides it.
				if (pageNum.equals(newspaper.getCategoryList().get(i).getPageNum())) {	//单版专题
					return newspaper.getCategoryList().get(i).getName();
				} else if (newspaper.getCategoryList().get(i).getPageList() != null && newspaper.getCategoryList().get(i).getPageList().size() > 0) {	//多版专题，匹配后继续查找后面的栏目
					int size2 = newspaper.getCategoryList().get(i).getPageList().size();
					for(int j = 0; j < size2; j++) {
						if (pageNum.equals(newspaper.getCategoryList().get(i).getPageList().get(j))) {
							name = newspaper.getCategoryList().get(i).getName();
							break;
						}
					}
				}
			}
		}
		return name;
	}
	

	
	@Override
	protected void onPause() {
		// The statistics calls are paired with onResume to time how long this screen is visible.
		StatService.onPause(this);		//百度统计
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);		//百度统计
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backBt:
			finish();
			break;
		case R.id.shareBt:
			showShare();
			break;
		}
		
	}

	//以下为viewPager的pageChangeListener
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The parent is redrawn on every scroll step so the parts of the neighbouring covers shown
		// beside the pager stay up to date while dragging.
		if (pagerParent != null) {
			pagerParent.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		// position1 is reset so a single-page slide always counts as its first page. For a
		// multi-page slide the vertical pager's current item is read back, because it keeps its
		// own index across horizontal swipes.
		this.position1 = 0;
		if (slidesList.get(position).getImageUrlList().size() > 1) {
			if (mAdapter.getItem(position) != null && mAdapter.getItem(position).getView() != null) {
				VerticalViewPager viewPager = (VerticalViewPager) mAdapter.getItem(position).getView().findViewById(R.id.viewPager);
				if(viewPager != null){
					this.position1 = viewPager.getCurrentItem();	
				}
			}
		}
		
		setPositionText(position);
		
		// Highlighting waits until the adapter's first finishUpdate, because before then the
		// fragments' views may not exist.
		if (viewPagerFinishUpdate) {
			setCurrentPageHighlight(position);
		}
		
		setUpImgVisibility(position);
	}
	
	/**
	 * 根据是否多版设置上下滑动提示的可见性。
	 * @param position
	 */
	private void setUpImgVisibility(int position) {
		if (slidesList != null && slidesList.size() > 0) {
			if (slidesList.get(position).getImageUrlList() != null && slidesList.get(position).getImageUrlList().size() > 1) {
				upImg.setVisibility(View.VISIBLE);
				// setAnimation only attaches the animation without starting it: the up hint is
				// used on the first page and the down hint on the last. Middle pages keep whatever
				// was attached before.
				if (this.position1 == 0) {
					upImg.setAnimation(upAnimation);
				} else if (this.position1 == slidesList.get(position).getImageUrlList().size() - 1) {
					upImg.setAnimation(downAnimation);
				}
			} else {
				// The animation is cleared before hiding so it does not keep running on an
				// invisible view.
				upImg.clearAnimation();
				upImg.setVisibility(View.INVISIBLE);
			}
		} else {
			upImg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置当前页的突出显示。
	 * @param position
	 */
	private void setCurrentPageHighlight(int position) {
		if (slidesList != null && viewPager != null) {
			ImageView cover = null;
			// A single-page slide holds its cover directly, while a multi-page one holds it in the
			// vertical pager's current child. getChildAt is indexed by child order, which is taken
			// here to match the current item.
			if (slidesList.get(position).getImageUrlList().size() == 1){
				if (mAdapter.getItem(position) != null && mAdapter.getItem(position).getView() != null) {
					cover = (ImageView)mAdapter.getItem(position).getView().findViewById(R.id.coverImageView);
				}
			} else {
				VerticalViewPager viewPager = null;
				if (mAdapter.getItem(position) != null && mAdapter.getItem(position).getView() != null) {
					viewPager = (VerticalViewPager) mAdapter.getItem(position).getView().findViewById(R.id.viewPager);
				}
				if (viewPager != null && viewPager.getChildAt(viewPager.getCurrentItem()) != null) {
					cover =  (ImageView)viewPager.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.coverImageView);	
				}
			}
			if (cover != null) {
				// The current cover is fully opaque (255), and the neighbours on each side are
				// dimmed to 100 of 255.
				cover.setAlpha(255);
			}
			
			if (position - 1 >= 0) {
				cover = null;
				if (slidesList.get(position - 1).getImageUrlList().size() == 1){
					if (mAdapter.getItem(position - 1) != null && mAdapter.getItem(position - 1).getView() != null) {
						cover = (ImageView)mAdapter.getItem(position - 1).getView().findViewById(R.id.coverImageView);
					}
				} else {
					VerticalViewPager viewPager = null;
					if (mAdapter.getItem(position - 1) != null && mAdapter.getItem(position - 1).getView() != null) {
						viewPager = (VerticalViewPager) mAdapter.getItem(position - 1).getView().findViewById(R.id.viewPager);
					}
					if (viewPager != null && viewPager.getChildAt(viewPager.getCurrentItem()) != null) {
						cover =  (ImageView)viewPager.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.coverImageView);	
					}
				}
				if (cover != null) {
					cover.setAlpha(100);
				}
			}
			
			if (position + 1 < slidesList.size()) {
				cover = null;
				if (slidesList.get(position + 1).getImageUrlList().size() == 1){
					if (mAdapter.getItem(position + 1) != null && mAdapter.getItem(position + 1).getView() != null) {
						cover = (ImageView)mAdapter.getItem(position + 1).getView().findViewById(R.id.coverImageView);
					}
				} else {
					VerticalViewPager viewPager = null;
					if (mAdapter.getItem(position + 1) != null && mAdapter.getItem(position + 1).getView() != null) {
						viewPager = (VerticalViewPager) mAdapter.getItem(position + 1).getView().findViewById(R.id.viewPager);
					}
					if (viewPager != null && viewPager.getChildAt(viewPager.getCurrentItem()) != null) {
						cover =  (ImageView)viewPager.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.coverImageView);	
					}
				}
				if (cover != null) {
					cover.setAlpha(100);
				}
			}
		}
	}
	
	/**
	 * 设置位置文字
	 * @param position
	 */
	private void setPositionText(int position) {
		if (slidesList != null && slidesList.size() > 0) {
			String categoryName = slidesList.get(position).getName();
			// Shows the page number within the whole issue over the total page count, then the
			// category name.
			String positionNum = getNewspaperPageNum()+"/"+newspaper.getPageCount();
			String positionTextStr = positionNum + " " + categoryName;
			positionText.setText(positionTextStr);
		}
		
	}
	
	/**
	 * ViewPager的垂直子ViewPager点击事件。
	 */
	@Override
	public void onCoverSlidesItemClick(int position) {
		// The category name is sent both as a broadcast and as this activity's result, so either a
		// receiver or the caller can jump to it.
		String categoryName = slidesList.get(position).getName();
		Intent intent = new Intent();
		intent.setAction(getString(R.string.show_category_action));
		intent.putExtra("categoryName", categoryName);
		sendBroadcast(intent);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * ViewPager的垂直子ViewPager滚动事件。
	 */
	@Override
	public void onCoverSlidesItemSelected(int position, int position1) {
		// Vertical scroll events from slides other than the one shown horizontally are ignored, so
		// offscreen fragments cannot change position1.
		if (this.position == position) {
			this.position1 = position1;
			setPositionText(position);
			if (slidesList.get(position).getImageUrlList().size() > 0) {
				// Unlike setUpImgVisibility, these hints start right away: the down hint on the
				// last vertical page and the up hint on the first.
				if (position1 == slidesList.get(position).getImageUrlList().size() - 1) {
					upImg.startAnimation(downAnimation);
				} else if (position1 == 0){
					upImg.startAnimation(upAnimation);
				}
			}
		}
	}
	
	/**
	 * 根据当前水平和垂直位置计算在报纸中的版面序号。
	 * @return
	 */
	private  int getNewspaperPageNum() {
		int pageNum = 0;
		// Adds up the page counts of all slides before position, then the 1-based vertical index
		// within it. Sizes [1, 2, 3] with position 2 and position1 1 give 1 + 2 + 2 = 5.
		int size = slidesList.size();
		for (int i = 0; i < size; i++) {
			if (i <= position) {
				if (i < position) {
					pageNum = pageNum + slidesList.get(i).getImageUrlList().size();
				} else {
					pageNum = pageNum + this.position1 + 1; 
				}
			} else {
				break;
			}
			
		}
		return pageNum;
	}

	/**
	 * 显示分享列表
	 */
	private void showShare() {
		if (!WebUtil.isConnected(this)) {
			PublicFunction.showMsg(this, "网络不可用，请稍后重试");
			return;
		}
		if(slidesList == null){
			PublicFunction.showMsg(this, "没有可供分享的图片");
			return;
		} else {	//可以分享
			final String shareText = "分享图片：《晨光财讯》"+newspaper.getDate()+"期第"+getNewspaperPageNum()+"版（"+slidesList.get(position).getName()+"）";
			// position1 picks the page inside the current slide; it is 0 for single-page slides.
			String imageUrl = slidesList.get(position).getImageUrlList().get(position1);
			if (!TextUtils.isEmpty(imageUrl)) {
				// Removing the _340 suffix turns the thumbnail URL into the full-size image of the
				// same page.
				imageUrl = imageUrl.replace("_340", ""); // 不要缩略图，而是用封面清晰大图
			}
			
			// The SDK is initialised before each share because OnekeyShare is built on it.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// title标题
			oks.setTitle(shareText);
			// text是分享文本
			oks.setText(shareText);
			// 分享的图片url
			oks.setImageUrl(imageUrl);
			// 非静默分享
			oks.setSilent(false);
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// Email gets a custom body with the thumbnail URL appended after an HTML line
					// break, while every other platform keeps the text set above.
					if (platform.getName().equals("Email")) {
						paramsToShare.text = shareText + " （分享自晨光财讯Android版） <br>" + slidesList.get(position).getImageUrlList().get(position1);
					} else if (platform.getName().equals("Wechat")) {
					}
				}
			});
			oks.show(this);
		}
	}
	
	private class MyAdapter extends FragmentStatePagerAdapter{
		
		/**
		 * Fragment数组，用来缓存viewPager生成的Fragment。
		 */
		SparseArray<CoverSlidesFragment> fragmentArray = new SparseArray<CoverSlidesFragment>();
		
		  public MyAdapter(FragmentManager fm) {
		    super(fm);
		  }

		  @Override
		  public Fragment getItem(int position) {
			  CoverSlidesFragment fragment = fragmentArray.get(position);
			  if (fragment == null) {
			      // Each fragment receives the whole list plus its index and reports clicks and
			      // vertical scrolls back to this activity.
			      fragment = CoverSlidesFragment.newInstance(position, slidesList);
			      fragment.setCoverSlidesItemClickListener(CoverSlides.this);
			      fragmentArray.put(position, fragment); 
			  }
			  return fragment;
		  }

		  @Override
		  public int getCount() {
			  // Reports zero pages until slidesList is built.
			  return slidesList != null ? slidesList.size() : 0;
		  }
		  
		  /**
		   * 重写finishUpdate方法，在ViewPager首次完成更新后设置当前页高亮显示。
		   */
		  @Override
			public void finishUpdate(ViewGroup container) {
				  super.finishUpdate(container);	
				  // The flag makes this run once, for the first layout; later highlighting is
				  // driven by onPageSelected.
				  if (!viewPagerFinishUpdate) {
					  setCurrentPageHighlight(position);
					  viewPagerFinishUpdate = true;
				  }
				 
			}
	}
	
	
}
