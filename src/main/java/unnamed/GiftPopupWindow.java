/*
 * Builds a popup panel in code: a tip line, a grid of gifts, and a row with recharge and send
 * buttons. The gifts are not fetched here. refresh copies them from the Gift items in the adapter
 * of the live's gift list, and a tap on a grid cell stores its index in selected. Sending checks
 * login, choice and article, then posts the gift's name through HttpClient. When JsonParser
 * accepts the answer, the panel is dismissed and the list is asked to reload, and refresh must be
 * called again to pick up the reloaded gifts.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.object.Gift;
import com.qualaza.epaper.object.LiveArticle;
import com.qualaza.epaper.widget.PullToRefreshListView;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物面板 of a live video: the gifts of the live's gift list to pick from, the send button, and
 * a link to recharge. A gift is sent for the logged-in user; the live's gift list then reloads.
 */
public class GiftPopupWindow extends PopupWindow {

    /** Where a gift is sent (newspaperid, catid, gift name, sid). */
    public static final String SEND_GIFT_URL = "https://api.news.example/gift/sendGift";

    private final Context context;
    private final Application app;
    private final LiveArticle article;
    private final PullToRefreshListView giftListView;
    /**
     * Owned by this window and shared with giftAdapter: refresh empties and refills it in place,
     * so the adapter always sees the same list object.
     */
    private final List<Gift> gifts = new ArrayList<Gift>();
    private final GiftListAdapter giftAdapter;
    private final TextView tipView;
    /**
     * Index into gifts of the tapped cell, -1 when none is chosen; every refresh resets it because
     * the positions may then belong to other gifts.
     */
    private int selected = -1;

    /**
     * @param giftListView the live's gift list, whose gifts are offered and which is reloaded
     *                     after a gift is sent
     * @param landscape    the panel is laid out for a full-width player (more gifts a row)
     */
    public GiftPopupWindow(Context context, LiveArticle article, PullToRefreshListView giftListView,
                           boolean landscape, Application app) {
        super(context);
        this.context = context;
        this.app = app;
        this.article = article;
        this.giftListView = giftListView;
        // 10 dp in pixels, e.g. 30 on a screen of density 3.0; used for the panel and both
        // buttons.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#EE222222"));
        panel.setPadding(padding, padding, padding, padding);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        panel.addView(tipView);
        GridView grid = new GridView(context);
        grid.setNumColumns(landscape ? 8 : 4);
        giftAdapter = new GiftListAdapter(context, gifts);
        grid.setAdapter(giftAdapter);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
            }
        });
        // Height 0 with weight 1 gives the grid the panel height left over after the tip line and
        // the button row.
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView rechargeButton = new TextView(context);
        rechargeButton.setText("充值");
        rechargeButton.setTextColor(Color.WHITE);
        rechargeButton.setPadding(padding, padding, padding, padding);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeNavigator.open(GiftPopupWindow.this.context);
            }
        });
        buttons.addView(rechargeButton);
        TextView sendButton = new TextView(context);
        sendButton.setText("赠送");
        sendButton.setTextColor(Color.WHITE);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
        buttons.addView(sendButton);
        panel.addView(buttons);
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // On some platform releases a PopupWindow dismisses on outside touches only when it has a
        // background drawable; a transparent one keeps the panel's own colour visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs last, because it uses giftAdapter and tipView, which must exist by then.
        refresh();
    }

    /**
     * Reads the live's gifts and the login state again (after a login or a new gift list).
     */
    public void refresh() {
        gifts.clear();
        if (giftListView != null) {
            // The list's adapter may be a wrapper (for header or footer views), so it is unwrapped
            // to reach the real rows; rows that are not Gift objects are skipped.
            ListAdapter adapter = giftListView.getAdapter();
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof Gift) {
                        gifts.add((Gift) adapter.getItem(i));
                    }
                }
            }
        }
        giftAdapter.notifyDataSetChanged();
        selected = -1;
        // The text reflects the login state at the time of this call, so a later login shows only
        // after another refresh.
        tipView.setText(UserSession.getInstance(app).isLoggedIn() ? "选择礼物" : "登录后可以赠送礼物");
    }

    private void sendGift() {
        if (!UserSession.getInstance(app).isLoggedIn()) {
            ToastUtil.show(context, "请先登录");
            return;
        }
        // selected stays -1 until a cell is tapped, so pressing send with no choice ends here.
        if (selected < 0 || selected >= gifts.size()) {
            ToastUtil.show(context, "请选择礼物");
            return;
        }
        if (article == null) {
            ToastUtil.show(context, "赠送失败");
            return;
        }
        RequestParams params = new RequestParams();
        // The session id is read from PrefsManager under "sid"; the LiveArticle's channel name and
        // column id are sent as newspaperid and catid.
        params.put("sid", PrefsManager.getInstance(app).getString("sid"));
        params.put("newspaperid", article.getChannelName());
        params.put("catid", article.getColumnId());
        // The server is told the gift by its name, as JsonParser.parseGifts read it.
        params.put("gift", gifts.get(selected).getName());
        HttpClient.post(SEND_GIFT_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = responseBody == null ? null : new String(responseBody);
                // An HTTP success can still carry a refusal in the envelope; only error_code 1
                // counts as sent.
                if (json != null && JsonParser.isSuccess(json)) {
                    ToastUtil.show(context, "赠送成功");
                    dismiss();
                    if (giftListView != null) {
                        // Runs after dismiss; a null list, which the constructor allows, just
                        // skips the reload.
                        giftListView.autoRefresh();
                    }
                } else {
                    // the server's reason, e.g. coins too few
                    String message = json != null ? JsonParser.parseMessage(json) : null;
                    ToastUtil.show(context, message != null && message.length() > 0 ? message : "赠送失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-success HTTP statuses end here; the response body is not
                // read.
                ToastUtil.show(context, "赠送失败");
            }
        });
    }
}
