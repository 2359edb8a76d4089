/*
 * Shows a photo album article as swipeable pages with a caption, a page counter and share, comment
 * and bookmark buttons. An album comes either from an AlbumArticle extra, read from the local
 * cache or fetched by its link, or, when opened from a web page, from a request by category and
 * article id. Both paths end in parseAlbumResponse or the cache branch, which set currentArticle
 * and items and call setupView. loadState records the outcome and decides what the comment and
 * share buttons do, and a failed load turns the loading area into a retry button. Bookmarking
 * updates the icon, a cached list and the session first, then tells the server and rolls back if
 * the login has expired.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.AlbumAdapter;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.AlbumItem;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Collections;
import com.qualaza.epaper.widget.ConvenientBanner;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.ChromeViewHolder;
import unnamed.CollectionApi;
import unnamed.HolderCreator;
import unnamed.HttpClient;
import org.apache.http.Header;
import okhttp3.Call;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import unnamed.AdManager;
import unnamed.ArticleTracker;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.PrefsManager;
import okhttp3.Request;
import unnamed.ResponseWrapper;
import unnamed.ShareManager;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class Album extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Request code for the login screen, so onActivityResult can pick out its result and resume
	 * the bookmark action.
	 */
	private final static int REQUEST_LOGIN = 1;//登录标志

	/**
	 * Set from the "fromWebJS" extra; catId and articleId are read only in that case and are
	 * reused when the user retries.
	 */
	private boolean fromWeb;
	private int catId;
	private int articleId;
	
	private LinearLayout contentLayout;
	private RelativeLayout loadingContainer;
	private ImageButton backButton;

	private TextView titleView;
	private TextView contentView;
	private TextView countView;
	private TextView reloadView;
	private RelativeLayout topNav;

	private ImageView shareButton;
	private ImageView commentButton;
	private ImageView collectionButton;
	private LinearLayout albumLayout;
	private FrameLayout backgroundFrame;
	private RelativeLayout topBar;
	private View bottomDivider;

	/**
	 * The album passed in, or the downloaded one for web launches; bookmarking, comments and saved
	 * instance state use it, while the displayed content comes from currentArticle.
	 */
	private AlbumArticle article;

	private ProgressWheel progressWheel;

	private ConvenientBanner imageBanner;
	private List<AlbumItem> items;
	private List<AlbumArticle> articles;

	private AlbumAdapter adapter;
	/**
	 * Shared by the comment, share and logged-out bookmark prompt, so a tap on any of them blocks
	 * all three for a second.
	 */
	private long lastClickTime = 0;
	private Context context;
	private int loadState = 0;	//加载状态标志
								//0:正在加载
								//1:加载成功
								//2:网络正常，加载失败
								//3:网络不可用，加载失败
								//4:第二次加载成功


	private AlbumArticle currentArticle;

	private View nightMaskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int status_color = Color.parseColor("#0d0d0d");
		setStatusBarColor(status_color);

		// Saved state is read before the intent, and the extras are read only when nothing was
		// restored, so a recreated screen keeps its article.
		if (savedInstanceState != null) {
			article = (AlbumArticle) savedInstanceState.getSerializable("albumArticle");
		}
		setContentView(R.layout.activity_album);
		context = this;

		Bundle bundle = getIntent().getExtras();
		if (article == null && bundle != null) {
			article = (AlbumArticle) bundle.getSerializable("albumArticle");
			fromWeb = bundle.getBoolean("fromWebJS",false);
			if (fromWeb) {
				catId = bundle.getInt("catid");
				articleId = bundle.getInt("articleid");
			}
		}
		initViews();
		// Web launches fetch by ids; every other launch goes through loadAlbum, which reads fields
		// of article and so needs it non-null.
		if(fromWeb){
			requestAlbum(catId, articleId);
		}else{
			loadAlbum();
		}
	}

	/**
	 * Sends no request without network, setting state 3 instead. Otherwise onBefore resets state
	 * to 0 and shows the progress dialog, onAfter closes it, an error or empty body sets state 2
	 * and shows the retry area, and a non-empty body goes to parseAlbumResponse.
	 */
	private void requestAlbum(int catId,int articleId){
		if(NetworkUtil.isAvailable(Album.this)){
			requestArticle(catId, articleId, new StringCallback() {
				@Override
				public void onAfter(int id) {
					closeProgressDialog();
				}

				@Override
				public void onBefore(Request request, int id) {
					loadState = 0;
					showLoading("正在加载图集",20,null);
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					showToast("获取文章数据失败");
					loadState = 2;
					showLoadError();
				}

				@Override
				public void onResponse(String response, int id) {
					closeProgressDialog();
					if(response == null || response.length() <= 0){
						loadState = 2;
						showLoadError();
					}else{
						parseAlbumResponse(response);
					}
				}

			});
		}else{
			loadState = 3;
			showLoadError();
			showToast("网络不可用，请稍后重试");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the article is saved; items and currentArticle are rebuilt by loading again after
		// recreation.
		outState.putSerializable("albumArticle", article);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		article = (AlbumArticle) savedInstanceState.getSerializable("albumArticle");
	}

	/**
	 * Expects items and currentArticle to be set already; it is called only after a network or
	 * cache load succeeds.
	 */
	private void setupView() {
		hideLoading();
		//设置Vp显示自定义View类对象
		imageBanner.setPages(new HolderCreator() {
			@Override
			public Object createHolder() {
				ChromeViewHolder holder = new ChromeViewHolder();
				holder.setChromeViews(contentLayout, topBar, topNav, bottomDivider);
				return holder;
			}
		}, items);
		imageBanner.setCanLoop(false);  //设置是否循环滚动
		imageBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The caption changes only when the new page has a non-empty one, so a page
				// without a caption keeps the previous text; scrolling to 0,0 starts each new
				// caption at its top.
				if(items.get(position).getCaption() != null && items.get(position).getCaption().length() > 0){
					contentView.scrollTo(0, 0);
					contentView.setText(items.get(position).getCaption());
				}
				if(items != null && items.size() > 0){
					// The counter uses the item's own index over the item count, so an item with
					// index 3 in a list of 12 shows "3/12" whatever its pager position.
					countView.setText(items.get(position).getIndex() + "/" + items.size());
				}
			}

		});
		// The first page's caption, counter and title are filled here directly rather than waiting
		// for a page change.
		if(items != null && items.size() > 0){
			if(items.get(0).getCaption() != null && items.get(0).getCaption().length() > 0){
				contentView.setText(items.get(0).getCaption());
			}
			countView.setText(items.get(0).getIndex() + "/" + items.size());
			titleView.setText(currentArticle.getTitle());
		}
		// Each successful display, from network or cache, records a read with ArticleTracker and
		// AdManager.
		ArticleTracker.track(this,currentArticle.getType(),
				currentArticle.getId(), currentArticle.getSource(),
				currentArticle.getAuthor(), false, -1, null);
		// The statistics event is sent only when WRITE_SETTINGS is not granted, labelled
		// "(column)(category)title".
		if(!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS)){
			StatService.onEvent(this, "readAlbum", "(" + currentArticle.getColumnName() + ")(" + currentArticle.getCategoryName() + ")" + currentArticle.getTitle());
		}
		AdManager.recordOperation(Album.this, OperationType.READ_NEWS, true);
		// The filled bookmark icon shows only when logged in and the session lists this article's
		// id as a string.
		collectionButton.setBackgroundResource(app.isLoggedIn() && UserSession.getInstance(this).isCollected(article.getId() + "") ? R.drawable.web_nav_collectioned : R.drawable.web_nav_uncollection_night);

	}

	private void initViews() {
		nightMaskView = findViewById(R.id.nightLayout);
		nightMaskView.getBackground().setAlpha(app.getNightStyleColor());
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// Anchors the caption panel to the bottom of the frame with content height, so it overlays
		// the images.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
		contentLayout.setLayoutParams(lp);
		contentLayout.setBackgroundColor(Color.parseColor("#591c1c1c"));
		albumLayout = (LinearLayout) findViewById(R.id.album_LinearLayout);
		albumLayout.setBackgroundResource(app.isNightStyle() ? R.color.article_comment_input_night : R.color.article_comment_input_day);
		backgroundFrame = (FrameLayout)findViewById(R.id.bg_frameLayout);
		loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
		reloadView = (TextView) findViewById(R.id.reloadTextView);
		titleView = (TextView) findViewById(R.id.contentTitle);
		contentView = (TextView) findViewById(R.id.contentView);
		// Lets long captions scroll inside the caption view.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		countView = (TextView) findViewById(R.id.countView);
		shareButton = (ImageView) findViewById(R.id.shareBt);
		commentButton = (ImageView) findViewById(R.id.commentBt);
		collectionButton = (ImageView) findViewById(R.id.collectionBt);
		backButton = (ImageButton) findViewById(R.id.backBt);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		topBar = (RelativeLayout)findViewById(R.id.album_top_bar);
		bottomDivider = findViewById(R.id.bottom_divider);
		topNav = (RelativeLayout)findViewById(R.id.top_nav);

		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		imageBanner = (ConvenientBanner) findViewById(R.id.viewPager);
	}

	private void loadAlbum() {
		showLoading();
		
		AlbumArticle cachedArticle;
		// The cache path is ARTICLE_CACHE_DIR, the first four characters of publishDate, a
		// separator, characters 5 to 9, a separator and fileName; with no publishDate there is no
		// lookup and the album is always fetched.
		if (article.getPublishDate() != null) {
			String fileName = AppConfig.ARTICLE_CACHE_DIR
					+ article.getPublishDate().substring(0, 4)
					+ File.separator
					+ article.getPublishDate().substring(5, 10)
					+ File.separator + article.getFileName();
			// A cached copy is used unless its timestamp, stored in seconds and multiplied by 1000
			// to milliseconds, formats under TimeType.DEFAULT to a string that compares below
			// publishDate; the test is a plain string compareTo. Without network a stale or
			// missing copy is not shown, and state 3 is set.
			cachedArticle = (AlbumArticle) AppCache.getInstance().read(fileName);
		} else {
			cachedArticle = null;
		}
		
		//检查图集是否已经缓存，同时检查缓存文件是否过期
		if (cachedArticle == null
				|| (article.getPublishDate() != null
				&& ToastUtil.formatTime(TimeType.DEFAULT, cachedArticle.getTimestamp() * 1000L) != null
				&& ToastUtil.formatTime(TimeType.DEFAULT, cachedArticle.getTimestamp() * 1000L).compareTo(
				article.getPublishDate()) < 0)) {		//该图集不在缓存或缓存过期，需要加载
			//检查网络是否可用
			if (NetworkUtil.isAvailable(this)) {
				// 发送http请求，获得文章数据
				HttpClient.get(LiveUrlBuilder.build(article), null, new ResponseWrapper(new ResponseWrapper.ResponseCallback() {

					@Override
					public void onSuccess(String content) {
						// A success with an empty body counts as a failed load, state 2.
						if(content != null && content.length() > 0){
							parseAlbumResponse(content);
						}else{
							loadState = 2;
							showLoadError();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						loadState = 2;
						showLoadError();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					}

					@Override
					public void onStart() {
						// Resetting to 0 makes a retry report "loading" again to the comment and
						// share buttons.
						loadState = 0;
					}

					@Override
					public void onFinish() {

					}
				}));
			} else {
				loadState = 3;
				showLoadError();
				showToast("网络不可用，请稍后重试");
			}
		} else {						//该图集在缓存中，直接从缓存加载
			// A cache hit sends no request and sets state 4, so the comment and share buttons
			// check the network themselves.
			currentArticle = cachedArticle;
			items = cachedArticle.getItems();
			loadState = 4;
			setupView();
		}
	}

	/**
	 * A non-empty body is parsed; if the result or its item list is null, state 2 and the retry
	 * area follow. On success the album is shown first and then saved to the cache. For web
	 * launches article is replaced too, since bookmarking and comments read article.
	 */
	private void parseAlbumResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			AlbumArticle downloadedArticle = JsonParser.parseAlbumArticle(response);
			
			currentArticle = downloadedArticle;
			if (fromWeb) {
				article = currentArticle;
			}
			
			if (downloadedArticle != null
					&& downloadedArticle.getItems() != null) {
				items = downloadedArticle.getItems();
				loadState = 1;
				setupView();
				// 保存下载的文章到缓存
				AppCache.getInstance().save(downloadedArticle);
			} else {
				loadState = 2;
				showLoadError();
			}
		} else {
			loadState = 2;
			showLoadError();
		}

	}

	private void parseImages(String articleText) {
		articles = new ArrayList<AlbumArticle>();
		
		String articleStr = articleText.toString();
		int numImg = countOccurrences(articleStr,"<img");
		int nextImgStart = articleStr.indexOf("<img");
		int nextImgEnd = articleStr.indexOf("/>", nextImgStart);
		int nextReturnStart = articleStr.indexOf("△");
		
		for (int i = 0; i < numImg; i++) {
			AlbumArticle albumArticle = new AlbumArticle();

			String imgUrl = articleStr.substring(nextImgStart,nextImgEnd);
			String imgUrlBig = imgUrl.substring(imgUrl.indexOf("src=\"") + 5, imgUrl.indexOf(".jpg"))+".jpg";
			if (imgUrlBig != null && imgUrlBig.length() > 0) {
				albumArticle.setImageUrl(imgUrlBig);
			}
			
			String albumTitle = articleStr.substring(nextReturnStart, articleStr.indexOf("</p>",nextReturnStart));
			
			if (albumTitle != null && albumTitle.length() > 0) {
				albumArticle.setCaption(albumTitle);
			}
			
			articles.add(albumArticle);
			//set start image
			nextImgStart = articleStr.indexOf("<img", nextImgEnd);
			//set end image
			nextImgEnd = articleStr.indexOf("/>",nextImgStart);
			nextReturnStart = articleStr.indexOf("△", nextImgStart);
		}
	}

	//计算 item 在 str 中出现的次数
	private int countOccurrences(String str,String item) {
		// Counts non-overlapping matches by walking the string: a match at the front drops the
		// whole item, otherwise one character is dropped. "<img<img" with "<img" gives 2, and
		// "aaa" with "aa" gives 1.
		int t = 0 ;
		String s = str;		
		while (s != null              
				&& s.length() >= item.length()) {           
			if (s.indexOf(item) == 0) {                
				t++;                
				s=s.substring(item.length());            
			} else {                
				s=s.substring(1);            
			}        
		}        
		return t;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finish();
			break;
		// The loading area takes taps only after showLoadError registers this listener; the retry
		// takes the same branch as onCreate.
		case R.id.loadingContainer:
			if(fromWeb){
				requestAlbum(catId, articleId);
			}else{
				loadAlbum();
			}
			break;
		case R.id.commentBt:
			// A one-second debounce; Math.abs keeps a clock set backwards from blocking taps for
			// good.
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				lastClickTime = System.currentTimeMillis();
				// State 1 opens comments at once; state 4 came from the cache, so the network is
				// checked first.
				switch (loadState) {
				case 0:
					showToast("图集正在加载，请稍候");
					break;
				case 1:
					openComments();
					break;
				case 2:
					showToast("加载图集失败");
					break;
				case 3:
					showToast("网络不可用，请稍后重试");
					break;
				case 4:
					if (NetworkUtil.isAvailable(this)) {
						openComments();
					} else {
						showToast("网络不可用，请稍后重试");
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.collectionBt:
			// Bookmarking is not gated by loadState, and the debounce applies only to its
			// logged-out prompt.
			toggleCollection(article);
			break;
		case R.id.shareBt:
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				lastClickTime = System.currentTimeMillis();
				switch (loadState) {
				case 0:
					showToast("图集正在加载，请稍候");
					break;
				case 1:
					ShareManager.getInstance(this).share(currentArticle,ShareType.ALBUM_SHARE,currentArticle.getLink());
					break;
				case 2:
					showToast("加载图集失败");
					break;
				case 3:
					showToast("网络不可用，请稍后重试");
					break;
				case 4:
					if (NetworkUtil.isAvailable(this)) {
						ShareManager.getInstance(this).share(currentArticle,ShareType.ALBUM_SHARE,currentArticle.getLink());
					} else {
						showToast("网络不可用，请稍后重试");
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	//收藏按钮
	private void toggleCollection(final AlbumArticle article) {
		// The session id is read up front for both server requests.
		String sid = PrefsManager.getInstance(this).getString("sid");
		// 判断是否登录，没有登录，跳转登录页面
		if (!app.isLoggedIn()) {
			// Logged out: a prompt and the login screen open with "fromContent", and
			// onActivityResult calls back here after a successful login.
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				lastClickTime = System.currentTimeMillis();
				showToast(getString(R.string.msg_unlogin));
				Intent intent = new Intent(this, LoginManage.class);
				intent.putExtra("fromContent",true);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		} else {

			if (article != null) {
				// The bookmark list lives under COLLECTION_CACHE_DIR plus the hash code of the
				// Collections class name; every save uses the same key.
				final Collections collections = (Collections) AppCache.getInstance().read(
						AppConfig.COLLECTION_CACHE_DIR
								+ String.valueOf(Collections.class.getName()
								.hashCode()));
				// Removal: the icon is cleared, the first cached entry with this id is removed and
				// saved, the session drops the id, and the server is told only when the network is
				// up. Success confirms; an expired login logs out, puts the article back at the
				// front of the list and rolls the session back.
				if (UserSession.getInstance(this).isCollected(article.getId() + "")){
					collectionButton.setBackgroundResource(R.drawable.web_nav_uncollection_night);
					if (collections != null
							&& collections.getArticles() != null
							&& collections.getArticles().size() > 0) {
						ArrayList<Article> articles = collections.getArticles();
						for (int i = 0; i < articles.size(); i++) {
							if (articles.get(i).getId() == article.getId()) {
								collections.getArticles().remove(i);
								break;
							}
						}
						AppCache.getInstance().save(
								collections,
								AppConfig.COLLECTION_CACHE_DIR
										+ String.valueOf(Collections.class
										.getName().hashCode()));
					}
					UserSession.getInstance(this).removeCollection(article.getId()+"");
					if(NetworkUtil.isAvailable(this)){
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", article.getId()+"");
						params.put("sid", sid);
						params.put("dosubmit", "1");
						params.put("catid", article.getCategoryId()+"");
						CollectionApi.remove(params, new StringCallback() {
							
							@Override
							public void onResponse(String response, int id) {
								if (JsonParser.isSuccess(response)) {
									UserSession.getInstance(Album.this)
											.confirmRemoved(article.getId() + "");
								} else if (JsonParser.isLoginExpired(response)){
									app.logout();
									if(collections != null && collections.getArticles() != null){
										collections.getArticles().add(0, article);
										AppCache.getInstance().save(
												collections,
												AppConfig.COLLECTION_CACHE_DIR
														+ String.valueOf(Collections.class
														.getName().hashCode()));
									}
									UserSession.getInstance(app)
											.rollbackCollection(article.getId() + "");
									}
							}
							
							// A request error leaves the local removal in place.
							@Override
							public void onError(Call call, Exception e, int id) {
								
							}
						});
					}
					showToast(getString(R.string.msg_collection_del));
				} else {
					// Adding puts the article at index 0 of the cached list, so newest bookmarks
					// come first.
					collectionButton.setBackgroundResource(R.drawable.web_nav_collectioned);
					if (collections != null
							&& collections.getArticles() != null){
						collections.getArticles().add(0,article);
						AppCache
								.getInstance()
								.save(collections,
										AppConfig.COLLECTION_CACHE_DIR
												+ String.valueOf(Collections.class
												.getName()
												.hashCode()));
					}
					// The session records both the article id and its category id, matching the
					// "catid" sent to the server.
					UserSession.getInstance(this).addCollection(article.getId() + "" ,article.getCategoryId()+"");
					if(NetworkUtil.isAvailable(this)){
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", article.getId()+"");
						params.put("sid", sid);
						params.put("dosubmit", "1");
						params.put("catid", article.getCategoryId()+"");
						CollectionApi.add(params,new StringCallback() {

							@Override
							public void onResponse(String response, int id) {
								if(JsonParser.isSuccess(response)){
									UserSession.getInstance(Album.this).confirmAdded(article.getId() + "" );
								} else if(JsonParser.isLoginExpired(response)){
									app.logout();
									// On expired login the optimistic add is undone: first
									// matching entry removed, list saved, session rolled back.
									if(collections != null && collections.getArticles() != null && collections.getArticles().size() > 0){
										ArrayList<Article> articles = collections.getArticles();
										for(int i = 0; i < articles.size(); i++){
											if(articles.get(i).getId() == article.getId()){
												collections.getArticles().remove(i);
												break;
											}
										}
										AppCache.getInstance().save(collections,AppConfig.COLLECTION_CACHE_DIR + String.valueOf(Collections.class.getName().hashCode()));
										UserSession.getInstance(app).rollbackCollection(article.getId()+"");
									}
								}
							}

							@Override
							public void onError(Call call, Exception e,
							                    int id) {

							}

						});
					}

					// The toast shows at once, before the server answers.
					showToast(getString(R.string.msg_collection_success));
				}
			}
		}
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Acts only on a successful return from the login screen started by toggleCollection.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
			collectionButton.setImageResource(app.isLoggedIn() && article != null && UserSession.getInstance(this).isCollected(article.getId()+"") ? R.drawable.web_nav_collectioned : R.drawable.web_nav_uncollection_night);
			// toggleCollection runs again now that the user is logged in, flipping whatever
			// bookmark state it finds for this article.
			toggleCollection(article);
		}
	}
	
	/**
	 * 打开评论界面
	 */
	private void openComments() {
		Intent intent = new Intent(this, CommentList.class);
		//分类 id 为 0 时按分类名补全
		int categoryId = article.getCategoryId();
		// A category id of 0 is filled from two fixed category names to fixed ids; any other name
		// keeps 0.
		if (categoryId == 0) {
			if (article.getCategoryName() != null
					&& "抢鲜报".equals(article.getCategoryName())) {
				categoryId = 750;
			} else if (article.getCategoryName() != null
					&& "昨日回放".equals(article.getCategoryName())) {
				categoryId = 751;
			}
		}
		intent.putExtra("articleId", article.getId());
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("articleLink", article.getLink());
		startActivity(intent);
	}

	/**
	 * The area is not clickable while spinning, so taps do nothing until a load fails.
	 */
	private void showLoading() {
		loadingContainer.setVisibility(View.VISIBLE);
		loadingContainer.setClickable(false);
		progressWheel.setVisibility(View.VISIBLE);
		progressWheel.spin();
		reloadView.setVisibility(View.GONE);
	}

	/**
	 * Registers the click listener and makes the area clickable, turning it into the retry button.
	 */
	private void showLoadError() {
		loadingContainer.setVisibility(View.VISIBLE);
		loadingContainer.setOnClickListener(this);
		loadingContainer.setClickable(true);
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);
		reloadView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by setupView once content is ready; it also disables the retry tap.
	 */
	private void hideLoading() {
		loadingContainer.setVisibility(View.GONE);
		loadingContainer.setClickable(false);
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);

	}
	
}
