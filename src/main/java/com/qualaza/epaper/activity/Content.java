/*
 * Displays one newspaper article inside a pull-to-refresh WebView by filling an HTML template with
 * the article's fields, and lets the reader comment, share, open related, previous or next
 * articles, media and ads. onCreate takes the article from saved state or from the launching
 * intent, init binds the views and sets up the WebView, and getArticleData either reuses a cached
 * copy checked by hash or fetches JSON through getArticleDataFromServer and saveArticleDate.
 * showArticle then builds and loads the page and starts getCommentData, whose markup is pushed
 * into the page through a JavaScript call. Switching articles always rewrites the shared fields
 * article, hash, fileName, newsDate, title, htmlStr and commentList before getArticleData runs
 * again. Script in the page calls back into the activity through an object exposed as
 * window.article, and most of those calls are posted to the main-thread handler.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.SmiliesListAdapter;
import com.qualaza.epaper.listener.SmiliesListener;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TextAd;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PositionBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * The activity is its own click listener for the header buttons, the reload area and the comment
 * bar, its own pull listener for reading the previous or next article, and its own
 * SmiliesListener, which puts a picked emoticon into the comment box.
 */
public class Content extends BaseFragmentActivity implements OnClickListener,
        OnRefreshListener2<WebView>, SmiliesListener {

    private LinearLayout nightLayout;// 夜间模式遮盖层
    private ImageButton backBt, shareBt;// 返回、分享
    private TextView categoryName;// 导航名称
    private RelativeLayout loadingContainer;// 加载背景
    private ProgressBar progressBar;// 进度条
    private TextView reloadTextView;// 点击重新加载
    private String title, catName, categoryColor;// 标题、分类名称、分类颜色
    private String fileName;// 文章文件地址
    private String newsDate;// 期号
    /**
     * When true, saveArticleDate writes the stored title, file name and issue date onto the held
     * article, and showArticle starts again from the blank template. getRelatedArticle is the only
     * place that sets it, and it sets it to true.
     */
    private boolean loadRelatedArticle = false;// 是否阅读相关阅读
    private Animation inFromTopAnimation, outToTopAnimation,
            inFromBottomAnimation, outToBottomAnimation;
    /**
     * Expected hash of the article to show; getArticleData compares it with the cached copy's hash
     * to decide between the cache and the server.
     */
    private String hash;

    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    /**
     * Created during construction on the main thread, so work posted to it from the script
     * interface or from network callbacks runs where the views can be touched.
     */
    private Handler handler = new Handler();

    /**
     * Working page markup. showArticle replaces the |name| placeholders in this string in place,
     * so it must hold a fresh template copy before a different article is shown.
     */
    private String htmlStr;
    /**
     * Article currently on screen. saveArticleDate fills it in place, and its id and category
     * decide which comments are fetched or posted.
     */
    private Article article;
    private ImageAd imageAd;// 页尾彩色图片广告
    private TextAd textAd;// 页尾文字广告

    private Button publishCommentBt;// 发表评论按钮
    private ImageView smiliesBt;// 表情按钮
    private EditText commentView;// 评论编辑框
    /**
     * Built just before the add request and put at the head of commentList once the server reports
     * success, so the page updates without fetching the list again.
     */
    private Comment comment;// 评论
    private List<Comment> commentList;// 评论列表
    /**
     * Set while an add-comment request is in flight and cleared in both callbacks; publishComment
     * refuses a second submission while it is set.
     */
    private boolean publishComment = false;// 是否正在发表评论
    private LinearLayout smiliesContainer;// 表情布局
    private ViewPager smiliesPager;// 表情列表
    private PositionBar positionBar;// 表情位置滑标
    private SmiliesListAdapter smiliesListAdapter;
    /**
     * Escaped comment markup last built by showCommentData, passed on to the full comment list
     * screen.
     */
    private String commentHtml;// 文章的指定数目的评论

    /**
     * When false, setupWebview turns pulling off, so the reader cannot move to the previous or
     * next article.
     */
    private boolean allowPullToLoadArticle = true;// 是否允许上拉、下拉刷新文章

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: saved state is read first, intent extras only fill gaps, ads fall
        // back to the application's defaults, and init must run before the first load because the
        // load shows views.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {// 若程序被意外终止，恢复数据
            article = (Article) savedInstanceState.getSerializable("article");
            imageAd = (ImageAd) savedInstanceState.getSerializable("imageAd");
            textAd = (TextAd) savedInstanceState.getSerializable("textAd");
            htmlStr = savedInstanceState.getString("htmlStr");
            catName = savedInstanceState.getString("catName");
            newsDate = savedInstanceState.getString("newsDate");
            categoryColor = savedInstanceState.getString("categoryColor");
            allowPullToLoadArticle = savedInstanceState
                    .getBoolean("allowPullToLoadArticle");
            // Relies on a saved article being present whenever a saved bundle exists, since
            // getHash is called on it directly.
            hash = article.getHash();
            fileName = article.getFileName();
        }
        // 加载动画
        outToBottomAnimation = AnimationUtils.loadAnimation(this,
                R.anim.out_to_bottom);
        outToTopAnimation = AnimationUtils.loadAnimation(this,
                R.anim.out_to_top);
        inFromTopAnimation = AnimationUtils.loadAnimation(this,
                R.anim.in_from_top);
        inFromBottomAnimation = AnimationUtils.loadAnimation(this,
                R.anim.in_from_bottom);

        // The layout must be set before init looks up any view by id.
        setContentView(R.layout.article);

        Bundle bundle = getIntent().getExtras();
        // Extras are read only when no saved article was restored, so a recreated activity keeps
        // the article the reader moved to by pulling or through a related link.
        if ((article == null) && (bundle != null)) {
            article = (Article) bundle.getSerializable("article");
            catName = bundle.getString("categoryName");
            imageAd = (ImageAd) bundle.getSerializable("imageAd");
            textAd = (TextAd) bundle.getSerializable("textAd");
            categoryColor = bundle.getString("categoryColor");
            allowPullToLoadArticle = bundle.getBoolean("allowPullToLoadArticle");
            newsDate = article.getNewsDate();
            hash = article.getHash();
            fileName = article.getFileName();
            newsDate = article.getNewsDate();

            // An empty or missing category name in the extras falls back to the article's own
            // category name, which the header text and the colour lookup in init both use.
            if (TextUtils.isEmpty(catName)) {
                catName = article.getCategoryName();
            }
        }
        // Ads missing from both the saved state and the intent are taken from the application-wide
        // article ads.
        if (imageAd == null) {
            imageAd = MyApplication.getInstance().getArticleImageAd();// 获取页尾彩色广告
        }

        if (textAd == null) {
            textAd = MyApplication.getInstance().getArticleTextAd();// 获取页尾文字广告
        }
        init();
        getArticleData(hash, fileName, newsDate, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // htmlStr is stored as it stands, which after a display is the filled page and not the
        // blank template.
        savedInstanceState.putString("htmlStr", htmlStr);
        savedInstanceState.putSerializable("article", article);
        savedInstanceState.putSerializable("imageAd", imageAd);
        savedInstanceState.putSerializable("textAd", textAd);
        savedInstanceState.putString("newsDate", newsDate);
        savedInstanceState.putString("catName", catName);
        savedInstanceState.putString("categoryColor", categoryColor);
        savedInstanceState.putBoolean("allowPullToLoadArticle",
                allowPullToLoadArticle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and reads the same keys again; hash and fileName are taken from the
        // article only in onCreate.
        article = (Article) savedInstanceState.getSerializable("article");
        imageAd = (ImageAd) savedInstanceState.getSerializable("imageAd");
        textAd = (TextAd) savedInstanceState.getSerializable("textAd");
        htmlStr = savedInstanceState.getString("htmlStr");
        catName = savedInstanceState.getString("catName");
        newsDate = savedInstanceState.getString("newsDate");
        categoryColor = savedInstanceState.getString("categoryColor");
        allowPullToLoadArticle = savedInstanceState
                .getBoolean("allowPullToLoadArticle");
    }

    @Override
    protected void onPause() {
        // Runs stopPlayAudio in the loaded page so the page's audio stops when the activity leaves
        // the foreground.
        webView.loadUrl("javascript:stopPlayAudio()");

        // Pause and resume calls to the statistics service are paired across the two lifecycle
        // methods.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * 获取文章详情
     *
     * @param hash
     * @param fileName
     * @param newsDate
     * @param pullToRefresh
     * @param animation
     */
    private void getArticleData(String hash, String fileName, String newsDate,
                                final PullToRefreshBase<WebView> pullToRefresh,
                                final Animation animation) {
        // The cache is keyed by file name plus issue date, the same pair that saveArticleDate
        // writes under.
        if (FileIOUtil.fileIsExists(fileName, newsDate)) {// 文章已缓存
            Article articleCache = (Article) FileIOUtil.readObjectFromFile(
                    fileName, newsDate);

            // A null hash on either side counts as a match. For example, a requested hash "a1"
            // against a cached "a1" or a cached null reuses the cache, while a cached "a0" fetches
            // again from the server.
            if ((articleCache != null)
                    && ((hash == null) || (articleCache.getHash() == null) || (articleCache
                    .getHash().equals(hash)))) {// 判断文章hash值是否一致，如一致，则读取缓存
                // The cached copy takes the current article's ad list, so the page ads follow the
                // list the reader came from. This needs article to be non-null.
                articleCache.setAdList(article.getAdList());
                article = articleCache;

                showArticle(article);// 显示文章
                // The entry animation runs here only on a cache hit; on a server load the same
                // animation is handed to showLoading in onStart instead.
                if ((pullToRefresh != null) && (animation != null)) {
                    pullToRefresh.startAnimation(animation);// 启动动画
                }
            } else {// 重新加载文章
                getArticleDataFromServer(fileName, newsDate, animation);
            }
        } else {// 文章未缓存
            getArticleDataFromServer(fileName, newsDate, animation);
        }
    }

    /**
     * 从服务器获取文章数据，并保存至缓存
     *
     * @param fileName
     * @param newsDate
     * @param animation
     */
    private void getArticleDataFromServer(String fileName, String newsDate,
                                          final Animation animation) {
        // Without a connection no request is made and the tap-to-reload state is shown.
        if (WebUtil.isConnected(this)) {
            String url = "http://app.newsfeed.example/iPaper/api/newsDate/fileName.json";

            // Every hyphen is removed from the issue date before both placeholder words in the
            // path are swapped for the real values.
            url = url.replace("newsDate", newsDate.replace("-", ""));
            url = url.replace("fileName", fileName);

            HttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Hides the WebView and shows the spinner as the request starts, playing the
                    // pull animation on the loading area when one was passed.
                    showLoading(animation);

                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    // Only a non-empty body goes on to parsing and display.
                    if ((content != null) && (content.length() > 0)) {
                        saveArticleDate(content);// 文章解析，转移数据
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request turns the loading area into the tap-to-reload control and
                    // tells the reader.
                    setLoadFailed();
                    showMsg("加载文章失败");

                    super.onFinish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            setLoadFailed();
            showMsg("没有可用的网络链接");
        }
    }

    /**
     * 文章解析，转移数据
     *
     * @param content
     */
    private void saveArticleDate(String content) {
        // Fetched fields are copied onto the held article and do not replace it, so fields that
        // come only from the list the reader came from, such as category id, hash, publish time
        // and ad list, survive the merge.
        if ((content != null) && (content.length() > 0)) {
            Article fetchedArticle = JsonUtil.getArticle(content);
            if (fetchedArticle != null) {
                // For a related article the held object still describes the previous article, so
                // the title, file name and issue date that getRelatedArticle stored are written
                // onto it first. Other list fields stay as they were.
                if (loadRelatedArticle) {
                    article.setTitle(title);
                    article.setFileName(fileName);
                    article.setNewsDate(newsDate);
                }
                article.setId(fetchedArticle.getId());
                article.setContent(fetchedArticle.getContent());
                article.setWebUrl(fetchedArticle.getWebUrl());
                article.setRelatedNewsList(fetchedArticle.getRelatedNewsList());
                article.setAuthor(fetchedArticle.getAuthor());
                article.setCopyfrom(fetchedArticle.getCopyfrom());
                article.setLocation(fetchedArticle.getLocation());
                article.setIntroduction(fetchedArticle.getIntroduction());
                article.setThumbUrl(fetchedArticle.getThumbUrl());
                article.setVideoUrl(fetchedArticle.getVideoUrl());
                article.setAudioUrl(fetchedArticle.getAudioUrl());

                // Saved under the article's own file name and issue date, which lets
                // getArticleData reuse it the next time as long as the hash check passes.
                FileIOUtil.saveObject2File(article, article.getFileName(),
                        article.getNewsDate());// 将此篇文章保存起来
                showArticle(article);// 显示文章
            } else {
                setLoadFailed();
                showMsg("加载文章失败");
            }
        } else {
            setLoadFailed();
            showMsg("加载文章失败");
        }
    }

    /**
     * 显示文章
     *
     * @param article
     */
    private void showArticle(Article article) {
        // A null article goes straight to the failure state with a message.
        if (article != null) {
            loadingContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            pullRefreshWebView.clearAnimation();
            pullRefreshWebView.setVisibility(View.VISIBLE);

            // A related article always starts from the blank template. Pull navigation resets
            // htmlStr itself before loading, and the first display starts from the template
            // because htmlStr is still null then.
            if ((htmlStr == null) || (loadRelatedArticle)) {
                htmlStr = MyApplication.textArticleTemplateHtml;
            }

            // String.replace swaps every literal occurrence of a placeholder with no pattern
            // matching, so a placeholder that appears twice in the template is filled twice.
            htmlStr = htmlStr.replace("|title|", article.getTitle());
            htmlStr = htmlStr.replace("|content|", article.getContent());
            // The publish time is used only for the one special category name and only when it is
            // non-empty; every other case shows the issue date.
            if ("抢鲜报".equals(catName)
                    && (article.getPublishTime() != null)
                    && (article.getPublishTime().length() > 0)) {
                htmlStr = htmlStr.replace("|newsDate|",
                        article.getPublishTime());
            } else {
                htmlStr = htmlStr.replace("|newsDate|", article.getNewsDate());
            }

            // Each author becomes a link that calls window.article.authorArticleList. Full-width
            // commas are turned into ASCII commas first, so "A，B" becomes "A,B" and then two links
            // joined by ",".
            String author = article.getAuthor();
            if ((author != null) && (author.length() > 0)) {
                String authorStr = "";
                author = author.replace("，", ",");
                if (author.indexOf(",") != -1) {
                    String[] authorArray = author.split(",");
                    for (int i = 0; i < authorArray.length; i++) {
                        authorStr += "<a onClick=\"window.article.authorArticleList('"
                                + authorArray[i]
                                + "');\">"
                                + authorArray[i] + "</a>,";
                    }
                    // Drops the trailing comma added after the last link.
                    if (authorStr.length() > 0) {
                        authorStr = authorStr.substring(0,
                                authorStr.length() - 1);
                    }
                } else {
                    authorStr = "<a onClick=\"window.article.authorArticleList('"
                            + author
                            + "');\">"
                            + author + "</a>";
                }
                htmlStr = htmlStr.replace("|author|", authorStr);
            } else {
                // With no author, every <br> in the page is removed as well, not only the one next
                // to the author line.
                htmlStr = htmlStr.replace("|author|", "").replace("<br>", "");
            }

            if (article.getCopyfrom() != null) {
                htmlStr = htmlStr.replace("|copyfrom|", article.getCopyfrom());
            } else {
                htmlStr = htmlStr.replace("|copyfrom|", "");
            }

            if (article.getLocation() != null) {
                htmlStr = htmlStr.replace("|location|", article.getLocation());
            } else {
                htmlStr = htmlStr.replace("|location|", "");
            }

            // An empty introduction and a missing one are treated the same and leave no
            // description block.
            if ((article.getIntroduction() != null)
                    && (article.getIntroduction().length() > 0)) {
                htmlStr = htmlStr.replace("|desc|",
                        "<div class=\"description\">"
                                + article.getIntroduction() + "</div>");
            } else {
                htmlStr = htmlStr.replace("|desc|", "");
            }

            if ((article.getThumbUrl() != null)
                    && (article.getThumbUrl().length() > 0)) {
                String thumbUrl = article.getThumbUrl();

                // The preview adds "_small" before the last dot, so "p/pic.jpg" becomes
                // "p/pic_small.jpg", while a tap opens the original URL. A URL with no dot makes
                // substring throw StringIndexOutOfBoundsException.
                String smallThumb = thumbUrl.substring(0,
                        thumbUrl.lastIndexOf("."))
                        + "_small"
                        + thumbUrl.substring(thumbUrl.lastIndexOf("."));
                htmlStr = htmlStr.replace(
                        "|newsPhoto|",
                        "<div class=\"news_photo\"><a onClick=\"window.article.displayLargePhoto('"
                                + thumbUrl
                                + "');\"><img src=\""
                                + smallThumb
                                + "\" /></a></div>");
            } else {
                htmlStr = htmlStr.replace("|newsPhoto|", "");
            }

            if ((article.getVideoUrl() != null)
                    && (article.getVideoUrl().length() > 0)) {
                // The video shows as a fixed play image from the assets; tapping it calls
                // playVideo with the raw video URL.
                htmlStr = htmlStr
                        .replace(
                                "|video|",
                                "<div class=\"news_photo\"><a onClick=\"window.article.playVideo('"
                                        + article.getVideoUrl()
                                        + "');\"><img src=\"play_box.png\" width=\"100%\" /></a></div>");
            } else {
                htmlStr = htmlStr.replace("|video|", "");
            }

            if ((article.getAudioUrl() != null)
                    && (article.getAudioUrl().length() > 0)) {
                // The audio element gets the id audioPlayer and the page's native controls.
                htmlStr = htmlStr
                        .replace(
                                "|audio|",
                                "<div class=\"news_audio\"><audio id=\"audioPlayer\" src=\""
                                        + article.getAudioUrl()
                                        + "\" controls=\"controls\">您的系统不支持音频播放。</audio></div>");
            } else {
                htmlStr = htmlStr.replace("|audio|", "");
            }

            // Each time the page is built with an image ad, a display of that ad is counted for
            // today's date in the local database.
            if (imageAd != null) {// 有文章广告
                String articleAdHtml = "<div class=\"ad\"><a onClick=\"window.article.adClick('"
                        + imageAd.getLinkUrl()
                        + "');\"><img src=\""
                        + imageAd.getImageUrl() + "\" /></a></div>";
                htmlStr = htmlStr.replace("|articleAd|", articleAdHtml);
                MyApplication
                        .getInstance()
                        .getDBManager()
                        .saveAdDisplayCount(imageAd.getId(),
                                PublicFunction.getNowDate());
            } else {
                htmlStr = htmlStr.replace("|articleAd|", "");
            }

            // The text ad follows the same pattern as the image ad: a link calling adClick, and a
            // display counted each time the page is built.
            if (textAd != null) {// 有文章广告
                String textAdHtml = "<div class=\"text_ad\"><a onClick=\"window.article.adClick('"
                        + textAd.getLinkUrl()
                        + "');\">"
                        + textAd.getTitle() + "</a></div>";
                htmlStr = htmlStr.replace("|textAd|", textAdHtml);
                MyApplication
                        .getInstance()
                        .getDBManager()
                        .saveAdDisplayCount(textAd.getId(),
                                PublicFunction.getNowDate());
            } else {
                htmlStr = htmlStr.replace("|textAd|", "");
            }

            // Page ads with a link are clickable and counted; ads without a link are plain images
            // and are not counted.
            List<ImageAd> adList = article.getAdList();
            if ((adList != null) && (adList.size() > 0)) {// 有页面广告
                StringBuilder pageAdStr = new StringBuilder();
                for (int i = 0; i < adList.size(); i++) {
                    ImageAd ad = adList.get(i);
                    if ((ad.getLinkUrl() != null)
                            && (ad.getLinkUrl().length() > 0)) {
                        pageAdStr
                                .append("<div class=\"page_ad\"><a onClick=\"window.article.adClick('"
                                        + ad.getLinkUrl()
                                        + "');\"><img src=\""
                                        + ad.getImageUrl()
                                        + "\" /></a></div>");

                        MyApplication
                                .getInstance()
                                .getDBManager()
                                .saveAdDisplayCount(ad.getId(),
                                        PublicFunction.getNowDate());
                    } else {
                        pageAdStr
                                .append("<div class=\"page_ad\"><img src=\""
                                        + ad.getImageUrl() + "\" /></div>");
                    }
                }
                htmlStr = htmlStr.replace("|pageAd|", pageAdStr.toString());
            } else {
                htmlStr = htmlStr.replace("|pageAd|", "");
            }

            // Each related item calls getRelatedArticle with its list index, so the index only
            // means something against the related list of the article that is still held when the
            // call arrives.
            if ((article.getRelatedNewsList() != null)
                    && (article.getRelatedNewsList().size() > 0)) {// 如果有相关阅读新闻
                int size = article.getRelatedNewsList().size();
                StringBuilder relatedStr = new StringBuilder();
                relatedStr.append("<div class=\"morenews\">");
                relatedStr.append("<div class=\"morenewsh6\"><span>相关阅读</span></div>");
                relatedStr.append("<ul>");
                for (int i = 0; i < size; i++) {
                    relatedStr
                            .append("<li><a onClick=\"window.article.getRelatedArticle("
                                    + i + ");\"><span>");
                    relatedStr.append(article.getRelatedNewsList().get(i)
                            .getNewsDate());
                    relatedStr.append("</span>");
                    relatedStr.append(article.getRelatedNewsList().get(i)
                            .getTitle());
                    relatedStr.append("</a></li>");
                }
                relatedStr.append("</ul>");
                relatedStr.append("</div>");
                htmlStr = htmlStr.replace("|relations|", relatedStr.toString());
            } else {
                htmlStr = htmlStr.replace("|relations|", "");
            }
            // These three placeholders are always cleared because this code never fills them.
            htmlStr = htmlStr.replace("|columAd|", "").replace("|gratuity|", "").replace("|shareArea|", "");
            HistoryRecords.addRecord(article);

            // With the assets folder as the base URL, relative names in the page such as face.jpg
            // and play_box.png load from the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlStr,
                    "text/html", "utf-8", null);

            webView.requestFocus(WebView.FOCUS_DOWN);

            // Comments and the view count are requested after every display, including cache hits
            // and article switches.
            getCommentData();// 获取评论
            saveArticleViewStat();// 浏览量统计

        } else {
            setLoadFailed();
            showMsg("加载文章失败");
        }
    }

    /**
     * The loading area is not clickable while a request runs, so a tap cannot start a second load.
     */
    private void showLoading(Animation animation) {
        pullRefreshWebView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        reloadTextView.setVisibility(View.GONE);

        if (animation != null) {
            loadingContainer.startAnimation(animation);
        }
    }

    /**
     * In the failure state the whole loading area acts as a reload button; onClick reloads with
     * the current hash, file name and issue date.
     */
    private void setLoadFailed() {
        pullRefreshWebView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.setOnClickListener(this);
        loadingContainer.setClickable(true);
        progressBar.setVisibility(View.GONE);
        reloadTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 浏览量统计
     */
    private void saveArticleViewStat() {
        // An article with category id 0 gets a fixed id from one of the two special category
        // names; any other name leaves 0, and then no view is recorded.
        int articleId = article.getId();
        int categoryId = article.getCategoryId();

        if (categoryId == 0) {
            if ("抢鲜报".equals(catName)) {
                categoryId = 750;
            } else if ("昨日回放".equals(catName)) {
                categoryId = 751;
            }
        }

        if (articleId > 0 && categoryId > 0) {
            PublicFunction.articleViewStat(this, categoryId, articleId);
        }
    }

    /**
     * 分享回流统计
     */
    private void saveArticleShareStat(String platformName) {

        // Uses the same category fallback as the view count, so shares of articles with no
        // category id and no special name are not recorded.
        int articleId = article.getId();
        int categoryId = article.getCategoryId();

        if (categoryId == 0) {
            if ("抢鲜报".equals(catName)) {
                categoryId = 750;
            } else if ("昨日回放".equals(catName)) {
                categoryId = 751;
            }
        }

        if (articleId > 0 && categoryId > 0) {
            PublicFunction.articleShareStat(this, categoryId, articleId,
                    platformName);
        }
    }

    /**
     * 获取评论数据
     */
    private void getCommentData() {
        // Offline, comments are skipped silently and the page keeps whatever it already shows.
        if (WebUtil.isConnected(Content.this)) {
            RequestParams params = new RequestParams();
            params.put("newspaperid",
                    new StringBuilder(String.valueOf(article.getId())).toString());
            // The category name is checked before the article's own id here, so the two special
            // names always send their fixed ids even when the article has a non-zero category.
            if ("抢鲜报".equals(catName)) {
                params.put("catid", "750");
            } else if ("昨日回放".equals(catName)) {
                params.put("catid", "751");
            } else {
                if (article.getCategoryId() > 0) {
                    params.put("catid", new StringBuilder(String.valueOf(article.getCategoryId()))
                            .toString());
                }
            }
            if (!TextUtils.isEmpty(article.getWebUrl())) {
                // The one-argument URLEncoder.encode uses the platform default charset.
                params.put("url_long", URLEncoder.encode(article.getWebUrl()));
            }

            HttpClient.get("http://apps.newsfeed.example/comment/getList",
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            if ((content != null) && (content.length() > 0)) {
                                // The parsed list is kept in commentList so a newly posted comment
                                // can be put in front of it later.
                                commentList = JsonUtil.getCommentList(content);
                                showCommentData(commentList, article.getId());
                            }
                        }
                    });
        }
    }

    /**
     * 展示评论信息
     *
     * @param commentList
     * @param articleId
     */
    private void showCommentData(List<Comment> commentList, int articleId) {
        // Nothing is injected for an empty or null list, so the page keeps its existing comment
        // area.
        if ((articleId == article.getId()) && (commentList != null)
                && (commentList.size() > 0)) {// 如果显示的评论和当前新闻是同一篇
            final String template = "<div class=\"message_list\"><div class=\"face\">|faceImg|</div><div class=\"message_con\"><div class=\"name\"><span>|publishTime|</span>|userName|</div><div class=\"txt\">|content|</div></div><div class=\"clb\"></div></div>";

            StringBuilder commentStr = new StringBuilder();
            int size = commentList.size();

            for (int i = 0; i < size; i++) {
                // Without an avatar, face.jpg from the assets is used at 35 by 35 pixels.
                String faceImg = "<img src=\"" + "face.jpg"
                        + "\" width=\"35px\" height=\"35px\" />";
                String avatar = commentList.get(i).getAvatar();

                if (!TextUtils.isEmpty(avatar)) {
                    faceImg = "<img src=\"" + TextUtils.htmlEncode(avatar)
                            + "\" width=\"35px\" height=\"35px\" />";
                }

                // Time, user name and content are HTML-escaped. Emoticon codes are swapped only
                // after escaping, so the emoticon markup added by replaceCommentsmilies is not
                // escaped.
                String msg = template.replace("|publishTime|", TextUtils.htmlEncode(commentList.get(
                        i).getPublishTime()));
                msg = msg.replace("|userName|", TextUtils.htmlEncode(commentList.get(i).getUserName()));
                msg = msg.replace(
                        "|content|",
                        MyApplication.getInstance().replaceCommentsmilies(
                                TextUtils.htmlEncode(commentList.get(i).getContent()))).replace(
                        "|faceImg|", faceImg);
                commentStr.append(msg);
            }

            // Backslashes are doubled before quotes are escaped so the markup fits in a
            // single-quoted JavaScript literal: it's becomes it\'s. Escaping quotes first would
            // double the backslash that was just added.
            final String commentHtml = commentStr.toString().replace("\\", "\\\\").replace("'", "\\'");
            this.commentHtml = commentHtml;

            // At 20 or more comments a "view all" button is added that calls displayAllComment;
            // the stored commentHtml leaves it out.
            final String finalCommentHtml = size >= 20 ? commentHtml
                    + "<div class=\"allmessage_bt\"><a onClick=\"window.article.displayAllComment();\" class=\"btn\">查看全部评论</a></div>"
                    : commentHtml;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Raw line breaks would end the JavaScript string literal, so they are turned
                    // into \n and \r escapes before the call is posted.
                    webView.loadUrl("javascript:showComment('"
                            + finalCommentHtml.replace("\n", "\\n").replace("\r", "\\r") + "')");
                }
            });
        }
    }

    /**
     * 发表评论
     */
    private void publishComment() {
        // The checks run in this order: empty text, a request already in flight, then
        // connectivity; only after all three pass is anything sent.
        String commentStr = commentView.getText().toString().trim();
        if (TextUtils.isEmpty(commentStr)) {
            showMsg("评论内容不能为空");
        } else if (publishComment) {
            showMsg("正在提交数据，请稍候");
        } else if (!WebUtil.isConnected(this)) {
            showMsg("没有可用的网络链接");
        } else {
            // The smilies panel and the soft keyboard are closed so the progress dialog is not
            // covered.
            smiliesContainer.setVisibility(View.GONE);
            closeInputMethod();

            showProgressDialog("正在提交数据");

            publishComment = true;
            RequestParams params = new RequestParams();
            String userName = null;
            String userPhotoUrl = null;
            // A logged-in user sends their session id and name; otherwise a fixed anonymous reader
            // name is used and no photo.
            if (MyApplication.getInstance().isLogin()
                    && (MyApplication.getInstance().getUserInfo() != null)) {
                userName = MyApplication.getInstance().getUserInfo()
                        .getUserName();
                userPhotoUrl = MyApplication.getInstance().getUserInfo()
                        .getPhotoUrl();
                params.put("sid", MyApplication.getInstance().getUserInfo()
                        .getSid());
            } else {
                userName = "数字报Android读者";
            }
            // The local copy uses a client-side timestamp, because the server's reply is used only
            // for its status field.
            comment = new Comment(userName, commentStr,
                    PublicFunction.getPublishCommentTime(), userPhotoUrl);
            params.put("newspaperid",
                    new StringBuilder(String.valueOf(article.getId())).toString());
            params.put("content", commentStr);
            params.put("username", userName);

            // catid follows the same rule as getCommentData, so posted comments land where that
            // list is read from.
            if ("抢鲜报".equals(catName)) {
                params.put("catid", "750");
            } else if ("昨日回放".equals(catName)) {
                params.put("catid", "751");
            } else {
                if (article.getCategoryId() > 0) {
                    params.put("catid", new StringBuilder(String.valueOf(article.getCategoryId()))
                            .toString());
                }
            }

            HttpClient.get("http://apps.newsfeed.example/comment/add",
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            // The in-flight flag is cleared before the body is looked at, so an
                            // empty body also frees the button.
                            publishComment = false;
                            if ((content != null) && (content.length() > 0)) {
                                showPublishCommentResult(content,
                                        article.getId());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            publishComment = false;
                            closeProgressDialog();
                            showMsg("发表失败");
                        }
                    });
        }
    }

    /**
     * 显示评论发表结果
     *
     * @param content
     * @param articleId
     */
    private void showPublishCommentResult(String content, int articleId) {
        if (articleId == article.getId()) {// 如果显示的评论和当前新闻是同一篇
            if ((content != null) && (content.length() > 0)) {
                Map<String, String> result = JsonUtil.getInfo(content);
                // Only a status value of "1" counts as success; anything else, or unparsable JSON,
                // closes the dialog with a failure message.
                if ((result != null) && ("1".equals(result.get("status")))) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            commentView.setText("");
                        }
                    });
                    if (commentList == null) {
                        commentList = new ArrayList<Comment>();
                    }
                    // The new comment goes first and the whole list is rendered again through
                    // showCommentData, the same path a fetch uses.
                    commentList.add(0, comment);
                    showCommentData(commentList, articleId);

                    setProgressDialogDone("发表成功");
                } else {
                    closeProgressDialog();
                    showMsg("发表失败");
                }
            } else {
                // An empty response shows the failure message.
                showMsg("发表失败");
            }
        }
    }

    private void init() {
        nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
        // The night-mode overlay's alpha comes from the application's setting.
        nightLayout.getBackground().setAlpha(
                ((MyApplication) getApplication()).getNightStyleAlpha());

        backBt = (ImageButton) findViewById(R.id.backBt);
        shareBt = (ImageButton) findViewById(R.id.shareBt);

        categoryName = (TextView) findViewById(R.id.catgoryName);
        categoryName.setText(catName);
        // Without a colour from the caller, the colour is looked up from the category name.
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        if ((categoryColor == null) || (categoryColor.length() == 0)) {
            categoryColor = PublicFunction.getCategoryColor(catName);
        }
        categoryName.setTextColor(Color.parseColor(categoryColor));

        backBt.setOnClickListener(this);
        shareBt.setOnClickListener(this);

        loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reloadTextView = (TextView) findViewById(R.id.reloadTextView);

        smiliesContainer = (LinearLayout) findViewById(R.id.smiliesContainer);
        smiliesBt = (ImageView) findViewById(R.id.smiliesBt);
        publishCommentBt = (Button) findViewById(R.id.publishCommentBt);
        commentView = (EditText) findViewById(R.id.commentView);

        smiliesBt.setOnClickListener(this);
        publishCommentBt.setOnClickListener(this);
        commentView.setOnClickListener(this);

        smiliesPager = (ViewPager) findViewById(R.id.smiliesPager);
        positionBar = (PositionBar) findViewById(R.id.positionBar);

        smiliesListAdapter = new SmiliesListAdapter(
                getSupportFragmentManager(), Content.this);
        smiliesPager.setAdapter(smiliesListAdapter);
        // The position bar appears only when there is more than one smilies page and follows the
        // pager's selected page.
        if (MyApplication.getInstance().getSmiliesPageCount() > 1) {
            positionBar.setPageCount(MyApplication.getInstance()
                    .getSmiliesPageCount());
            positionBar.setCurrentPage(0);

            smiliesPager.setOnPageChangeListener(new OnPageChangeListener() {

                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                    positionBar.setCurrentPage(position);
                }
            });
        } else {
            positionBar.setVisibility(View.GONE);
        }

        // The WebView is set up last, after all the other views are bound.
        setupWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebview() {

        pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        pullRefreshWebView.setOnRefreshListener(this);
        // With pulling disabled, neither onPullDownToRefresh nor onPullUpToRefresh can be
        // triggered.
        if (!allowPullToLoadArticle) {
            pullRefreshWebView.setMode(Mode.DISABLED);
        }

        webView = pullRefreshWebView.getRefreshableView();

        pullRefreshWebView.setOnPullEventListener(new OnPullEventListener<WebView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<WebView> refreshView,
                                    State state, Mode direction) {
                // While a pull is under way the label shows the neighbouring title cut to 28 by
                // PublicFunction.substring, taken from getPrevArticle1 or getNextArticle1. The
                // pull handlers themselves read getPrevArticle and getNextArticle.
                if (state == State.PULL_TO_REFRESH) {
                    if (direction == Mode.PULL_FROM_START) {
                        if (MyApplication.getInstance().getPrevArticle1() != null) {
                            String title = MyApplication.getInstance()
                                    .getPrevArticle1().getTitle();
                            title = PublicFunction.substring(title, 28);
                            pullRefreshWebView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel("上一篇：" + title);
                        } else {
                            pullRefreshWebView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel("已是第一篇文章");
                        }
                    } else if (direction == Mode.PULL_FROM_END) {
                        if (MyApplication.getInstance().getNextArticle1() != null) {
                            String title = MyApplication.getInstance()
                                    .getNextArticle1().getTitle();
                            title = PublicFunction.substring(title, 28);
                            pullRefreshWebView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel("下一篇：" + title);
                        } else {
                            pullRefreshWebView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel("已是最后一篇文章");
                        }
                    }
                }
            }
        });

        webView.setFocusable(true);

        webView.setFocusableInTouchMode(true);

        webView.setClickable(true);

        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new MyWebChromeClient());

        // JavaScript is needed for showComment, stopPlayAudio and every window.article callback in
        // the generated page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setPluginsEnabled(true);

        // File access lets the page load its relative resources from the assets base URL.
        webView.getSettings().setAllowFileAccess(true);

        // Exposed to page script as window.article. The WebView calls these methods off the main
        // thread, so most of them post their work to handler. adClick and authorArticleList start
        // activities directly.
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            public void getRelatedArticle(final int index) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Stores the related article's keys in the shared fields that
                        // saveArticleDate and reload read, and clears the old comments before
                        // loading.
                        loadRelatedArticle = true;
                        fileName = article.getRelatedNewsList().get(index)
                                .getFileName();
                        newsDate = article.getRelatedNewsList().get(index)
                                .getNewsDate();
                        title = article.getRelatedNewsList().get(index)
                                .getTitle();
                        hash = article.getRelatedNewsList().get(index)
                                .getHash();
                        commentList = null;// 清空评论列表
                        getArticleData(hash, fileName, newsDate, null, null);
                    }
                });
            }

            @SuppressWarnings("unused")
            public void playVideo(final String videoAddress) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        startPlayVideo(videoAddress);
                    }
                });
            }

            @SuppressWarnings("unused")
            public void displayLargePhoto(final String photoUrl) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        viewLargePhoto(photoUrl);
                    }
                });
            }

            @SuppressWarnings("unused")
            public void adClick(final String linkUrl) {
                viewAd(linkUrl);
            }

            @SuppressWarnings("unused")
            public void authorArticleList(String author) {
                displayAuthorArticleList(author);
            }

            @SuppressWarnings("unused")
            public void displayAllComment() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        startCommentListActivity();
                    }
                });
            }

        }, "article");
    }

    @SuppressLint("DefaultLocale")
    private void startPlayVideo(String videoAddress) {
        // The video MIME type comes from the file extension, ignoring case, with mp4 as the
        // default. "clip.MOV" gives video/mov, and an unknown extension gives video/mp4.
        String videoType = "mp4";
        if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
            videoType = "3gp";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(
                ".mov")) {
            videoType = "mov";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(
                ".wmv")) {
            videoType = "wmv";
        }

        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(videoAddress);
        videoIntent.setDataAndType(uri, "video/" + videoType);
        // Passed to the system as an ACTION_VIEW intent; the app does not play the video itself.
        startActivity(videoIntent);
    }

    private void viewLargePhoto(String photoUrl) {
        // The large photo screen gets a one-photo PhotoArticle plus the current issue date.
        PhotoArticle photoArticle = new PhotoArticle();
        photoArticle.setImageUrl(photoUrl);
        photoArticle.setTitle("图片");
        Intent intent = new Intent(this, Photo.class);
        intent.putExtra("photoArticle", photoArticle);
        intent.putExtra("newsDate", article.getNewsDate());
        startActivity(intent);
    }

    private void viewAd(String linkUrl) {
        // A null or empty link does nothing, so ads without a link are not clickable.
        if ((linkUrl != null) && (linkUrl.length() != 0)) {
            Intent intent = new Intent(this, WebLink.class);
            intent.putExtra("link", linkUrl);
            startActivity(intent);
        }
    }

    private void displayAuthorArticleList(String author) {
        Intent intent = new Intent(this, AuthorsArticle.class);
        intent.putExtra("author", author);
        startActivity(intent);
    }

    /**
     * Used by MyWebViewClient, so every navigation inside the article page opens in the WebLink
     * screen.
     */
    private void openLink(String link) {
        Intent intent = new Intent(this, WebLink.class);
        intent.putExtra("link", link);
        startActivity(intent);

    }

    /**
     * 启动评论列表页面
     */
    private void startCommentListActivity() {
        Intent intent = new Intent(this, CommentList.class);
        // Uses the same category fallback as the stat methods and passes the escaped comment
        // markup built earlier, which is null if no comments were rendered.
        int categoryId = article.getCategoryId();

        if (categoryId == 0) {
            if ("抢鲜报".equals(catName)) {
                categoryId = 750;
            } else if ("昨日回放".equals(catName)) {
                categoryId = 751;
            }
        }

        intent.putExtra("articleId", article.getId());
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("commentHtml", commentHtml);
        intent.putExtra("articleLink", article.getWebUrl());// 分享有用

        startActivity(intent);
    }

    private void showSmiliesContainer() {
        // Toggles the smilies panel and hides the keyboard when opening it, so the two do not
        // share the screen.
        if (smiliesContainer.getVisibility() == View.GONE) {
            closeInputMethod();
            smiliesContainer.setVisibility(View.VISIBLE);
        } else {
            smiliesContainer.setVisibility(View.GONE);
        }
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method reports itself active; this uses the
        // window token of the focused view.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finish();
                break;
            case R.id.shareBt:
                showShare();
                break;
            case R.id.loadingContainer:// 重新加载
                // The reload tap retries with the same keys the failed load used.
                getArticleData(hash, fileName, newsDate, null, null);
                break;
            case R.id.publishCommentBt:// 发表评论
                publishComment();
                break;
            case R.id.smiliesBt:// 表情
                showSmiliesContainer();
                break;
            // Tapping the text box closes the smilies panel so the keyboard can take its place.
            case R.id.commentView:
                smiliesContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 一键分享
     */
    private void showShare() {

        if (!WebUtil.isConnected(this)) {
            showMsg("网络不可用，请稍后重试");
        } else {
            // The introduction is preferred over the description whenever it is non-empty.
            String desc = article.getDesc();
            if (!TextUtils.isEmpty(article.getIntroduction())) {
                desc = article.getIntroduction();// 有导读，使用导读，否则使用描述
            }

            // The budget is 280 as counted by PublicFunction.getStringCount. For example, title 20
            // plus 4, URL 40 plus 2 and ending 30 leave 280 - 24 - 42 - 30 = 184 for the
            // description, so a description of 150 fits since 150 + 2 ≤ 184.
            int titleLength = PublicFunction.getStringCount(article.getTitle()) + 4;// 标题，包含两个书名号和一个空格
            int webUrlLength = PublicFunction.getStringCount(article.getWebUrl()) + 2;// url，前后各有一个空格
            int endStrLength = PublicFunction.getStringCount("(分享自晨光日刊Android版)");
            int descLength = PublicFunction.getStringCount(desc);// 描述

            String endStr = "(分享自晨光日刊Android版)";

            String shareText = "";

            // 总共最多只能输入280个字符
            int descAllowLength = 280 - titleLength - webUrlLength
                    - endStrLength;// 描述的允许字符数

            if (descLength + 2 <= descAllowLength) {// 描述字数少，全部显示
                shareText = "【" + article.getTitle() + "】" + desc
                        + "... " + article.getWebUrl() + " " + endStr;
            } else {// 描述字数超过限制，截取
                // A longer description is cut to the allowed length with "... ". If cutting
                // throws, the text is built without any description.
                try {
                    shareText = "【" + article.getTitle() + "】"
                            + PublicFunction.substring(desc,
                            descAllowLength, "... ") + " "
                            + article.getWebUrl() + " " + endStr;
                } catch (Exception e) {
                    e.printStackTrace();
                    shareText = "【" + article.getTitle() + "】" + " "
                            + article.getWebUrl() + " " + endStr;
                }
            }

            // The SDK is initialised before each share and a new OnekeyShare is configured every
            // time.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();

            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            // title标题
            oks.setTitle(article.getTitle());
            // 分享文本
            oks.setText(shareText);
            // Every share uses the same fixed app icon image, regardless of the article.
            oks.setImageUrl("http://app.newsfeed.example/download/epaper/ico-200.jpg");
            oks.setUrl(article.getWebUrl());

            // 启动分享GUI
            oks.setSilent(false);
            // Runs once the reader picks a platform. Email gets a prefixed title and a body of
            // link plus full content, the second named platform gets the description, and the last
            // two lose the image. Every pick records a share stat.
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, ShareParams paramsToShare) {
                    if (platform.getName().equals("Email")) {
                        paramsToShare.setTitle("分享文章——"
                                + article.getTitle());
                        paramsToShare.text = article.getWebUrl()
                                + " （分享自晨光日刊Android版） <br>"
                                + article.getContent();
                    } else if (platform.getName().equals("Wechat")) {
                        paramsToShare.setText(article.getDesc() + "...");
                    } else if (platform.getName().equals("SinaWeibo")
                            || platform.getName().equals("TencentWeibo")) {
                        paramsToShare.setImageUrl(null);
                    }

                    saveArticleShareStat(platform.getName());// 分享流量统计
                }
            });
            oks.show(this);
        }
    }

    /**
     * Returning true stops the WebView from navigating itself, so the article page never leaves
     * the loaded template.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlToShow) {
            openLink(urlToShow);
            return true;
        }
    }

    /**
     * Load progress is ignored; the loading area is driven by the request callbacks instead.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    }

    @Override
    public void onPullDownToRefresh(
            final PullToRefreshBase<WebView> refreshView) {

        // Offline, the pull indicator is reset at once and the article stays as it is.
        if (!WebUtil.isConnected(this)) {
            showMsg("网络不可用，请稍后重试");
            refreshView.onRefreshComplete();
        } else {
            // The previous article comes from the application-wide list, so the order follows the
            // list the reader opened the article from.
            final Article prevArticle = MyApplication.getInstance()
                    .getPrevArticle();
            if (prevArticle != null) {
                if (!TextUtils.isEmpty(prevArticle.getCategoryName())) {
                    catName = prevArticle.getCategoryName();
                    categoryName.setText(catName);
                }
                commentList = null;// 清空评论列表
                loadingContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // The outgoing animation plays during the 400 ms delay; the fields are then
                // swapped, the template is reset and the article loads with the incoming
                // animation.
                refreshView.startAnimation(outToBottomAnimation);
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatService.onEvent(
                                Content.this,
                                "readArticle",
                                "(" + prevArticle.getNewsDate() + ")("
                                        + catName + ")"
                                        + prevArticle.getTitle());
                        StatService.onEvent(Content.this, "pullToRead",
                                "下拉阅读上一篇");
                        htmlStr = MyApplication.textArticleTemplateHtml;

                        article = prevArticle;
                        fileName = article.getFileName();
                        newsDate = article.getNewsDate();
                        title = article.getTitle();
                        hash = article.getHash();

                        getArticleData(hash, fileName, newsDate, refreshView,
                                inFromTopAnimation);
                    }
                }, 400);
            } else {
                showMsg("已经是第一篇文章了");
            }

            // The pull indicator is reset right away instead of after loading, because progress is
            // shown by the animations and the loading area.
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<WebView> refreshView) {
        if (!WebUtil.isConnected(this)) {
            showMsg("网络不可用，请稍后重试");
            refreshView.onRefreshComplete();
        } else {
            // Mirrors the pull-down path with the next article and the opposite animations.
            final Article nextArticle = MyApplication.getInstance()
                    .getNextArticle();
            if (nextArticle != null) {
                if (!TextUtils.isEmpty(nextArticle.getCategoryName())) {
                    catName = nextArticle.getCategoryName();
                    categoryName.setText(catName);
                }
                commentList = null;// 清空评论列表
                loadingContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                refreshView.startAnimation(outToTopAnimation);
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatService.onEvent(
                                Content.this,
                                "readArticle",
                                "(" + nextArticle.getNewsDate() + ")("
                                        + catName + ")"
                                        + nextArticle.getTitle());
                        StatService.onEvent(Content.this, "pullToRead",
                                "上拉阅读下一篇");
                        htmlStr = MyApplication.textArticleTemplateHtml;

                        article = nextArticle;
                        fileName = article.getFileName();
                        newsDate = article.getNewsDate();
                        title = article.getTitle();
                        hash = article.getHash();

                        getArticleData(hash, fileName, newsDate, refreshView,
                                inFromBottomAnimation);
                    }
                }, 400);
            } else {
                showMsg("已经是最后一篇文章了");
            }
            // As in pull-down, the indicator is reset before the delayed load runs.
            refreshView.onRefreshComplete();
        }

    }

    @Override
    public void onClick(String name) {
        // The emoticon text is inserted at the cursor and not appended, so a caret in the middle
        // of the text keeps its place.
        commentView.getText().insert(commentView.getSelectionStart(), name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press with the smilies panel open only closes the panel; otherwise the
        // activity finishes. Held-key repeats are ignored, and the method returns false for every
        // key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (smiliesContainer.getVisibility() == View.VISIBLE) {
                smiliesContainer.setVisibility(View.GONE);
            } else {
                finish();
            }
            return false;
        }
        return false;
    }
}
