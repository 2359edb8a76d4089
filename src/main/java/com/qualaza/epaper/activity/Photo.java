package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.thread.DownloadFileThread1;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.RoundProgressBar;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 图片类新闻详情类
 */
public class Photo extends BaseActivity implements View.OnClickListener {
	private ImageButton backBt;
	private ImageButton shareBt;
	private LinearLayout nightLayout;
	private WebView photoWebView;
	private PhotoArticle photoArticle;
	private String newsDate;
	private DownloadFileThread1 downloadPhoto;
	
	// 显示图片下载进度
	private RoundProgressBar progressBar;
	private TextView reloadTextView;
	private RelativeLayout photoLayout;
	private RelativeLayout loadingLayout;
	
	/**
	 * Set only in setDownloadCompleted; showShare refuses to share while it is false.
	 */
	private boolean photoIsDownloaded = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Negative codes are failures reported by the download thread. Each one shows a
			// message, and the loading view offers a tap to reload.
			case -4:
				showMsg("下载图片时发生异常");
				showReload();
				break;
			case -3:
				showMsg("没有可用的网络连接");
				showReload();
				break;
			case -2:
				showMsg("创建图片存储目录失败");
				showReload();
				break;
			case -1:
				showMsg("图片URL不合法");
				showReload();
				break;
			case 1:
				// 下载进度变化
				int progress = msg.arg2;
				updateDownloadStatus(progress);
				break;
			case 2:
				// 下载完成
				progressBar.setProgress(100);
				setDownloadCompleted();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_article);
		
		// Image loader options: cached in memory and on disc, decoded with integer subsampling.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// 获取新闻对象
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			photoArticle = (PhotoArticle) bundle.getSerializable("photoArticle");			
			newsDate = bundle.getString("newsDate");
			// With no newsDate extra, the article's publish time is used, cut at its first space,
			// so a value "D T" becomes "D".
			if (newsDate == null && photoArticle != null) {
				newsDate = photoArticle.getPublishTime();
				if (newsDate != null && newsDate.contains(" ")) {
					String[] temp = newsDate.split(" ");
					newsDate = temp[0];
				}
			}
		}

		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		shareBt = (ImageButton) findViewById(R.id.shareBt);
		backBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);

		photoWebView = (WebView) findViewById(R.id.photoWebView);
		photoWebView.getSettings().setSupportZoom(true);
		photoWebView.getSettings().setBuiltInZoomControls(true);
		photoWebView.getSettings().setUseWideViewPort(true);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingContainer);
		photoLayout = (RelativeLayout) findViewById(R.id.photoContainer);
		
		progressBar = (RoundProgressBar) findViewById(R.id.progressBar);
		reloadTextView = (TextView) findViewById(R.id.reloadTextView);
		
		if (photoArticle != null) {
			String photoUrl = photoArticle.getImageUrl();
			// Text after the last '/'; for "a/b/c.jpg" this is "c.jpg", and a URL without '/'
			// gives index 0, so the whole string is used.
			String photoName = photoUrl.substring(photoUrl.lastIndexOf("/")+1);
			if (!FileIOUtil.fileISExists(Constant.IMG_CACHE_PATH + photoName)) {
				downloadPhoto();
			} else {
				setDownloadCompleted();
			}
		} else {
			// With no article, no download starts and no page is rendered.
			PublicFunction.showMsg(this, "文章内容为空");
		}
		
	}

	/**
	 * 下载图片
	 */
	private void downloadPhoto() {
		// 图片目录不存在则建立文件目录
		if (!FileIOUtil.createImgCachePath()) {
			showMsg("创建图片存储目录失败");
		} else {
			// showLoading makes the loading container non-clickable, so taps during a running
			// download do not start a second one.
			showLoading();
			downloadPhoto = new DownloadFileThread1(this, handler,
					photoArticle.getImageUrl(), Constant.IMG_CACHE_PATH);
			downloadPhoto.start();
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
			if (downloadPhoto != null) {
				downloadPhoto.cancelDownload = true;
			}
			this.finish();
			break;
		case R.id.shareBt:
			this.showShare();
			break;
		// The container gets this listener only in showReload, so this retry path opens only after
		// a failure message.
		case R.id.loadingContainer:
			downloadPhoto();
			break;
		}
	}
	
	/**
	 * 显示loading状态
	 */
	private void showLoading() {
		photoLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		reloadTextView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示重新加载提示
	 */
	private void showReload() {
		progressBar.setVisibility(View.GONE);
		reloadTextView.setVisibility(View.VISIBLE);
		// Registering the listener also makes the view clickable again, undoing the
		// setClickable(false) from showLoading.
		loadingLayout.setOnClickListener(this);
	}
	
	/**
	 * 更新下载状态
	 */
	private void updateDownloadStatus(int progress) {
		progressBar.setProgress(progress);
	}
	
	/**
	 * 下载成功后进行的处理
	 */
	private void setDownloadCompleted() {
		photoIsDownloaded = true;
		loadingLayout.setVisibility(View.GONE);
		photoLayout.setVisibility(View.VISIBLE);
		
		String htmlStr = MyApplication.photoArticleTemplateHtml;
		String photoUrl = photoArticle.getImageUrl();
		String photoName = photoUrl.substring(photoUrl.lastIndexOf("/")+1);
		
		// The template's [photoUrl] placeholder is replaced with the local cached file, not the
		// remote URL.
		htmlStr = htmlStr.replace("[photoUrl]", "file://" + Constant.IMG_CACHE_PATH + photoName);

		photoWebView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8",
				null);

		// 记录浏览信息
		saveArticleViewStat();
	}
	
	/**
	 * 记录文章浏览信息
	 */
	private void saveArticleViewStat() {
		int id = photoArticle.getId();
		int cid = photoArticle.getCategoryId();
		// The statistic is recorded only when both the article id and the category id are
		// positive.
		if (id > 0 && cid > 0) {
			PublicFunction.articleViewStat(this, cid, id);
		}
	}
	
	/**
	 * 记录文章分享信息
	 */
	private void saveArticleShareStat(String platform) {
		int id = photoArticle.getId();
		int cid = photoArticle.getCategoryId();
		if (id > 0 && cid > 0) {
			PublicFunction.articleShareStat(this, cid, id, platform);
		}
	}

	/**
	 * 分享文章
	 */
	private void showShare() {
		// Checks in order: the photo is shown, then a network connection exists; only then is the
		// share UI built.
		if (!photoIsDownloaded) {
			PublicFunction.showMsg(this, "图片尚未加载完成，不能进行分享操作");
		} else if (!WebUtil.isConnected(this)) {
			showMsg("网络不可用，请稍后重试");
		} else {
			final String shareText = "分享图片：《示例财讯》" + newsDate + "期"
					+ photoArticle.getTitle();
			
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.setNotification(R.drawable.ic_launcher,
					getString(R.string.app_name));
			oks.setTitle(shareText);
			oks.setText(shareText);
			String photoUrl = photoArticle.getImageUrl();
			String photoName = photoUrl.substring(photoUrl.lastIndexOf("/")+1);
			// Both the cached local file and the remote image URL are handed to the share dialog.
			oks.setImagePath(Constant.IMG_CACHE_PATH + photoName);
			oks.setImageUrl(photoArticle.getImageUrl());
			oks.setSilent(false);
		
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform,
						Platform.ShareParams paramsToShare) {
					// Runs for each chosen platform. Email gets the share text followed by the
					// image URL, and every platform's name is recorded as a share statistic.
					if (platform.getName().equals("Email")) {
							paramsToShare.text = shareText + " （分享自示例财讯Android版） <br>" + photoArticle.getImageUrl();
					} else if (platform.getName().equals("Wechat")) {
					}
					
					// 保存分享统计信息
					saveArticleShareStat(platform.getName());
				}
			});

			// 启动分享GUI
			oks.show(this);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) cancels the download and finishes. The method
		// returns true for every key, so the default key handling is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			if (downloadPhoto != null) {
				downloadPhoto.cancelDownload = true;
			}
			this.finish();
       	}
    	return true;
	}
}
