/*
 * Shows one topic's article list. The topic arrives in the launching intent either as a menu or as
 * a topic article copied into a new menu, and saved state can replace it. On start, a
 * SpecialArticleList cached on disk under a name built from the menu name is read and shown, and
 * page 1 is requested from the server when there is no usable cache or the cache says it needs an
 * update. Page 1 replaces the list and rewrites the cache, while later pages are appended. The
 * same cached object keeps the file names of opened articles, which drive the read marks, and
 * tapping a row opens a text, photo or link screen by article type.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.object.SpecialArticleList;
import com.qualaza.epaper.util.Constant;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 专题
 * 
 */
public class Special extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.MyListViewListener {
    /**
     * Used for row thumbnails: shows the small default image while loading and resets the view
     * first, because rows are recycled.
     */
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    /**
     * Used for the static banner on the first row: same caching as options, but with no
     * placeholder image.
     */
    private DisplayImageOptions options1; // DisplayImageOptions是用于设置图片显示的类
	private PullToRefreshListView listView;
	private LinearLayout nightLayout;// 夜间模式
	
	private ImageButton backBt;// 返回按钮
	private ImageButton shareBt;
	
	private Menu menu;// 菜单
	private List<Article> articleList;// 文章列表
	/**
	 * Last page number that produced rows. It is set only in displayData when a page is not empty,
	 * so a failed or empty load-more retries the same next number.
	 */
	private int page = 1;//当前获得的页号
	
	private MyAdapter adapter; // 配置器
	/**
	 * The cached object written to and read from disk. It holds the first page of articles, the
	 * update time and the file names of opened articles. saveRead and initReadStatus both read it,
	 * so it must be set before they run.
	 */
	private SpecialArticleList specialArticleList;
	
	/**
	 * Banner size applied to the first row, computed once in onCreate from the screen width.
	 */
	private LinearLayout.LayoutParams mParams;

	/**
	 * Set in the request's onStart and cleared in onFinish, so a refresh or load-more fired while
	 * a request is running is refused in getDataFromServer.
	 */
	private boolean isLoading;// 标识是否正在加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_thumb_small) // 资源文件ID，可以在加载过程中显示临时图片
		.resetViewBeforeLoading(true) // 重置ImageView
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		options1 = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true) // 重置ImageView
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		int screenWidth = Device.getDisplayWidth(this);
        // Keeps the banner at a 640:210 width-to-height ratio using integer division, e.g. a
        // 1080-pixel-wide screen gives 1080*210/640 = 354 pixels of height.
        int coverHeight = screenWidth * 210 / 640;
        mParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, coverHeight);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			menu = (Menu) bundle.getSerializable("menu");
			// 新版页面传入的是专题文章（specialArticle）
			SpecialArticle special = (SpecialArticle) bundle.getSerializable("specialArticle");
			// A menu passed directly takes priority. Only when it is absent is a menu built from
			// the topic article's title, link and banner URL, so the rest of the class can work on
			// menu alone.
			if (menu == null && special != null) {
				menu = new Menu();
				menu.setName(special.getTitle());
				menu.setLink(special.getLink());
				menu.setBannerUrl(special.getBannerUrl());
			}
		}
		// 从保存的状态中恢复数据
		if (savedInstanceState != null) {
			// Saved state, when present, overrides whatever the intent supplied.
			menu = (Menu) savedInstanceState.getSerializable("menu");
		}

		// init must run before displayCacheData, because showing cached rows uses listView and its
		// listener.
		init();// 初始化
		displayCacheData();// 显示缓存数据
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
		// Redraws existing rows so read flags set in onItemClick before another screen opened show
		// their read color on return.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 保存数据
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the menu is saved; the article list is rebuilt from the disk cache or the server in
		// onCreate.
		savedInstanceState.putSerializable("menu", menu);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * 获取之前保存的数据
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		menu = (Menu) savedInstanceState.getSerializable("menu");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * @Description 初始化
	 */
	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Sets the transparency of the night-mode overlay's background from the application-wide
		// night-style value.
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		shareBt = (ImageButton) findViewById(R.id.shareBt);
		backBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Load-more starts enabled; displayData later turns it off for empty or short pages and
		// for menus with child menus.
		listView.setPullLoadMoreEnable(true);//设置可以上拉加载更多
		listView.setOnItemClickListener(this);
		listView.setMyListViewListener(this);
	}

	/**
	 * 初始化已读状态
	 * 
	 * @param articleList
	 */
	private void initReadStatus(List<Article> articleList) {
		// Returns with no changes when either list is empty. For a non-empty list, it marks an
		// article read when its file name matches any stored clicked name; articles with empty
		// file names are skipped. Comparison is a nested linear scan.
		if (articleList == null || articleList.size() <= 0
				|| specialArticleList.getClicksArticle() == null
				|| specialArticleList.getClicksArticle().size() <= 0) {
			return;
		}
		int acount = articleList.size();
		int bcount = specialArticleList.getClicksArticle().size();
		for (int i = 0; i < acount; i++) {
			String afileName = articleList.get(i).getFileName();
			if (TextUtils.isEmpty(afileName)) {
				continue;
			}
			for (int j = 0; j < bcount; j++) {
				if (afileName.equals(specialArticleList.getClicksArticle()
						.get(j))) {
					articleList.get(i).setHasRead(true);
					break;
				}
			}
		}
	}

	/**
	 * 保存已读状态
	 * 
	 * @param fileName
	 */
	private void saveRead(String fileName) {
		// Adds the file name to the clicked list only if it is not already there. It writes the
		// whole cached object back to the same file that displayCacheData reads, and relies on
		// specialArticleList already being set by the cache or by saveData.
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		List<String> clicksArticle = specialArticleList.getClicksArticle();
		boolean needSave = false;
		if (clicksArticle != null) {
			boolean isLived = false;
			int acount = clicksArticle.size();
			for (int i = 0; i < acount; i++) {
				if (fileName.equals(clicksArticle.get(i))) {
					isLived = true;
					break;
				}
			}
			if (!isLived) {
				clicksArticle.add(fileName);
				needSave = true;
			}
		} else {
			clicksArticle = new ArrayList<String>();
			clicksArticle.add(fileName);
			needSave = true;
		}
		if (!needSave || clicksArticle == null || clicksArticle.size() <= 0) {
			return;
		}
		// Keeps the list capped at one over 100 after an add. For example, 100 stored names plus a
		// new one gives 101, and the oldest (index 0) is dropped, leaving 100.
		if (clicksArticle.size() > 100) {
			clicksArticle.remove(0);
		}
		specialArticleList.setClicksArticle(clicksArticle);
		FileIOUtil.saveObject2File(specialArticleList,
				SpecialArticleList.CACHE_PATH + "special" + "_" + menu.getName());
	}

	/**
	 * @Description 显示缓存数据
	 */
	private void displayCacheData() {
		if (menu != null) {
			String fileName = SpecialArticleList.CACHE_PATH + "special" + "_"
					+ menu.getName();
			// Stays true when there is no cache file or the cached list is empty, so the server is
			// always asked in those cases; otherwise the cached object's own staleness check
			// decides.
			boolean needUpdate = true;
			if (FileIOUtil.fileISExists(fileName)) {
				specialArticleList = (SpecialArticleList) FileIOUtil
						.readObjectFromFile(fileName);
				if (specialArticleList != null
						&& specialArticleList.getArticleList() != null
						&& specialArticleList.getArticleList().size() > 0) {
					needUpdate = specialArticleList.dataNeed2Update();
					initReadStatus(specialArticleList.getArticleList());
					// Cached rows are shown as page 1, so they replace any list and get a fresh
					// adapter, with the cached update time shown as the refresh time.
					displayData(specialArticleList.getArticleList(), 1,specialArticleList.getLastUpdateTimeStr());
				}
			}
			if (needUpdate) {
				getDataFromServer(1);
			}
		}
	}

	/**
	 * 显示数据
	 * 
	 * @param articleList
	 * @param page
	 * @param lastUpdateTimeStr 
	 */
	private void displayData(List<Article> articleList, int page, String lastUpdateTimeStr) {
		// An empty page also turns off load-more. The message depends on whether the first page or
		// a later page came back empty.
		if (articleList == null || articleList.size() <= 0) {
			listView.setPullLoadMoreEnable(false);
			if (page == 1) {
				showMsg("加载失败");
			} else {
				showMsg("没有更多数据");
			}
			return;
		}
		this.page = page;
		// Page 1 (or the first data ever) replaces the list and creates a new adapter. Later pages
		// are appended to the same list and the current adapter is notified.
		if (this.articleList == null || page == 1) {
			this.articleList = articleList;
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			listView.setRefreshTime(lastUpdateTimeStr);
			// 如果有子菜单，不可上拉加载
            if (menu.getChildList() != null && menu.getChildList().size() != 0) {
                listView.setPullLoadMoreEnable(false);
            } else {
                listView.setPullLoadMoreEnable(true);
            }
		} else {
			this.articleList.addAll(articleList);
			adapter.notifyDataSetChanged();
		}
		// A page shorter than 20 rows is treated as the last one. For example, 15 rows on page 3
		// disables load-more, while exactly 20 leaves it on.
		if (articleList.size() < 20) {
			listView.setPullLoadMoreEnable(false);
		}
	}

	/**
	 * 
	 * @Description 更新数据
	 */
	private void getDataFromServer(final int page) {
		if (TextUtils.isEmpty(menu.getLink())) {
			showMsg("无相应的数据接口");
			return;
		}
		if (isLoading) {
			showMsg("数据加载中，请稍候");
			return;
		}
		String url;
		// Chooses the query separator from the link, e.g. "…/list?cat=1" becomes
		// "…/list?cat=1&page=2" and "…/list" becomes "…/list?page=2".
		if (menu.getLink().contains("?")) {
			url = menu.getLink() + "&page=" + page;
		} else {
			url = menu.getLink() + "?page=" + page;
		}
		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
			}

			@Override
			public void onSuccess(String content) {
				// Rows are parsed from the response text. Only page 1 is written to the disk
				// cache, and saveData runs before initReadStatus so specialArticleList exists when
				// the read marks are applied.
				if (content != null && content.length() > 0) {
					List<Article> articleList = JsonUtil.getNewsSearchList(content, null);
					if(page == 1){
						saveData(articleList);
					}
					initReadStatus(articleList);
					displayData(articleList, page, PublicFunction
							.getLastUpdateTimeStr(System.currentTimeMillis()));
				} else {
					// An empty body on a later page means no more data, so load-more is disabled;
					// on page 1 only a failure message is shown.
					if (page == 1) {
						showMsg("加载失败");
					} else {
						listView.setPullLoadMoreEnable(false);
						showMsg("没有更多数据");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showMsg("加载失败");
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the loading flag is always cleared and
				// the pull and load-more indicators are stopped.
				isLoading = false;
				stopLoad();
				super.onFinish();
			}
		});
	}
	/**
	 * 保存数据
	 * @param articleList
	 */
	private void saveData(List<Article> articleList) {
		if (articleList != null) {
			// Creating the object here keeps any clicked names already in an existing cache,
			// because only the article list and update stamp are replaced.
			if (specialArticleList == null) {
				specialArticleList = new SpecialArticleList();
			}
			specialArticleList.setArticleList(articleList);
			specialArticleList.setDataUpdated();
			String fileName = SpecialArticleList.CACHE_PATH + "special" + "_"
					+ menu.getName();
			FileIOUtil.saveObject2File(specialArticleList, fileName);
		}
	}

	/**
	 * @Description 停止刷新和加载更多
	 */
	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * 显示分享面板
	 */
	private void showShare() {
	    // Sharing is skipped, with a message, when there is no network connection.
	    if (!WebUtil.isConnected(this)) {
	        PublicFunction.showMsg(this, "网络不可用，请稍后重试");
	        return;
	    }
        String title = menu.getName() + "专题";
        // The share link is built from the menu name with '#' removed and URL-encoded.
        String webUrl = "http://m.news.example/zhuanti/getList?ztname="+URLEncoder.encode(menu.getName().replace("#", ""));
        int titleLength = PublicFunction.getStringCount(title);
        int webUrlLength = PublicFunction.getStringCount(webUrl) + 2;
        int shareWithTitle = PublicFunction.getStringCount("(分享自示例新闻Android版)");
        // Character budget left for the title after the link (its count plus 2 for spacing) and
        // the fixed suffix, all counted with getStringCount. For example, with a link worth 40 and
        // a suffix worth 20, count is 280 - 42 - 20 = 218, and a longer title is cut to 216
        // followed by "... ".
        int count = 280 - webUrlLength - shareWithTitle;
        String resultTitle = title + " " + webUrl + " (分享自示例新闻Android版)";
        if (titleLength > count) {
            try {
                // If cutting fails, the exception is printed and the untrimmed text built above is
                // shared.
                resultTitle = PublicFunction.substring(title, count - 2, "... ") + webUrl + " (分享自示例新闻Android版)";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	    // The SDK is initialized before the share panel is built.
	    ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 分享时的通知图标和标题
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(resultTitle);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl("http://app.epaper.example/download/epaper/ico-200.jpg");
        oks.setUrl(webUrl);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
               
                // 新浪微博和腾讯微博不带图片
                if (platform.getName().equals("SinaWeibo") || platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setImageUrl(null);
                }

            }

        });
        // 启动分享GUI
        oks.show(this);
	}
	
	/**
   * 展示横幅图（gif），无缓存时先下载
   * @param url
   * @param gifImageView
   */
  @SuppressWarnings("deprecation")
  private void displayBanner(String url,final GifImageView gifImageView){
      // The cache name is the last path segment of the URL, e.g. ".../img/top.gif" is stored as
      // "top.gif" under the ad directory. A cached file is shown directly; otherwise it is
      // downloaded first.
      final String fileName = url.substring(url.lastIndexOf("/")+1);
      boolean fileIsExist = FileIOUtil.fileISExists(Constant.AD_PATH+fileName);
      if(!fileIsExist){
          String[] allowedTypes = new String[] { "image/png", "image/jpeg","image/gif"};
          // Only PNG, JPEG or GIF responses are accepted. The bytes are saved first and then
          // loaded from the file as a GifDrawable.
          HttpClient.get(url, null, new BinaryHttpResponseHandler(allowedTypes) {
              
              @Override
              public void onSuccess(byte[] binaryData) {
                  // Nothing is saved or shown when the ad directory cannot be created.
                  if(FileIOUtil.createADPath()){
                      FileIOUtil.saveByteData2jpg(binaryData, Constant.AD_PATH + fileName);
                      GifDrawable gifDrawable;
                      try {
                          gifDrawable = new GifDrawable(Constant.AD_PATH + fileName);
                          gifImageView.setBackgroundDrawable(gifDrawable);
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
              };
          });
      } else {
          GifDrawable gifDrawable;
          try {
              gifDrawable = new GifDrawable(Constant.AD_PATH + fileName);
              gifImageView.setBackgroundDrawable(gifDrawable);
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
  }

  /**
   * 显示相同标签文章  
   * @param tag
   */
  private void showTagsArticle(String tag) {
      Intent intent = new Intent(Special.this, TagsArticle.class);
      intent.putExtra("tag", tag);
      startActivity(intent);
  }
  
  /**
   * 打开栏目文章列表
   * @param categoryName
   */
  private void startColumnsNewsActivity(String categoryName) {
      // Finds the first child menu whose name equals the category name and opens that menu's
      // column list; with no match nothing happens.
      List<Menu> menuList = menu.getChildList();
      // 查询所点击cat在子菜单中的位置
      int index = -1;
      for(int i = 0;i < menuList.size();i++){
          if(categoryName.equals(menuList.get(i).getName())){
              index = i;
              break;
          }
      }
      // 未找到该栏目
      if(index == -1){
          return;
      }
      Intent intent = new Intent(Special.this, ColumnsNews.class);
      intent.putExtra("menu", menuList.get(index));
      startActivity(intent);
  }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:
			finish();// 结束
			break;
		case R.id.shareBt:
	        showShare();
	        break;
		default:
			break;
		}
	}
	
	@Override
    public void onRefresh() {
        getDataFromServer(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that produced rows.
        getDataFromServer(page + 1);
    }

    @Override
    public void setUpdateTime() {
        // Shows the cached object's update time as the refresh label when a cache has been loaded.
        if (specialArticleList != null) {
            listView.setRefreshTime(specialArticleList.getLastUpdateTimeStr());
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The positions reported here are one ahead of articleList indices, so position 1 maps to
        // the first article.
        Article article = articleList.get(position - 1);
        // The read flag is set in memory at once, and the file name is also persisted so the mark
        // survives reloads.
        articleList.get(position - 1).setHasRead(true);
        String fileName = article.getFileName();
        if (fileName != null && fileName.length() > 0) {
            saveRead(fileName);
        }
        // Text and photo articles are both logged as a read event with date, category and title.
        // Link articles open only when a link is present, and any other type is ignored.
        if (article.getType() == ArticleType.TEXT) {
            StatService.onEvent(
                    this,
                    "readArticle",
                    "(" + article.getNewsDate() + ")("
                            + article.getCategoryName() + ")"
                            + article.getTitle());
            Intent intent = new Intent(Special.this, Content.class);
            intent.putExtra("article", article);
            intent.putExtra("categoryName", article.getCategoryName());
            // Pull-to-load of earlier articles is turned off in the content screen opened from
            // here.
            intent.putExtra("allowPullToLoadArticle", false);// 不可下拉历史文章
            startActivity(intent);
        } else if (article.getType() == ArticleType.PHOTO) {
            StatService.onEvent(
                    this,
                    "readArticle",
                    "(" + article.getNewsDate() + ")("
                            + article.getCategoryName() + ")"
                            + article.getTitle());
            Intent intent = new Intent(Special.this, Photo.class);
            // Photo-type rows are cast to PhotoArticle for the photo screen.
            intent.putExtra("photoArticle", (PhotoArticle) article);
            intent.putExtra("newsDate", article.getNewsDate());
            startActivity(intent);
        } else if (article.getType() == ArticleType.LINK) {
            String link = article.getLinkUrl();
            if (link != null && link.length() > 0) {
                Intent intent = new Intent(Special.this, WebLink.class);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        }
    }

	/**
	 * 适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows articleList directly, so appending pages and calling
			// notifyDataSetChanged is enough to show them.
			return articleList != null ? articleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Code in this class reads articles from articleList directly and does not use this
			// method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views for a new row are looked up once and kept in a ViewHolder on the view's tag.
			// Recycled rows reuse them, so every field below must be set on each call or it keeps
			// an old row's value.
			if (view == null) {
			    viewHolder = new ViewHolder();
			    view = LayoutInflater.from(Special.this).inflate(R.layout.special_news_list_item,
						null);
			    viewHolder.bannerLayout = (FrameLayout) view
                        .findViewById(R.id.bannerLayout);
			    viewHolder.nameContainer = (RelativeLayout) view
	                    .findViewById(R.id.nameContainer);
			    viewHolder.catContainer = (LinearLayout) view
			            .findViewById(R.id.catContainer);
			    viewHolder.adGifView = (GifImageView) view.findViewById(R.id.adGifView);
				viewHolder.titleView = (TextView) view.findViewById(R.id.titleView);
				viewHolder.photoView = (ImageView) view.findViewById(R.id.photoView);
				viewHolder.photoLayout = (LinearLayout) view.findViewById(R.id.photoLayout);
				viewHolder.descView = (TextView) view.findViewById(R.id.descView);
				viewHolder.publishTimeView = (TextView) view.findViewById(R.id.publishTimeView);
				viewHolder.tagView = (TextView) view.findViewById(R.id.tagView);
				viewHolder.catName = (TextView) view.findViewById(R.id.catName);
				viewHolder.tagTextView = (TextView) view.findViewById(R.id.tagTextView);//标签
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.descView.setText(articleList.get(position).getDesc());
			String publishTimeStr = articleList.get(position).getPublishTime();
			if (TextUtils.isEmpty(publishTimeStr)) {//发表时间为空
			    publishTimeStr = articleList.get(position).getNewsDate();
			} else {
			    // A present publish time has its first five characters dropped; when it is empty
			    // the news date is shown instead.
			    publishTimeStr = publishTimeStr.substring(5);
            }
			viewHolder.publishTimeView.setText(publishTimeStr);
			
			//只有第一行显示横幅
            if (position != 0) {
                viewHolder.bannerLayout.setVisibility(View.GONE);
            } else {
                viewHolder.bannerLayout.setLayoutParams(mParams);
                viewHolder.bannerLayout.setVisibility(View.VISIBLE);
                // An empty listener makes the banner clickable, so a tap on it does nothing
                // instead of reaching onItemClick.
                viewHolder.bannerLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    }
                });
                String url = menu.getBannerUrl();
                boolean isGif = false;
                // With no banner URL, the topic name is shown in its place; otherwise the name
                // block is hidden.
                if(TextUtils.isEmpty(url)){//不含横幅url
                    viewHolder.tagView.setText(menu.getName());
                    viewHolder.nameContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.nameContainer.setVisibility(View.GONE);
                    // The extension is the text after the last dot, lowercased, so ".GIF" and
                    // ".gif" both go to the animated-GIF path, and other images go through the
                    // image loader.
                    String extendName = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
                    if(extendName.equals("gif")){
                        isGif = true;
                    }
                    if(isGif){//横幅图动图
                        displayBanner(url,viewHolder.adGifView);
                    } else {//横幅图静图
                        imageLoader.displayImage(url, viewHolder.adGifView, options1);
                    }
                }
            }
			StringBuilder tmpTitle = new StringBuilder();
			
			//标签处理
			String tag = articleList.get(position).getTag();
			if (tag != null && tag.length() > 0) {
			    // Full-width commas are turned into plain commas and only the first tag is kept,
			    // e.g. "a，b,c" becomes "a,b,c" and then "a".
			    if(tag.contains("，")){
			        tag = tag.replace("，", ",");
			    }
			    if(tag.contains(",")){
			        tag = tag.split(",")[0];
			    }
			}
			// A final copy is needed because the click listener captures it.
			final String tag1 = tag;
			if (tag != null && tag.length() > 0) {
	            viewHolder.tagTextView.setText(tag);
	            viewHolder.tagTextView.setVisibility(View.VISIBLE);
	            viewHolder.tagTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.article_tag_selector));
                viewHolder.tagTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showTagsArticle(tag1);
                    }
                });
                //计算一共占用了几个汉字的位置
                Paint textPaintWidth = new Paint();
                textPaintWidth.setTextSize(viewHolder.tagTextView.getTextSize());
                float tagViewLength = textPaintWidth.measureText(viewHolder.tagTextView.getText().toString());
                
                textPaintWidth.setTextSize(viewHolder.titleView.getTextSize());
                // Works out how many full-width spaces, at the title's text size, cover the tag's
                // width, so the title text starts after the tag placed over it. The count is
                // rounded and one is added, e.g. a 60-pixel tag with 24-pixel spaces gives
                // (int)(2.5 + 0.5) + 1 = 4 spaces.
                int count = (int)(tagViewLength / textPaintWidth.measureText("　") + 0.5) + 1;
                for(int i = 0;i < count;i++){
                    tmpTitle.append("　");
                }
	        } else {
	            viewHolder.tagTextView.setVisibility(View.GONE);
	        }
			tmpTitle.append(articleList.get(position).getTitle());
			viewHolder.titleView.setText(tmpTitle.toString());
			String titleColor = articleList.get(position).getTitleColor();
			// A custom title color from the article is parsed here; otherwise the default title
			// color is used.
			if (titleColor != null && titleColor.length() > 0) {
				viewHolder.titleView.setTextColor(Color.parseColor(titleColor));
			} else {
			    viewHolder.titleView.setTextColor(getResources().getColor(R.color.news_title_color));
			}
			
			String photoUrl = articleList.get(position).getThumbUrl();
			if (photoUrl != null && photoUrl.length() > 0) {
				viewHolder.photoLayout.setVisibility(View.VISIBLE);
				viewHolder.photoView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(photoUrl, viewHolder.photoView, options);
				// Rows with a thumbnail give the description one line; rows without give it two.
				viewHolder.descView.setMaxLines(1);
			} else {
				viewHolder.photoLayout.setVisibility(View.GONE);
				viewHolder.photoView.setVisibility(View.GONE);
				viewHolder.descView.setMaxLines(2);
			}
			if (menu.getChildList() != null && menu.getChildList().size() > 0) {
		        // With child menus, a category header is shown only where the category changes
		        // from the previous row, e.g. categories A, A, B show headers on rows 0 and 2.
		        // Tapping the header opens that category's column list.
		        if (position != 0 && articleList.get(position).getCategoryName().equals(articleList.get(position - 1).getCategoryName())) {
		            viewHolder.catContainer.setVisibility(View.GONE);
		        } else {
		            viewHolder.catContainer.setVisibility(View.VISIBLE);
		            viewHolder.catName.setText(articleList.get(position).getCategoryName());
		            viewHolder.catContainer.setOnClickListener(new View.OnClickListener() {
		                
		                @Override
		                public void onClick(View v) {
		                  startColumnsNewsActivity(articleList.get(position).getCategoryName());
		                }
		            });
                }
            } else {
                viewHolder.catContainer.setVisibility(View.GONE);
            }
			// Read state sets the final title color; unread rows keep a custom color chosen above.
			if (articleList.get(position).isHasRead()) {
			    viewHolder.titleView.setTextColor(getResources().getColor(R.color.news_desc_color));
			} else if (titleColor == null || titleColor.length() == 0) {
			    viewHolder.titleView.setTextColor(getResources().getColor(R.color.news_title_color));
			}
			return view;
		}
	}

	/**
	 * Holds a row's views so recycled rows skip repeated lookups. tagView shows the topic name
	 * when there is no banner, while tagTextView holds the article's own tag.
	 */
	static class ViewHolder {
	    FrameLayout bannerLayout;
	    RelativeLayout nameContainer;
	    GifImageView adGifView;
		TextView titleView;
		ImageView photoView;
		LinearLayout photoLayout;
		TextView descView;
		TextView publishTimeView;
		TextView tagView;
		LinearLayout catContainer;//有子菜单时，单独分区标签
		TextView catName;
		TextView tagTextView;//文章标签
	}
}
