/*
 * Shows a news live or replay video in portrait, with info, comment, gift and share actions. The
 * item to play comes from the saved state or the launching intent. When launched from web JS,
 * onCreate fetches the detail by article and category id; otherwise loadFromCache reads a disk
 * cache and falls back to fetchArticle. Every successful load goes through applyArticle, which
 * sets loadState and calls refreshView to start the player. The button handlers read loadState,
 * and the lifecycle callbacks pause, resume, background or tear down the same QkVideoView.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.object.AwardInfo;
import com.qualaza.epaper.object.LiveArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.widget.QkVideoView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import unnamed.AppConfig;
import unnamed.AppCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.HttpClient;
import org.apache.http.Header;
import okhttp3.Call;
import unnamed.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.JsonParser;
import unnamed.LivePopupWindow;
import unnamed.LiveUrlBuilder;
import unnamed.GiftPopupWindow;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.PopupViewCallback;
import unnamed.ResponseWrapper;
import unnamed.ShareManager;
import unnamed.ArticleTracker;
import unnamed.ToastUtil;
import unnamed.VideoMediaController;

/**
 * 资讯视频播放视图
 */

public class LiveVideoPortraitActivity extends AppCompatActivity implements OnClickListener{

	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	private FrameLayout frameLayout;
	/**
	 * Time of the last accepted tap, shared by the share, gift, comment and info buttons, so one
	 * 1000 ms debounce covers all four.
	 */
	private long lastClickTime = 0;
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView commentButton;
	private ImageView infoButton;
	private ImageView rewardButton;
	private ImageView playBoxView;
	private View playerBgView;
	private TextView stateTipView;
	private View nightLayout;

	private MyApplication app;
	private View contentBgView;

	private QkVideoView videoView;
	private int articleId;
	private int catId;
	/**
	 * List entry that selects the video. Its sort order decides the playback state in refreshView,
	 * and its date builds the cache path.
	 */
	private LiveItem liveItem;
	/**
	 * Full article detail, set from the cache or from a parsed server response; refreshView,
	 * sharing and popups read it.
	 */
	private LiveArticle article;

	/**
	 * Matched in onActivityResult to refresh the gift window after the login screen returns.
	 */
	private static final int REQUEST_CODE_LOGIN  = 1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the play_viedo_box drawable while the cover loads and caches covers on disk only,
	 * decoded as RGB_565.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.showImageOnLoading(R.drawable.play_viedo_box)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			.build();
	/**
	 * Set by the back button and by system back; onStop uses it to choose a full player release
	 * over background playback.
	 */
	private boolean backPressed;
	/**
	 * Rank from the application's award info, left at 0 when there is none; only 1 shows the gift
	 * button.
	 */
	private int awardState;
	private ProgressWheel progressWheel;
	/**
	 * Gift popup content height, half the screen minus a sixteenth; e.g. 1920 px gives 960 − 120 =
	 * 840.
	 */
	private int offsetHeight;
	/**
	 * Popup window height and comment content height.
	 */
	private int halfHeight;
	/**
	 * True when the intent asks for a server lookup by article and category id instead of the
	 * cache path.
	 */
	private boolean fromWebJs;
	private VideoMediaController mediaController;
	/**
	 * Replaced by a new window on each showPopupWindow call; onActivityResult reads it to reach
	 * the gift window.
	 */
	public LivePopupWindow popupWindow;

	// 加载 稿件的状态：0=正在加载，1=加载成功，2=加载失败,3网络无法使用,4,内容已经加载进来
	private int loadState = 0;
	/**
	 * Saved state is checked before the intent extras, so a recreated activity keeps its item.
	 * fromWebJs then stays false and the cache path is taken. initViews must run before either
	 * load, because the loads end in refreshView, which uses the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_video_portrait);
		app = (MyApplication) getApplication();
		AwardInfo awardInfo = app.getAwardInfo();
		if(awardInfo!=null){
			awardState = awardInfo.getRank();
		}
		if (savedInstanceState != null) {
			liveItem = (LiveItem) savedInstanceState.getSerializable("liveItem");
		}

		Bundle bundle = getIntent().getExtras();
		if (liveItem == null && bundle != null) {
			liveItem = (LiveItem) bundle.getSerializable("liveItem");
			fromWebJs = bundle.getBoolean("fromWebJS");
			if(fromWebJs){
				catId = bundle.getInt("catid");
				articleId = bundle.getInt("articleid");
			}
		}
		// 初始化界面
		initViews();
		if (fromWebJs) {
			loadLiveInfo(articleId, catId);
		} else {
			loadFromCache();
		}
	}

	/**
	 * Without network it only shows a toast, so loadState stays 0 and the buttons keep answering
	 * "loading".
	 */
	public void loadLiveInfo(int articleId, int catId) {
		if(!NetworkUtil.isAvailable(this)){
			showToast("请前检查您的网络");
			return;
		}

		String url = "https://api.epaper.example/news/getDetailByCatid?id="+articleId+"&catid="+catId;

		HttpHelper.get(url, "getLiveInfo", new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				showToast("获取数据失败");
			}

			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			// The same response is parsed twice, first as a LiveItem and then by applyArticle as a
			// LiveArticle. The controller is built first because refreshView attaches it to the
			// player.
			public void handleResponse(String reponse, int id) {
				LiveItem tempBean = JsonParser.parseLiveItem(reponse);
				if(tempBean!=null){
					liveItem = tempBean;
					// 初始化控制器
					mediaController = new VideoMediaController(LiveVideoPortraitActivity.this,true,liveItem.getSortOrder()==1);
					applyArticle(reponse);
				}else{
					showToast("获取数据失败");
				}
			}
		});
	}
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putSerializable("liveItem", liveItem);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("liveItem", liveItem);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces liveItem after onCreate has already chosen a load path; it does not start a new
		// load.
		liveItem = (LiveItem) savedInstanceState.getSerializable("liveItem");
	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		nightLayout = findViewById(R.id.nightLayout);
		// Dims the screen with the application's night-mode alpha.
		nightLayout.getBackground().setAlpha(app.getNightStyleColor());

		halfHeight = ToastUtil.getDisplayMetrics(this).heightPixels/2;
		offsetHeight = (ToastUtil.getDisplayMetrics(this).heightPixels/2)-(ToastUtil.getDisplayMetrics(this).heightPixels/16);
		frameLayout = (FrameLayout) findViewById(R.id.live_frameLayout);
		playBoxView = (ImageView) findViewById(R.id.playboxView);
		playerBgView = findViewById(R.id.playerViewBg);
		contentBgView = findViewById(R.id.ContentBg);
		backButton = (ImageView) findViewById(R.id.backBt);
		shareButton = (ImageView) findViewById(R.id.shareBt);
		infoButton = (ImageView)findViewById(R.id.live_info);
		commentButton = (ImageView) findViewById(R.id.live_comment);
		rewardButton = (ImageView) findViewById(R.id.live_reward);
		topBar = (RelativeLayout) findViewById(R.id.video_top_bar);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		bottomBar = (RelativeLayout) findViewById(R.id.pro_bottom_view);
		stateTipView = (TextView) findViewById(R.id.state_tip);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		rewardButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);

		// Without the gift button, the comment button is pinned to the parent's right edge so no
		// gap is left where the gift button would be.
		if(awardState==1){
			rewardButton.setVisibility(View.VISIBLE);
		}else{
			//礼物按钮不显示时，评论按钮内边距的问题
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			commentButton.setLayoutParams(params);
			rewardButton.setVisibility(View.GONE);
		}
		// This dereferences liveItem, so on this path it must already come from saved state or the
		// intent. The web path builds its controller in loadLiveInfo instead.
		if(!fromWebJs){
			// 初始化控制器
			mediaController = new VideoMediaController(LiveVideoPortraitActivity.this,false,liveItem.getSortOrder()==1);
		}
		// Loads the ijk native libraries before the player view is used; profileBegin is paired
		// with profileEnd in onStop.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		videoView = (QkVideoView) findViewById(R.id.playerView);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.backBt:
				backPressed = true;
				finish();
				break;
			case R.id.shareBt:
				// Taps within 1000 ms of the previous accepted tap on any of the four buttons are
				// ignored. Math.abs also lets a tap through if the clock moved backwards.
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					// loadState 1 means fresh server data, so the action runs at once. 4 means
					// cached data, so the network is checked first because the action needs it.
					// States 0, 2 and 3 only explain why nothing happens.
					switch (loadState) {
						case 0:
							showToast("正在加载，请稍候");
							break;
						case 1:
							ShareManager.getInstance(this).share(article, ShareType.LIVE_SHARE, article.getEndTime());
							break;
						case 2:
							showToast("加载失败");
							break;
						case 3:
							showToast("网络不可用，请稍后重试");
							break;
						case 4:
							if(NetworkUtil.isAvailable(this)){
								// 分享
								ShareManager.getInstance(this).share(article,ShareType.LIVE_SHARE, article.getEndTime());
							}else{
								showToast("网络不可用，请稍后重试");
							}
							break;
					}
				}
				break;
			case R.id.live_reward:
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					switch (loadState) {
						case 0:
							showToast("正在加载，请稍候");
							break;
						case 1:
							// Popup flags: 3 is the gift window, 2 comments, 1 info.
							showPopup(3);
							break;
						case 2:
							showToast("加载失败");
							break;
						case 3:
							showToast("网络不可用，请稍后重试");
							break;
						case 4:
							if(NetworkUtil.isAvailable(this)){
								showPopup(3);
							}else{
								showToast("网络不可用，请稍后重试");
							}
							break;
					}
				}
				break;
			case R.id.live_comment:
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					switch (loadState) {
						case 0:
							showToast("正在加载，请稍候");
							break;
						case 1:
							showPopup(2);
							break;
						case 2:
							showToast("加载失败");
							break;
						case 3:
							showToast("网络不可用，请稍后重试");
							break;
						case 4:
							if(NetworkUtil.isAvailable(this)){
								showPopup(2);
							}else{
								showToast("网络不可用，请稍后重试");
							}
							break;
					}
				}
				break;
			case R.id.live_info:
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					switch (loadState) {
						case 0:
							showToast("正在加载，请稍候");
							break;
						case 1:
							showPopup(1);
							break;
						case 2:
							showToast("加载失败");
							break;
						case 3:
							showToast("网络不可用，请稍后重试");
							break;
						case 4:
							if(NetworkUtil.isAvailable(this)){
								showPopup(1);
							}else{
								showToast("网络不可用，请稍后重试");
							}
							break;
					}
				}
				break;
		}
	}
	/**
	 * 加载文章
	 */
	private void loadFromCache() {
		// 查找缓存
		LiveArticle cache = null;
		// The cache path is built from characters 0–3 and 5–9 of the item date plus the article
		// id, the same path applyArticle saves to. The date string therefore needs at least ten
		// characters. Without a date no cache is read.
		if (liveItem.getDate()!=null) {
			String path = AppConfig.CACHE_DIR
					+ liveItem.getDate().substring(0, 4)
					+ File.separator
					+ liveItem.getDate().substring(5, 10)
					+ File.separator
					+ liveItem.getArticleId();

			cache = (LiveArticle) AppCache.getInstance().read(path);
		}
		// 如果缓存不旧于条目，则考虑直接显示缓存
		if (cache != null && (liveItem.getDate() == null || ToastUtil.formatTime(TimeType.DEFAULT,cache.getUpdateTime() * 1000l) == null
				|| ToastUtil.formatTime(TimeType.DEFAULT,cache.getUpdateTime() * 1000l).compareTo(liveItem.getDate()) >= 0)) {
			// applyArticle stores the item's sort order in the viewer count. A mismatch means the
			// playback state changed since caching, e.g. cached as 0 (not started) while the item
			// is now 1 (live), so the server is asked again.
			if (cache.getViewerCount()== (liveItem.getSortOrder())) {
				if (liveItem.getModifyTime() != null && cache.getModifyTime() != null) {
					// A newer modify time on the item than on the cache means the server has a
					// newer version. If either time is missing, the cache is used as is.
					if (ToastUtil.parseTime(liveItem.getModifyTime()) > ToastUtil
							.parseTime(cache.getModifyTime())) {
						// 条目的时间晚于缓存的时间，则查询更新的版本
						fetchArticle();
					} else {
						article = cache;
						// State 4 marks cached content, so the share, gift, comment and info
						// actions recheck the network before running.
						loadState = 4;
						refreshView();
					}
				} else {
					article = cache;
					loadState = 4;
					refreshView();
				}
			} else {
				// 状态不一致，则查询服务器以确定最新的版本
				fetchArticle();
			}
		} else {
			// 没有可用缓存，则去查询服务器
			fetchArticle();
		}
	}
	/**
	 * 解析文章
	 */
	private void applyArticle(String data) {
		//如果获取数据解析json为空
		if(!TextUtils.isEmpty(data)){
			LiveArticle tempBean = JsonParser.parseLiveArticle(data);
			if(tempBean!=null){
				tempBean.setViewerCount(liveItem.getSortOrder());
				tempBean.setLikeCount(liveItem.getLiveType());
				article = tempBean;
				loadState = 1;
				refreshView();
				// The article is saved only when the item has a date, since the cache path is
				// built from it.
				if (liveItem.getDate() != null) AppCache.getInstance().save(tempBean, AppConfig.CACHE_DIR + liveItem.getDate().substring(0, 4) + File.separator + liveItem.getDate().substring(5, 10) + File.separator + liveItem.getArticleId());
			}else{
				loadState = 2;
			}
		}else{
			loadState = 2;
		}
	}
	/**
	 * 加载文章
	 */
	private void fetchArticle() {
		// 查询服务器端的新闻数据
		if (NetworkUtil.isAvailable(this)) {
			// 可用，则查询
			HttpClient.get(LiveUrlBuilder.build(liveItem),
					null, new ResponseWrapper(new ResponseWrapper.ResponseCallback() {
						// onStart resets the state to 0 so buttons report loading until success or
						// failure replaces it.
						@Override
						public void onStart() {
							// 正在加载
							loadState = 0;
						}

						@Override
						public void onSuccess(String data) {
							// Only the string callback is used; an empty body counts as a failure,
							// state 2.
							if (data != null && data.length() > 0) {
								applyArticle(data);
							} else {
								// 加载失败
								loadState = 2;
							}
						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, byte[] data, Throwable throwable) {
							// 加载失败
							loadState = 2;
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] data) {

						}
					}));
		} else {
			// 网络不可用
			loadState = 3;
			// State 3 makes later button taps report the network problem.
			showToast("网络不可用，请稍后重试");
		}
	}
	/**
	 * 刷新
	 */
	private void refreshView() {
		//显示封面
		if(article.getReplayUrl()!=null){
			imageLoader.displayImage(article.getReplayUrl(), playBoxView, displayOptions);
		}
		// Sort order 0 means not started and shows a tip; 1 plays the live stream; 2 plays a
		// replay only when the live type is 1 and otherwise shows the ended tip. Any other value
		// shows neither player nor tip. The stream address comes from article.getStatus().
		switch (liveItem.getSortOrder()) {
			case 0:
				stateTipView.setVisibility(View.VISIBLE);
				playerBgView.setVisibility(View.VISIBLE);
				stateTipView.setText(getResources().getText(
						R.string.live_state_tip));
				break;
			case 1:
				videoView.setVideoType("live");
				videoView.init();
				videoView.setMediaController(mediaController);
				videoView.setControlViews(playBoxView, progressWheel, topBar, false, null, null, bottomBar, null);
				videoView.setVideoPath(article.getStatus());
				videoView.prepare();
				videoView.start();
				break;
			case 2:
				if (liveItem.getLiveType() == 1) {
					videoView.setVideoType("record");
					videoView.init();
					videoView.setMediaController(mediaController);
					videoView.setControlViews(playBoxView, progressWheel, topBar, false, null, null, bottomBar, null);
					videoView.setVideoPath(article.getStatus());
					videoView.prepare();
					videoView.start();
				}else{
					stateTipView.setVisibility(View.VISIBLE);
					playerBgView.setVisibility(View.VISIBLE);
					stateTipView.setText(getResources().getText(
							R.string.live_end));
				}
				break;
		}
		// 加入统计
		ArticleTracker.track(this, Integer.valueOf(article.getColumnId()), Integer.valueOf(article.getChannelName()),
				article.getShareUrl(), article.getTitle(), false,-1, null);
		//加入百度统计
		if(!PermissionUtil.hasPermission(this,Manifest.permission.WRITE_SETTINGS)){
			String eventId = "readLive";
			StringBuilder sb=new StringBuilder();
			sb.append("(");
			sb.append(article.getColumnName());
			sb.append(")(");
			sb.append(article.getLiveId());
			sb.append(")");
			sb.append(article.getStartTime());
			StatService.onEvent(this, eventId, sb.toString());
		}
	}
	/**
	 * 显示弹窗
	 */
	private void showPopup(int flag) {
		showPopupWindow(flag);
	}

	/**
	 * Builds a new popup on every call. Dismissing it calls onPopupDismiss and hides the shadow
	 * view that is shown once the popup opens. The gift and comment flags add content heights and
	 * view callbacks; the info flag uses only the defaults.
	 */
	private void showPopupWindow(int flag) {
		popupWindow = new LivePopupWindow(this, flag, app, liveItem, article);
		// 弹出窗口大小
		popupWindow.setHeight(halfHeight);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow.onPopupDismiss();
				contentBgView.setVisibility(View.GONE);
			}
		});
		if(flag==3){
			//礼物窗口，调节显示高度
			popupWindow.setContentHeight(offsetHeight);
			popupWindow.setViewCallback(new PopupViewCallback() {
				@Override
				public void bindImage(ImageView view) {
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A logged-in user gets the gift window; otherwise login is opened for
							// a result, and onActivityResult refreshes the gift window.
							if(app.isLoggedIn()){
								popupWindow.showGiftWindow(LiveVideoPortraitActivity.this, frameLayout);
							}else{
								Intent intent = new Intent(LiveVideoPortraitActivity.this, LoginManage.class);
								intent.putExtra("fromContent", true);
								startActivityForResult(intent, REQUEST_CODE_LOGIN);
							}
						}
					});
				}

				@Override
				public void bindText(TextView view) {
				}
			});
			popupWindow.initGiftView();
		}
		if(flag==2){
			//评论窗口，调节显示高度
			popupWindow.setContentHeight(halfHeight);
			//明确的指定软键盘模式
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			popupWindow.setViewCallback(new PopupViewCallback() {
				@Override
				public void bindImage(ImageView view) {
				}

				@Override
				public void bindText(TextView view) {
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.showCommentInput(LiveVideoPortraitActivity.this, frameLayout,halfHeight);
						}
					});
				}
			});
			popupWindow.initCommentView();
		}
		//显示popupWindow
		popupWindow.showAtLocation(frameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		//设置背景阴影
		contentBgView.setVisibility(View.VISIBLE);
	}
	private void showToast(String str){
		ToastUtil.showToast(this, str);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only a player that is running; onResume restarts it.
		if(videoView!=null){
			if(videoView.isPlaying()){
				videoView.pause();
			}
		}
	}
	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Backgrounding without back keeps playback alive when the player allows it. Leaving
		// through back, or a player that cannot play in the background, stops, releases and
		// destroys it.
		if(!backPressed && videoView.canPlayInBackground()){
			videoView.enterBackground();
		}else{
			videoView.stopPlayback();
			videoView.release(true);
			videoView.destroy();
		}
		IjkMediaPlayer.native_profileEnd();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, so the gift window also refreshes after a cancelled login, and
		// only while it is showing.
		if(requestCode==REQUEST_CODE_LOGIN){
			//来自登录界面
			if(popupWindow!=null){
				GiftPopupWindow giftWindow = popupWindow.getGiftWindow();
				if (giftWindow != null && giftWindow.isShowing()) {
					giftWindow.refresh();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView!=null){
			// Restarts playback stopped by onPause. The null check covers the time before
			// initViews has run.
			if (!videoView.isPlaying()){
				videoView.start();
			}
		}
	}
}
