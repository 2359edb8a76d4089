/*
 * Builds the bottom panel of the live page and fills it according to the flag: an info text, a
 * comment list, or a gift list. The constructor builds the white panel and the content column.
 * Info is filled at once; the comment and gift views are filled only when the caller calls
 * initCommentView or initGiftView, which should come after setViewCallback so the input field or
 * gift button gets bound. Both lists are shared with their adapters and are changed in place, then
 * redrawn through notifyList. Comments and gifts are loaded with async requests whose callbacks
 * also stop the list's refresh indicators.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.callback.InputBinder;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.Gift;
import com.qualaza.epaper.object.LiveArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.widget.CommentPopup;
import com.qualaza.epaper.widget.PullToRefreshListView;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播弹出面板 of the portrait live player, by flag: 1 the live's info, 2 its comments (with a
 * field that opens the comment input), 3 the gifts it got (with a button that opens the gift
 * panel). The page binds the field and the button through the view callback.
 */
public class LivePopupWindow extends PopupWindow {

    /**
     * The constructor acts only on FLAG_INFO; for the other two flags the panel stays empty until
     * initCommentView or initGiftView is called.
     */
    public static final int FLAG_INFO = 1;
    public static final int FLAG_COMMENT = 2;
    public static final int FLAG_GIFT = 3;

    private static final String COMMENT_LIST_URL = "https://api.news.example/comment/getList";
    private static final String COMMENT_ADD_URL = "https://api.news.example/comment/add";
    private static final String GIFT_LIST_URL = "https://api.news.example/gift/liveGiftsList";

    private final Activity activity;
    private final Application app;
    private final LiveItem liveItem;
    private final LiveArticle article;
    /**
     * panel is the popup's root view; content is the column that addText and addList append to, so
     * the order of those calls is the order on screen.
     */
    private final LinearLayout panel;
    private final LinearLayout content;
    private PopupViewCallback viewCallback;
    private PullToRefreshListView listView;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Gift> gifts = new ArrayList<Gift>();
    /**
     * Last comment page loaded successfully; load-more asks for commentPage + 1, and a failed
     * request leaves it unchanged, so the same page is asked for again next time.
     */
    private int commentPage = 1;
    private GiftPopupWindow giftWindow;
    private CommentPopup commentPopup;

    public LivePopupWindow(Activity activity, int flag, Application app, LiveItem liveItem, LiveArticle article) {
        super(activity);
        this.activity = activity;
        this.app = app;
        this.liveItem = liveItem;
        this.article = article;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (flag == FLAG_INFO) {
            initInfoView();
        }
    }

    public void setViewCallback(PopupViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * The height of the panel's content, in pixels.
     */
    public void setContentHeight(int height) {
        // Relies on the layout params that content got when it was added to panel in the
        // constructor; showGiftWindow later reads this height back, e.g. 800 here gives an 800 px
        // gift window.
        content.getLayoutParams().height = height;
        content.requestLayout();
    }

    private int dp(int value) {
        // Scales by screen density and truncates, e.g. density 2.75 gives dp(12) = (int) 33.0 = 33
        // px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private TextView addText(String text, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(dp(12), dp(6), dp(12), dp(6));
        content.addView(view);
        return view;
    }

    private void initInfoView() {
        if (liveItem != null) {
            addText(liveItem.getLiveTitle(), 18);
            addText("主持人：" + (liveItem.getPresenter() != null ? liveItem.getPresenter() : ""), 14);
            addText("时间：" + liveItem.getStartTime() + " - " + liveItem.getEndTime(), 14);
            addText(liveItem.getLiveSummary(), 14);
        } else if (article != null) {
            addText(article.getTitle(), 18);
            addText(article.getDescription(), 14);
        }
    }

    private PullToRefreshListView addList() {
        listView = new PullToRefreshListView(activity);
        // Height 0 with weight 1 lets the list take only the space left after the views added
        // below it, so the input field or gift button stays visible.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return listView;
    }

    /**
     * The comment list and, under it, the field that opens the comment input.
     */
    public void initCommentView() {
        // Each call adds another list to content, so this is meant to run once per panel.
        addList().setAdapter(new CommentListAdapter(activity, comments));
        listView.setPullLoadMoreEnable(true);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh always starts again from page 1, which makes the success
                // handler clear the list.
                loadComments(1);
            }

            @Override
            public void onLoadMore() {
                loadComments(commentPage + 1);
            }

            @Override
            public void setUpdateTime() {
                listView.setRefreshTime(ToastUtil.getCurrentTime());
            }
        });
        // Without a bound callback this field is only text; the page is expected to open the input
        // with showCommentInput from its click handler.
        TextView inputHint = addText("说点什么...", 14);
        inputHint.setBackgroundColor(Color.parseColor("#F2F2F2"));
        if (viewCallback != null) {
            viewCallback.bindText(inputHint);
        }
        loadComments(1);
    }

    private void loadComments(final int page) {
        // With no article or no network no request is made; stopRefresh is still called so the
        // pull header does not keep spinning.
        if (article == null || !NetworkUtil.isAvailable(activity)) {
            listView.stopRefresh();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("newspaperid", article.getChannelName());
        params.put("catid", article.getColumnId());
        params.put("page", "" + page);
        if (!TextUtils.isEmpty(article.getLongUrl())) {
            params.put("url_long", article.getLongUrl());
        }
        params.put("time", System.currentTimeMillis());
        HttpClient.request(COMMENT_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body or a parse result of null leaves the list, the page number and the
                // load-more state as they were.
                List<Comment> list = responseBody == null ? null : JsonParser.parseComments(new String(responseBody));
                if (list != null) {
                    // Page 1 replaces the list and later pages are appended; e.g. a successful
                    // page 2 sets commentPage to 2, so the next load-more asks for page 3.
                    if (page == 1) {
                        comments.clear();
                    }
                    comments.addAll(list);
                    commentPage = page;
                    // Pages hold 20 comments; a shorter one is the last.
                    listView.setPullLoadMoreEnable(list.size() >= 20);
                    notifyList();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.show(activity, "获取评论失败");
            }

            @Override
            public void onFinish() {
                // onFinish runs after either success or failure, so both indicators stop whichever
                // gesture started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    private void notifyList() {
        // The list view hands back a wrapping adapter, so the real adapter is reached through
        // getWrappedAdapter; if it is not a wrapper, nothing is notified.
        if (listView.getAdapter() instanceof WrapperListAdapter) {
            ((BaseAdapter) ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Opens the comment input over the page; a sent comment goes to the top of the list.
     */
    public void showCommentInput(Activity activity, View anchor, int height) {
        // A new input popup is made on every call, and the field holds only the latest one, which
        // is the one closed on success or by onPopupDismiss.
        commentPopup = new CommentPopup(activity);
        commentPopup.setHeight(height);
        commentPopup.setListener(new InputBinder() {
            @Override
            public void bindInput(TextView sendButton, final EditText input) {
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is trimmed before sending, so input made only of spaces counts
                        // as empty.
                        submitComment(input.getText().toString().trim());
                    }
                });
            }
        });
        commentPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void submitComment(String text) {
        if (text.length() == 0) {
            ToastUtil.show(activity, "请输入评论内容");
            return;
        }
        String userName = PrefsManager.getInstance(app).getString("user_name");
        // A reader who is not logged in, or who has no stored name, is sent with the fixed
        // fallback name.
        if (!UserSession.getInstance(app).isLoggedIn() || TextUtils.isEmpty(userName)) {
            userName = "示例读者";
        }
        if (article == null) {
            ToastUtil.show(activity, "评论失败");
            return;
        }
        // The local comment carries the current time and is shown only after the server accepts
        // it; the list is not reloaded.
        final Comment comment = new Comment(userName, text, ToastUtil.getCurrentTime(), null);
        RequestParams params = new RequestParams();
        // The session id is sent only for a logged-in user; otherwise the comment is posted
        // without one.
        if (UserSession.getInstance(app).isLoggedIn()) {
            params.put("sid", PrefsManager.getInstance(app).getString("sid"));
        }
        params.put("newspaperid", article.getChannelName());
        params.put("catid", article.getColumnId());
        params.put("content", text);
        params.put("username", userName);
        HttpClient.request(COMMENT_ADD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // the older answer of /comment/add: {"r": 1, "msg"}
                Map<String, String> status = responseBody == null ? null : JsonParser.parseStatus(new String(responseBody));
                // Success needs a parsed map whose "status" is the string "1"; a null body, a
                // failed parse or any other value gives the failure toast.
                if (status != null && "1".equals(status.get("status"))) {
                    // Inserted at index 0, so the new comment appears at the top above the loaded
                    // pages.
                    comments.add(0, comment);
                    notifyList();
                    if (commentPopup != null) {
                        commentPopup.dismiss();
                    }
                    ToastUtil.show(activity, "评论成功");
                } else {
                    ToastUtil.show(activity, "评论失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.show(activity, "评论失败");
            }
        });
    }

    /**
     * The gifts the live got and, under them, the button that opens the gift panel.
     */
    public void initGiftView() {
        addList().setAdapter(new GiftListAdapter(activity, gifts));
        // Load-more is never enabled here and onLoadMore does nothing; the gift list is always
        // fetched whole.
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
            @Override
            public void onRefresh() {
                loadGifts();
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void setUpdateTime() {
                listView.setRefreshTime(ToastUtil.getCurrentTime());
            }
        });
        ImageView giftButton = new ImageView(activity);
        giftButton.setImageResource(android.R.drawable.ic_menu_add);
        content.addView(giftButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        if (viewCallback != null) {
            viewCallback.bindImage(giftButton);
        }
        loadGifts();
    }

    private void loadGifts() {
        if (article == null || !NetworkUtil.isAvailable(activity)) {
            listView.stopRefresh();
            return;
        }
        RequestParams params = new RequestParams();
        // The same channel value is sent under "pid" here, while the comment requests send it as
        // "newspaperid".
        params.put("pid", article.getChannelName());
        params.put("catid", article.getColumnId());
        params.put("time", System.currentTimeMillis());
        HttpClient.request(GIFT_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<Gift> list = responseBody == null ? null : JsonParser.parseGifts(new String(responseBody));
                if (list != null) {
                    // Each successful load replaces the whole gift list rather than appending to
                    // it.
                    gifts.clear();
                    gifts.addAll(list);
                    notifyList();
                    // An open gift window is asked to refresh so it matches the list just loaded.
                    if (giftWindow != null && giftWindow.isShowing()) {
                        giftWindow.refresh();
                    }
                }
            }

            @Override
            public void onFinish() {
                listView.stopRefresh();
            }
        });
    }

    /**
     * Opens the gift panel over the page.
     */
    public void showGiftWindow(Activity activity, View anchor) {
        // A new gift window is made on each call and gets this panel's list view; the field keeps
        // only the latest one for getGiftWindow and onPopupDismiss.
        giftWindow = new GiftPopupWindow(activity, article, listView, false, app);
        // content starts with MATCH_PARENT (-1), so until setContentHeight sets a positive value
        // the gift window wraps its content; after setContentHeight(800) it is 800 px.
        giftWindow.setHeight(content.getLayoutParams().height > 0 ? content.getLayoutParams().height
                : ViewGroup.LayoutParams.WRAP_CONTENT);
        giftWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Null until showGiftWindow has been called.
     */
    public GiftPopupWindow getGiftWindow() {
        return giftWindow;
    }

    /**
     * The panel closed: the windows it opened close too.
     */
    public void onPopupDismiss() {
        // Nothing calls this inside the class; the page must call it when the panel closes, and
        // only windows still showing are dismissed.
        if (giftWindow != null && giftWindow.isShowing()) {
            giftWindow.dismiss();
        }
        if (commentPopup != null && commentPopup.isShowing()) {
            commentPopup.dismiss();
        }
    }
}
