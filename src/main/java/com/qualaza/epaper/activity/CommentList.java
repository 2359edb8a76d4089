/*
 * Shows an article's comment thread in a pull-to-refresh WebView and lets the reader post new
 * comments, with a pager of smiley codes for input. The page starts from a template holding the
 * comment HTML passed in. Pulling down reloads page 1 and pulling up asks for the next page. Each
 * server response is turned into HTML fragments and handed to the page's JavaScript showComment
 * function. A posted comment is built locally and shown at the top once the server reports
 * success. The page field and the publishComment flag are shared between the request callbacks and
 * the UI handlers.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.SmiliesListAdapter;
import com.qualaza.epaper.listener.SmiliesListener;
import com.qualaza.epaper.object.Comment;
import unnamed.HttpClient;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PositionBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.twentyfirstsq.sdk.network.WebUtil;

public class CommentList extends BaseFragmentActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<WebView>, SmiliesListener{

	private EditText commentView;
	private ImageButton backBt;
	private LinearLayout nightLayout;
	private PullToRefreshWebView pullRefreshWebView;
	private WebView webView;
	private LinearLayout smiliesContainer;
	private ImageView smiliesBt;
	private Button publishCommentBt;
	private ViewPager smiliesPager;
	private SmiliesListAdapter smiliesListAdapter;
	private PositionBar positionBar;
	
	/**
	 * Accumulated comment HTML for the article; it is saved across recreation so the page can be
	 * rebuilt without a network call.
	 */
	private String commentHtml;
	private int articleId;
	private int categoryId;
	private String articleLink;
	/**
	 * Set while a post request is in flight, so that repeated taps on the publish button are
	 * refused; both response callbacks clear it.
	 */
	private boolean publishComment = false;
	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread where
	 * the WebView must be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Last page the server answered for; it changes only inside onSuccess, so a failed or skipped
	 * load leaves it as it was.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		
		/**
		 * 可以从上个页面传值，也可以从保存实例状态里面读取
		 */
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			commentHtml = bundle.getString("commentHtml", "");
			articleId = bundle.getInt("articleId");
			categoryId = bundle.getInt("categoryId");
			articleLink = bundle.getString("articleLink");
		}
		// Saved state is read after the intent extras, so on recreation it overrides whatever the
		// intent carried.
		if(savedInstanceState != null){
			commentHtml = savedInstanceState.getString("commentHtml");
			articleId = savedInstanceState.getInt("articleId");
			categoryId = savedInstanceState.getInt("categoryId");
			articleLink = savedInstanceState.getString("articleLink");
		}
		// init must run before loadDataWithBaseURL because it assigns webView.
		init();
		//传递的HTML已经不是完整的了，需要拼上头部尾部
		String html = MyApplication.commentListTemplateHtml.replace("[comment]",commentHtml);
		// With the asset base URL, relative resources such as the default face.jpg resolve against
		// the app's assets folder.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		savedInstanceState.putString("commentHtml", commentHtml);
		savedInstanceState.putInt("articleId", articleId);
		savedInstanceState.putInt("categoryId", categoryId);
		savedInstanceState.putString("articleLink", articleLink);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		commentHtml = savedInstanceState.getString("commentHtml");
		articleId = savedInstanceState.getInt("articleId");
		categoryId = savedInstanceState.getInt("categoryId");
		articleLink = savedInstanceState.getString("articleLink");
		super.onRestoreInstanceState(savedInstanceState);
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

	/**
	 * 获取评论数据
	 * @param page
	 * @param refreshView
	 */
	private void getCommentData(final int page,final PullToRefreshBase<WebView> refreshView){
		// With no network nothing is requested, and refreshView is not completed here; both pull
		// callbacks check the network first for that reason.
		if(WebUtil.isConnected(this)){//检查网络
			RequestParams params = new RequestParams();
			params.put("newspaperid", "" + articleId);
			params.put("catid", "" + categoryId);
			params.put("page", "" + page);
			if(!TextUtils.isEmpty(articleLink))
				params.put("url_long",URLEncoder.encode(articleLink));
			HttpClient.get("http://comments.example/comment/getList", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					//请求开始的时候，自动显示加载中的视图
					refreshView.setRefreshing();
				}
				@Override
				public void onSuccess(String response) {
					// The requested page is recorded before parsing, so an empty later page still
					// moves the counter forward.
					CommentList.this.page = page;
					if(response != null && response.length() > 0){
						List<Comment> list = JsonUtil.getCommentList(response);
						parseCommentData(list,page);
					}else{
						//向js传入空的评论
						parseCommentData(null,page);
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					refreshView.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * 解析从服务器获取的json数据，并拼装成一个请求，传递给js
	 */
	private void parseCommentData(List<Comment> list,int page){
		if(list != null && list.size() > 0){
			String template = "<div class=\"message_list\"><div class=\"face\">|faceImg|</div>"
					+ "<div class=\"message_con\"><div class=\"name\"><span>|publishTime|</span>|userName|</div>"
					+ "<div class=\"txt\">|content|</div></div><div class=\"clb\"></div></div>";
			StringBuilder commentStr = new StringBuilder();
			int size = list.size();
			for(int i = 0;i < size;i++){
				String faceImg = "<img src=\"face.jpg\" width=\"35px\" height=\"35px\" />";
				String avatar = list.get(i).getAvatar();
				if(!TextUtils.isEmpty(avatar)){
					// The avatar URL is HTML-encoded because it is placed inside a double-quoted
					// src attribute.
					faceImg = "<img src=\"" + TextUtils.htmlEncode(avatar) + "\" width=\"35px\" height=\"35px\" />";
				}
				String msg = template.replace("|publishTime|",TextUtils.htmlEncode(list.get(i).getPublishTime()));
				msg = msg.replace("|userName|", TextUtils.htmlEncode(list.get(i).getUserName()));
				// The content is encoded first and smileys are replaced afterward, so the image
				// markup added for smileys is not itself escaped.
				msg = msg.replace("|content|", MyApplication.getInstance().replaceCommentsmilies(TextUtils.htmlEncode(list.get(i).getContent())));
				msg = msg.replace("|faceImg|", faceImg);
				commentStr.append(msg);
			}
			
			if(page > 0){
				commentHtml = commentHtml + commentStr.toString();
			}else{
				commentHtml = commentStr.toString() + commentHtml;
			}
			commentHtml = commentHtml.replace("'", "\\'");
			//解析完以后，把这个评论传递给js。
			showComment(escapeJs(commentStr.toString()),page);
		}else{
			if(page == 1){
				commentHtml = "暂无评论";
				showComment(commentHtml,page);
			}
		}
	}
	
	/**
	 * Makes a string fit inside a single-quoted JavaScript literal. Backslashes are doubled first;
	 * if quotes were handled first, their added backslashes would be doubled as well. For example,
	 * a\'b becomes a\\\'b.
	 */
	private String escapeJs(String s){
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 向js传入评论数据
	 * @param html
	 * @param page
	 */
	private void showComment(final String html,final int page){
		// Posting through the handler keeps loadUrl on the main thread, whatever thread the caller
		// is on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Builds a call like javascript:showComment('<div…>', 2); html must already be
				// escaped, or a quote in it would end the literal.
				webView.loadUrl("javascript:showComment('" + html + "', " + page + ")");
			}
		});
	}
	
	/**
	 * 发布评论
	 */
	private void pubblishComment(){
		//得到输入框里面的内容
		final String commentStr = commentView.getText().toString().trim();
		if(TextUtils.isEmpty(commentStr)){
			showMsg("评论内容不能为空");
		}else{
			// Checks run in order: empty text, then a request already in flight, then network.
			// Only when all pass is the flag set and a request sent.
			if(publishComment){
				showMsg("正在提交数据，请稍候");
			}else{
				if(!WebUtil.isConnected(this)){
					showMsg("没有可用的网络链接");
				}else{
					smiliesContainer.setVisibility(View.GONE);
					closeInputMethod();
					showProgressDialog("正在提交数据");
					publishComment = true;
					
					RequestParams params = new RequestParams();
					String userPhotoUrl = null;
					String userName = null;
					//用户已经登录的情况
					if(MyApplication.getInstance().isLogin() && MyApplication.getInstance().getUserInfo() != null){
						userName = MyApplication.getInstance().getUserInfo().getUserName();
						userPhotoUrl = MyApplication.getInstance().getUserInfo().getPhotoUrl();
						params.put("sid",MyApplication.getInstance().getUserInfo().getSid());
					}else{
						userName = "数字报Android读者";
					}
					// The comment is built before the request so the same object can be shown
					// locally on success without fetching the list again.
					final Comment comment = new Comment(userName, commentStr, PublicFunction.getPublishCommentTime(),userPhotoUrl);
					params.put("newspaperid",""+ articleId);
					params.put("catid", "" + categoryId);
					params.put("content", commentStr);
					params.put("username", userName);
					HttpClient.get("http://comments.example/comment/add", params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							publishComment = false;
							if(response != null && response.length() > 0){
								showPublishCommentResult(response,comment);
							}
						}
						@Override
						public void onFailure(Throwable e, String response) {
							publishComment = false;
							closeProgressDialog();
							showMsg("发表失败");
						}
					});
				}
			}
		}
	}

	/**
	 * 显示发表评论的结果
	 */
	private void showPublishCommentResult(String content,Comment comment){
		if(content != null && content.length() > 0){
			Map<String,String> result = JsonUtil.getInfo(content);
			// Only a status value of "1" in the parsed response counts as success; a missing map
			// or any other status shows the failure message.
			if(result != null && "1".equals(result.get("status"))){
				commentView.setText("");
				//发表成功以后，模拟评论
				List<Comment> commentList = new ArrayList<Comment>();
				commentList.add(comment);
				// Page 0 makes parseCommentData put the new comment before the existing ones.
				parseCommentData(commentList,0);
				
				setProgressDialogDone("发表成功");
			}else{
				closeProgressDialog();
				showMsg("发表失败");
			}
		}else{
			showMsg("发表失败");
		}
	}
	/**
	 * 初始化view和事件
	 */
	private void init(){
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(MyApplication.getInstance().getNightStyleAlpha());
		
		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		
		smiliesContainer = (LinearLayout) findViewById(R.id.smiliesContainer);
		smiliesBt = (ImageView) findViewById(R.id.smiliesBt);
		publishCommentBt = (Button) findViewById(R.id.publishCommentBt);
		commentView = (EditText) findViewById(R.id.commentView);
		smiliesBt.setOnClickListener(this);
		publishCommentBt.setOnClickListener(this);
		commentView.setOnClickListener(this);
		
		//初始化表情导航组件
		smiliesPager = (ViewPager) findViewById(R.id.smiliesPager);
		positionBar = (PositionBar) findViewById(R.id.positionBar);
		smiliesListAdapter = new SmiliesListAdapter(getSupportFragmentManager(), this);
		smiliesPager.setAdapter(smiliesListAdapter);
		// The position indicator is only wired up when there is more than one smiley page;
		// otherwise it is hidden and the pager gets no page listener.
		if(MyApplication.getInstance().getSmiliesPageCount() > 1){
			positionBar.setPageCount(MyApplication.getInstance().getSmiliesPageCount());
			positionBar.setCurrentPage(0);
			smiliesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int position) {
					positionBar.setCurrentPage(position);
				}
			});
		}else{
			positionBar.setVisibility(View.GONE);
		}
		setupWebview();//初始化webview
	}
	
	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebview(){
		pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		pullRefreshWebView.setOnRefreshListener(this);
		webView = pullRefreshWebView.getRefreshableView();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setClickable(true);
		// JavaScript must be on for the showComment calls made through loadUrl.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
	}

	private void showSmiliesContainer(){
		// Opening the panel also hides the keyboard so the two don't overlap; tapping again just
		// hides the panel.
		if(smiliesContainer.getVisibility() == View.GONE){
			closeInputMethod();
			smiliesContainer.setVisibility(View.VISIBLE);
		}else{
			smiliesContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 关闭输入法
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();
		if(isOpen){
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
		if(!WebUtil.isConnected(this)){
			showMsg("网络不可用，请稍后重试");
			refreshView.onRefreshComplete();
		}else{
			// Pull-down always reloads from page 1.
			getCommentData(1,refreshView);
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
		if(!WebUtil.isConnected(this)){
			showMsg("网络不可用，请稍后重试");
			refreshView.onRefreshComplete();
		}else{
			// Asks for the page after the last one answered, e.g. page 2 was loaded, so page 3 is
			// requested. page itself only changes when that request succeeds.
			getCommentData(page + 1,refreshView);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBt:
				finish();
				break;
			case R.id.publishCommentBt:
				pubblishComment();
				break;
			case R.id.smiliesBt:
				showSmiliesContainer();
				break;
			// Tapping the text field hides the smiley panel so the keyboard can take its place.
			case R.id.commentView:
				smiliesContainer.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * 表情图片被点击事件
	 */
	@Override
	public void onClick(String name) {
		// Inserts the smiley's name at the cursor rather than appending it to the end.
		commentView.getText().insert(commentView.getSelectionStart(), name);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a first back press, an open smiley panel is closed instead of leaving the screen;
		// auto-repeated presses fall through without acting.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(smiliesContainer.getVisibility() == View.VISIBLE){
				smiliesContainer.setVisibility(View.GONE);
			}else{
				finish();
			}
		} else {
			return false;
		}
		return false;
	}
}
