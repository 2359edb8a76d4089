/*
 * Builds and runs the personal page: a header with avatar, name, settings and night-mode buttons,
 * a row of message, collection, comment and history shortcuts, and a list of option rows that
 * initOptionList takes from a cached list or builds from a title array paired by index with an
 * icon array. onAttach builds the image-loader configuration, onCreate passes it to ImageLoader
 * and builds the rows, and onCreateView then wires the views and applies night style and skin, so
 * these lifecycle steps depend on that order. onResume and onActivityResult keep the header in
 * step with the login state, logout clears third-party authorization, the session and cached
 * entries, and actionReceiver handles three app broadcasts that refresh badges or points or reset
 * the header. Skin and night-style choices are saved in preferences, broadcast to the app, and
 * then applied again to this fragment's views by applyNightStyle and applySkin.
 */
package com.qualaza.epaper.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.HistoryRecords;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.activity.MessageCenter;
import com.qualaza.epaper.activity.MyCollectionListActivity;
import com.qualaza.epaper.activity.MyCommentsListActivity;
import com.qualaza.epaper.activity.MyOrderActivity;
import com.qualaza.epaper.activity.Search;
import com.qualaza.epaper.activity.Setting;
import com.qualaza.epaper.activity.UserCenter;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.activity.WebLinkYZ;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.OptionBean;
import com.qualaza.epaper.object.RecordItem;
import com.qualaza.epaper.widget.CircleImageView;
import com.zhy.changeskin.SkinManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.HttpHelper;
import unnamed.PermissionUtil;
import unnamed.PrefsManager;
import unnamed.RedDotManager;
import unnamed.RequestParams2;
import unnamed.SessionManager;
import com.qualaza.epaper.activity.BaseFragmentActivity.OnSkinChangeListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import org.apache.http.Header;
import okhttp3.Call;

/**
 * 个人页面fragment
 */
public class FragmentUser extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Name returned by getFragmentName and reported to StatService when the page starts in
     * onResume and ends in onPause.
     */
    public static final String TAG = "FragmentUser";
    /**
     * Request code for UserCenter; when UserCenter.LOGOUT comes back with this code,
     * onActivityResult runs the full logout().
     */
    private static final int REQUEST_CODE_USER_CENTER = 0x2;
    /**
     * Request code used by requestLogin; only together with LoginManage.RESULT_LOGIN does
     * onActivityResult show the returned name and photo and sync collections.
     */
    private static final int REQUEST_CODE_LOGIN = 0x3;
    public static final int REQUEST_CODE_OTHER = 0x4;
    private static final int REQUEST_CODE_FIRST = 0x1;
    /**
     * Request code for the Setting screen; onActivityResult applies the skin again only when this
     * code returns with Setting.RESULT_SKIN_CHANGED and an Intent carrying the skin change action.
     */
    private final int settingRequestCode = 10;
    private static final int[] defaultIconIds = {R.drawable.icon_user_order, R.drawable.icon_user_integral,
            R.drawable.icon_user_21, R.drawable.icon_user_copyright};
    /**
     * Default row icons, paired by position with the user_info_settins_options_title_2 string
     * array in initOptionList, so the array and this list must keep the same order and length.
     */
    private static Integer[] optionIcons = {R.drawable.icon_user_order, R.drawable.icon_user_integral,
            R.drawable.icon_user_youpin, R.drawable.icon_brand_forum, R.drawable.icon_user_21,
            R.drawable.icon_user_copyright};
    /**
     * Filtered row titles; filled only when the default list is built, and left null when the
     * cached list is used.
     */
    private String[] optionTitles = null;
    /**
     * Rows shown by OptionAdapter; built in initOptionList, and afterwards updatePointsText
     * changes the tip of any row whose key is point.
     */
    private List<OptionBean> optionBeans;
    /**
     * Time of the last login screen launch, used by requestLogin to drop repeated taps within one
     * second.
     */
    private long lastJumpTime = 0;
    private ListView optionsListView;
    private BGABadgeTextView unusedBadgeItem;
    private OnSkinChangeListener skinChangeListener;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private RelativeLayout rightTopLayout;
    /**
     * True when the application skin name is blue; set in onCreateView and again in applySkin, it
     * selects the white and night variants of the avatar, selector and icon resources.
     */
    private boolean blueSkin;
    private View dividerVertical1;
    private LinearLayout searchAndCollectionLayout;
    private View dividerVertical3;
    private View dividerVertical2;
    private CircleImageView userPhotoView;
    private View dividerLine;
    private BGABadgeImageView settingButton;
    private ImageView nightModeButton;
    private TextView userNameView;
    private TextView userDescView;
    private TextView tipView;
    private BGABadgeTextView messageItem;
    private TextView collectionItem;
    private TextView commentItem;
    private RelativeLayout loginLayout;
    private TextView historyItem;
    private View divider1;
    private View divider2;
    private View divider3;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Night-mode flag of this fragment; toggleNightStyle flips it, and applyNightStyle sets it
     * again from the application.
     */
    private boolean nightStyle;
    /**
     * Row highlighted in the font size dialog; read from the application when the dialog opens and
     * replaced when a row is chosen.
     */
    private int fontSizeIndex;
    private int currentPosition;
    /**
     * Preference value read under youPin21Url; when null or empty, initOptionList drops the row
     * keyed youPin21, and a click on that row opens this URL in WebLinkYZ.
     */
    private String youPin21Url;
    /**
     * Preference value read under market; when null or empty the brand forum row is dropped, and a
     * click on that row opens this URL in WebLink.
     */
    private String marketUrl;
    private OptionAdapter optionAdapter;
    private ScrollView settingsScrollView;
    /**
     * Start of the last badge refresh window; it is zero until the first refresh, so the first
     * check in onResume is always due.
     */
    private long lastRefreshTime;
    /**
     * ImageLoader configuration with an unlimited disc cache in AppConfig.cacheDir, built in
     * onAttach and passed to ImageLoader.getInstance().init by initOptionList.
     */
    private ImageLoaderConfiguration imageLoader;

    public static FragmentUser newInstance() {
        FragmentUser fragment = new FragmentUser();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rows and the receiver are set up before super.onCreate; both use the attached
        // activity, which onAttach has provided by this point, and initOptionList needs the
        // configuration built there.
        initOptionList();
        registerActionReceivers();
        super.onCreate(savedInstanceState);
    }

    /**
     * Listens for three app actions, clearing setting red dots, updating the user's gold points
     * and a gesture logout, all handled by actionReceiver; onDestroy unregisters it, so
     * registration and removal stay paired on the same activity.
     */
    private void registerActionReceivers() {
        IntentFilter filter = new IntentFilter("com.21sq.epaper.cancelsettingreddot");
        filter.addAction("com.21sq.epaper.updateusergold");
        filter.addAction("com.21sq.epaper.updategesturelogout");
        getActivity().registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and supplies the Context the builder needs, so the
        // configuration is ready when initOptionList reads this field.
        imageLoader = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(new File(AppConfig.cacheDir))).build();
    }

    /**
     * Fills optionBeans from the AppCache entry under AppConfig.userOptionsKey, or, when that
     * entry is missing or empty, builds a default list from string resources and optionIcons. Both
     * branches drop the 21优品 and brand forum rows when their URL preference is null or empty.
     */
    private void initOptionList() {
        ImageLoader.getInstance().init(imageLoader);
        youPin21Url = PrefsManager.getInstance(getActivity()).getString("youPin21Url");
        marketUrl = PrefsManager.getInstance(getActivity()).getString("market");
        // The cache entry is expected to be a list of OptionBean; an empty list is treated like a
        // missing one and the rows are rebuilt from resources.
        optionBeans = (List<OptionBean>) AppCache.getInstance().get(AppConfig.userOptionsKey);
        if(optionBeans == null || optionBeans.isEmpty()) {
            optionBeans = new ArrayList<>();
            optionTitles = getResources().getStringArray(R.array.user_info_settins_options_title_2);
            // Titles and icons are copied into lists so entries can be removed while both stay
            // aligned by index.
            List<String> list = new ArrayList<>();
            for(int i = 0; i < optionTitles.length; i++) {
                list.add(i, optionTitles[i]);
            }

            List<Integer> iconsList = new ArrayList<>();
            for(int i = 0; i < optionIcons.length; i++) {
                iconsList.add(i, optionIcons[i]);
            }

            // Each removal is applied to both lists at the same index, so the title at position i
            // keeps the icon at position i; removing a title also removes the icon that was paired
            // with it.
            for(int i = 0; i < list.size(); i++) {
                if(youPin21Url == null || youPin21Url.isEmpty()) {
                    if(list.get(i).equals("21优品")) {
                        list.remove(i);
                        iconsList.remove(i);
                    }
                }

                if(marketUrl == null || marketUrl.isEmpty()) {
                    if(list.get(i).equals("品牌论坛")) {
                        list.remove(i);
                        iconsList.remove(i);
                    }
                }
            }

            // The local optionIcons array hides the static field from here on and holds only the
            // icons left after filtering.
            optionTitles = list.toArray(new String[list.size()]);
            Integer[] optionIcons = iconsList.toArray(new Integer[iconsList.size()]);
            for(int i = 0; i < optionTitles.length; i++) {
                OptionBean option = new OptionBean();
                option.setTitle(optionTitles[i]);
                option.setIconRes(optionIcons[i]);
                // Tip and type start as empty strings, so the tip can be shown as is and
                // onItemClick can call equals on the type of any default row.
                option.setTip("");
                option.setType("");

                if(optionTitles[i].equals("版权声明")) {
                    option.setArrowHidden(1);
                    option.setType("link");
                    option.setKey("https://app.newspaper.example/epaper/html/copyright_sfcapp.html\n");
                } else {
                    option.setArrowHidden(0);
                }

                // Keys pick the branch taken in onItemClick: order, point, youPin21 and market
                // each have their own branch, while the subscription center row becomes a link
                // with its URL as key.
                if(optionTitles[i].equals("我的订单")) {
                    option.setKey("order");
                } else if(optionTitles[i].equals("积分商城")) {
                    option.setKey("point");
                } else if(optionTitles[i].equals("21优品")) {
                    option.setKey("youPin21");
                } else if(optionTitles[i].equals("品牌论坛")) {
                    option.setKey("market");
                } else if (optionTitles[i].equals("订阅中心")) {
                    option.setType("link");
                    option.setKey("https://m.newspaper.example/mall/000001.html");
                }
                optionBeans.add(option);
            }
        } else {
            // 缓存的选项中去掉没有链接的条目
            for(int i = 0; i < optionBeans.size(); i++) {
                // Removing at i moves the next entry into slot i, so i is decremented to check
                // that slot again, and continue skips the market test on an index that now points
                // at a different row.
                if((youPin21Url == null || youPin21Url.isEmpty()) && optionBeans.get(i).getKey().equals("youPin21")) {
                    optionBeans.remove(i);
                    i--;
                    continue;
                }

                if((marketUrl == null || marketUrl.isEmpty()) && optionBeans.get(i).getKey().equals("market")) {
                    optionBeans.remove(i);
                    i--;
                }
            }
        }
    }


    /**
     * Inflates the page, finds and wires the header and shortcut views, attaches OptionAdapter to
     * the option list, then styles the page, builds the skin chooser and starts the points
     * request. applyNightStyle, applySkin, refreshAvatar and the adapters use the view fields set
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        nightStyle = MyApplication.getInstance().isNightStyle();
        blueSkin = MyApplication.getInstance().getSkinColorName().equals("blue");
        // With a null root the layout is inflated without a parent, so the root's layout_
        // attributes are not resolved against a container here.
        View view = inflater.inflate(R.layout.fg_layout_user, null);
        userPhotoView = (CircleImageView)view.findViewById(R.id.userPhotoView);
        loginLayout = (RelativeLayout)view.findViewById(R.id.loginLayout);
        rightTopLayout = (RelativeLayout)view.findViewById(R.id.right_top_layout);
        settingButton = (BGABadgeImageView)view.findViewById(R.id.setting_fragment);
        nightModeButton = (ImageView)view.findViewById(R.id.daily_nocturnal_pattern);
        applyClickEffect(this.loginLayout);
        applyClickEffect(this.rightTopLayout);

        this.loginLayout.setOnClickListener(this);
        settingsScrollView = (ScrollView)view.findViewById(R.id.sc_setting_contanier);
        this.searchAndCollectionLayout = (LinearLayout)view.findViewById(R.id.layout_search_and_collection);
        userNameView = (TextView)view.findViewById(R.id.userNameView);
        userDescView = (TextView)view.findViewById(R.id.userDescView);
        messageItem = (BGABadgeTextView)view.findViewById(R.id.setting_item_qa);
        // Message and comment shortcuts are BGABadgeTextView so they can show a dot badge; their
        // text size is set to 13 sp in code.
        messageItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        collectionItem = (TextView)view.findViewById(R.id.setting_item_collection);
        commentItem = (BGABadgeTextView)view.findViewById(R.id.setting_item_comment);
        commentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        historyItem = (TextView)view.findViewById(R.id.setting_item_history);
        settingButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        collectionItem.setOnClickListener(this);
        commentItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        this.dividerVertical1 = view.findViewById(R.id.lineVetical1);
        dividerVertical2 = view.findViewById(R.id.lineVetical2);
        dividerVertical3 = view.findViewById(R.id.lineVetical3);
        divider1 = view.findViewById(R.id.line1);
        divider3 = view.findViewById(R.id.line3);
        dividerLine = view.findViewById(R.id.view_line);
        // The rows come from optionBeans, already built in onCreate, so the adapter has data as
        // soon as it is attached.
        optionsListView = (ListView)view.findViewById(R.id.settings_options_grid);
        optionAdapter = new OptionAdapter();
        optionsListView.setAdapter(optionAdapter);
        optionsListView.setOnItemClickListener(this);

        // Styling runs before the points request; when the reply arrives, fetchUserPoints writes
        // the points text into the row keyed point through updatePointsText.
        applyNightStyle(app.isNightStyle());
        initSkinList(inflater);
        fetchUserPoints();
        return view;
    }

    /**
     * Restyles the header, the shortcut row and the dividers for day or night. The nightStyle
     * field is set again from the application first and drives every choice below, together with
     * blueSkin.
     */
    private void applyNightStyle(boolean nightStyle) {
        this.nightStyle = app.isNightStyle();
        settingsScrollView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.setting_bg_color);
        // Only the blue skin paints these three panels, white by day or the night item color;
        // other skins keep the backgrounds they were inflated with.
        if(blueSkin) {
            searchAndCollectionLayout.setBackgroundColor(ContextCompat.getColor(context,
                    nightStyle ? R.color.setting_item_color_night : R.color.white));
            loginLayout.setBackgroundColor(ContextCompat.getColor(context,
                    nightStyle ? R.color.setting_item_color_night : R.color.white));
            rightTopLayout.setBackgroundColor(ContextCompat.getColor(context,
                    nightStyle ? R.color.setting_item_color_night : R.color.white));
        }

        if(nightStyle) {
            settingButton.setImageResource(R.drawable.setting_fragment_other);
            nightModeButton.setImageResource(R.drawable.daily_nocturnal_other);
            // The selector drawable is looked up by name: at night, blue skin uses
            // setting_item_selector_night and other skins use setting_item_selector_ plus the skin
            // color name. getIdentifier returns 0 for a name with no drawable, so each skin name
            // needs a matching resource.
            messageItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "night" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            collectionItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "night" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            commentItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "night" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            historyItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "night" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
        } else {
            settingButton.setImageResource(blueSkin ? R.drawable.setting_fragment_blue: R.drawable.setting_fragment_other);
            nightModeButton.setImageResource(blueSkin ? R.drawable.daily_nocturnal_blue: R.drawable.daily_nocturnal_other);
            // By day, blue skin uses setting_item_selector_white, while other skins again use
            // their own color name, so non-blue skins get the same selectors by day and at night.
            messageItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "white" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            collectionItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "white" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            commentItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "white" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
            historyItem.setBackgroundResource(
                    getResources().getIdentifier("setting_item_selector_"
                            + (blueSkin ? "white" : app.getSkinColorName()),
                            "drawable", "com.qualaza.epaper"));
        }

        messageItem.setText("消息");
        // Shortcut icons use the white variants only for blue skin by day; blue at night and the
        // other skins use the regular icons. setBounds is needed because setCompoundDrawables,
        // unlike the WithIntrinsicBounds variant, draws using the bounds already set on each
        // drawable.
        Drawable drawable1 = ContextCompat.getDrawable(getActivity(), blueSkin ? (nightStyle ? R.drawable.icon_user_message : R.drawable.icon_user_message_white) : R.drawable.icon_user_message);

        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        messageItem.setCompoundDrawables(null, drawable1, null, null);
        Drawable drawable2 = ContextCompat.getDrawable(getActivity(), blueSkin ? (nightStyle ? R.drawable.icon_user_collection : R.drawable.icon_user_collection_white) : R.drawable.icon_user_collection);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        collectionItem.setCompoundDrawables(null, drawable2, null, null);
        Drawable drawable3 = ContextCompat.getDrawable(getActivity(), blueSkin ? (nightStyle ? R.drawable.icon_user_comment : R.drawable.icon_user_comment_white) : R.drawable.icon_user_comment);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        commentItem.setCompoundDrawables(null, drawable3, null, null);
        Drawable drawable4 = ContextCompat.getDrawable(getActivity(), blueSkin ? (nightStyle ? R.drawable.icon_user_history : R.drawable.icon_user_history_white) : R.drawable.icon_user_history);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        historyItem.setCompoundDrawables(null, drawable4, null, null);
        // At night only blue skin changes text colors, to white names and labels; other skins keep
        // their current colors. By day, blue skin uses black labels and other skins white ones.
        if(nightStyle) {
            if(blueSkin) {
                messageItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                collectionItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                commentItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                historyItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                userNameView.setTextColor(ContextCompat.getColor(context, R.color.white));
                userDescView.setTextColor(ContextCompat.getColor(context, R.color.transparency_desc_text));
            }
        } else {
            messageItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
            collectionItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
            commentItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
            historyItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
            userNameView.setTextColor(ContextCompat.getColor(context, !blueSkin ? R.color.white : R.color.black));
            userDescView.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.desc_text : R.color.transparency_desc_text));
        }



        // Dividers follow the application flag directly; by day divider1 takes the page background
        // color, so it matches the background instead of showing as a line.
        dividerVertical1.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
        dividerVertical2.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
        dividerVertical3.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
        divider1.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.setting_bg_color);
        divider3.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
        // dividerLine is recolored here only for blue skin; applySkin gives the other skins
        // line_fragment_user.
        if(this.blueSkin) {
            dividerLine.setBackgroundResource(!app.isNightStyle() ? R.color.user_setting_item_divider_day : R.color.user_setting_item_divider_night);
        }
    }

    /**
     * A single list reused by every skin dialog; showSkinDialog detaches it from its previous
     * parent before placing it in a new dialog.
     */
    private ListView skinListView;
    /**
     * Builds the skin chooser with the application's current skin index selected. Position 0
     * removes any skin and so restores the default look; other positions apply
     * AppConfig.skinColors at that index through SkinManager.
     */
    private void initSkinList(LayoutInflater inflater) {
        int selectedIndex = app.getSkinColorIndex();
        skinListView = (ListView)inflater.inflate(R.layout.skin_change_layout, null);
        final SkinAdapter skinAdapter = new SkinAdapter(AppConfig.skinNames, selectedIndex);
        skinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if(index == 0) {
                    SkinManager.getInstance().removeAnySkin();
                } else {
                    SkinManager.getInstance().changeSkin(AppConfig.skinColors[index]);
                }

                // The preference and the broadcast carry the color value; the selection, avatar
                // and colors here are then updated directly.
                PrefsManager.getInstance(FragmentUser.this.getActivity()).putString("skin_color", AppConfig.skinColors[index]);
                Intent intent = new Intent("com.21sq.epaper.skin_change_action");
                intent.putExtra("skin_color", AppConfig.skinColors[index]);
                getActivity().sendBroadcast(intent);
                // The highlight moves to the chosen row, then the placeholder avatar and the view
                // colors are refreshed for the new skin.
                skinAdapter.setSelectedIndex(index);
                refreshAvatar();
                applySkin(index);
            }
        });
        skinListView.setAdapter(skinAdapter);
    }

    /**
     * Posts the common request parameters to the user point endpoint under the tag getusergold,
     * ignoring errors. A reply with error code 6 logs the user out through the application;
     * otherwise element 0 of the parsed result is the points value and element 1, when present and
     * not empty, is saved as uid.
     */
    private void fetchUserPoints() {
        Map<String, String> params = RequestParams2.buildCommonParams(getActivity());
        HttpHelper.post("https://api.newspaper.example/point/userPoint", "getusergold", params, new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            private void handleResponse(String response, int id) {
                if(response != null && response.length() > 0) {
                    if(JsonParser.parseErrorCode(response) == 6) {
                        MyApplication.getInstance().logout();
                    } else {
                        String[] userPoints = JsonParser.parseUserPoints(response);
                        if(userPoints != null && userPoints.length > 0) {
                            if(userPoints[0] != null && userPoints[0].length() > 0) {
                                // Integer.decode parses the points string; a positive value
                                // becomes the row tip with a suffix, for example "120" is shown as
                                // "120 分", while 0 or a negative value clears the tip.
                                int points = Integer.decode(userPoints[0]);
                                if(points > 0) {
                                    updatePointsText(userPoints[0] + " 分");
                                } else {
                                    updatePointsText("");
                                }
                            }

                            if(userPoints[1] != null && userPoints[1].length() > 0) {
                                // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously,
                                // returning only after the value is stored.
                                SharedPreferences preferences = context.getSharedPreferences("uid", 0);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("uid", userPoints[1]);
                                editor.commit();
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Starts a new five-second window; onResume calls this just before refreshing the badges.
     */
    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * True when more than 5000 ms have passed since markRefreshTime. Example: with lastRefreshTime
     * at 10,000 ms, a resume at 14,000 gives 4000 and skips the badge refresh, while one at 15,001
     * gives 5001 and refreshes.
     */
    public boolean isRefreshDue() {
        long interval = System.currentTimeMillis() - lastRefreshTime;
        return interval > 5000;
    }

    @Override
    public void onResume() {
        // Brings the header in line with the login state: a logged-in user whose name differs from
        // the label gets updateUserInfo, and a logged-out app whose label is not the login prompt
        // runs the full logout(), which also removes third-party accounts and posts to the server.
        if(app.isLoggedIn() && app.getLoginUser() != null) {
            if (userNameView != null && !userNameView.getText().toString()
                    .equals(app.getLoginUser().getUserName())) {
                updateUserInfo(app.getLoginUser().getUserName(), app.getLoginUser().getPhotoUrl());
            }
        } else if (userNameView != null && !userNameView.getText().toString()
                .equals(getResources().getText(R.string.my_text_login))) {
            logout();
        }
        
        // Once the view exists, each resume scrolls the page back to the top.
        if(settingsScrollView != null) {
            settingsScrollView.smoothScrollTo(0, 0);
        }

        // Badge work is limited to once per five seconds, so quick pause and resume cycles keep
        // the last result.
        if(isRefreshDue()) {
            markRefreshTime();
            if (app.isLoggedIn() && app.getLoginUser() != null) {
                refreshMessageBadge();
            }

            // The settings button dot follows RedDotManager.shouldAnimateBadge; start shows a
            // point badge and stop hides it.
            if (RedDotManager.shouldAnimateBadge(context)) {
                this.startBadgeAnimation();
            } else {
                this.stopBadgeAnimation();
            }
        }

        super.onResume();
        // The page start is reported only when the WRITE_SETTINGS check returns false; onPause
        // uses the same test so each reported start has a matching end.
        if (!PermissionUtil.checkPermission(
                getActivity(),
                "android.permission.WRITE_SETTINGS")) {
            StatService.onPageStart(getContext(), getFragmentName());
        }
    }

    //获取未读消息
    private void fetchUnreadMessages() {
        HttpHelper.post("", "getUncheckedMessage",
                (Map<String, String>) null,
                new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    private void handleResponse(String response, int id) {

                    }

                });
    }

    /**
     * Copies the myMessage red dot kept by RedDotManager onto the message shortcut; the null
     * checks cover calls made before onCreateView has run.
     */
    private void refreshMessageBadge() {
        if (RedDotManager.hasRedDot(context, "myMessage")) {
            if(messageItem != null) {
                messageItem.showCirclePointBadge();
            }
        } else {
            if(messageItem != null) {
                messageItem.hiddenBadge();
            }
        }
    }

    /**
     * Asks the server to clear the message tips with the common parameters; any failure is ignored
     * and leaves the local dot unchanged.
     */
    private void clearMessageReddot() {
        String url = "https://api.newspaper.example/message/updateUserMessageTips";
        Map<String, String> params = RequestParams2.buildCommonParams(getContext());
        HttpHelper.post(url, "cancelMyMessageReddot", params, new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            // The local dot is cleared and marked read only after the server answers with code 1,
            // and only when isShowBadge() holds on the message item.
            private void handleResponse(String response, int id) {
                AppStatus appStatus = JsonParser.parseAppStatus(response);
                if (appStatus != null
                        && appStatus.getCode() == 1) {
                    if(messageItem.isShowBadge()) {
                        messageItem.hiddenBadge();
                        RedDotManager.removeRedDot(context, "myMessage");
                    }
                }
            }

        });
    }

    @Override
    public void onPause() {
        if (!PermissionUtil.checkPermission(
                getActivity(),
                "android.permission.WRITE_SETTINGS")) {
            // Ends the StatService page under the same condition onResume used to start it.
            StatService.onPageEnd(getContext(), getFragmentName());
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three results are handled independently: a login from requestLogin, a logout from
        // UserCenter, and a skin change from Setting.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LOGIN && resultCode == LoginManage.RESULT_LOGIN) {
            // Relies on LoginManage returning an Intent with userName and photoUrl extras together
            // with RESULT_LOGIN.
            updateUserInfo(data.getStringExtra("userName"), data.getStringExtra("photoUrl"));
            app.syncCollections();
        }

        if (requestCode == REQUEST_CODE_USER_CENTER) {
            switch (resultCode) {
                case UserCenter.LOGOUT:
                    logout();
                    break;
            }
        }

        if (requestCode == settingRequestCode && resultCode == Setting.RESULT_SKIN_CHANGED) {
            if(data.getAction().equals("com.21sq.epaper.skin_change_action")) {
                // The skin index comes from the skin_position extra; when it is missing the index
                // is 0, the row that removes any skin.
                int index = data.getIntExtra("skin_position", 0);
                refreshAvatar();
                this.applySkin(index);
            }
        }
    }

    /**
     * Shows a logged-in header: the name when it is not null, a fixed prompt to edit personal
     * info, and the photo at url. With an empty url or an ImageLoader that is not initialised, the
     * placeholder skin_user_icon_ plus white (blue skin) or the skin color name is shown instead.
     */
    public void updateUserInfo(String name, String url) {
        if (this.userNameView != null && name != null) {
            userNameView.setText(name);
        }

        if(this.userDescView != null) {
            userDescView.setText("设置个人信息 > ");
        }

        if (userPhotoView != null) {
            if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
                String formatName = "skin_user_icon_" + (blueSkin ? "white" : ((MyApplication)getActivity().getApplication()).getSkinColorName());
                Resources resources = getResources();
                userPhotoView.setImageDrawable(resources.getDrawable(resources.getIdentifier(formatName, "drawable", "com.qualaza.epaper")));
            } else {
                ImageLoader.getInstance().displayImage(url, userPhotoView, options);
            }
        }
    }

    /**
     * A gesture logout only resets the header and the points tip; unlike logout() it removes no
     * accounts, session or cache and sends nothing.
     */
    private void onGestureLogout() {
        showLoggedOutState();
    }

    /**
     * Full logout: resets the header, removes Sina Weibo and WeChat authorization through
     * ShareSDK, clears the session, deletes two cache entries on a background thread, tells the
     * server, and broadcasts updateuserlogout to the app.
     */
    public void logout() {
        showLoggedOutState();
        //删除新浪授权
        cn.sharesdk.framework.ShareSDK.initSDK(context);
        Platform weibo = cn.sharesdk.framework.ShareSDK.getPlatform(app, SinaWeibo.NAME);
        if (weibo != null && weibo.isValid()) {
            weibo.removeAccount(true);
        }

        ShareSDK.initSDK(context);
        Platform wechart = cn.sharesdk.framework.ShareSDK.getPlatform(app, Wechat.NAME);
        if (wechart != null && wechart.isValid()) {
            wechart.removeAccount(true);
        }

        SessionManager.clearSession(app);
        // Cache removal runs on a new thread; each key is AppConfig.cachePrefix plus the hash code
        // of a class name, so it matches only entries stored under the same prefix and class.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //删除缓存文件
                AppCache.getInstance().remove(AppConfig.cachePrefix + String.valueOf(RecordItem.class.getName().hashCode()));
                AppCache.getInstance().remove(AppConfig.cachePrefix + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
            }
        }).start();

        // The server call carries the stored sid and dosubmit=1; both outcomes are ignored, so the
        // local logout neither waits for nor depends on the network.
        RequestParams params = new RequestParams();
        params.put("sid", PrefsManager.getInstance(context).getString("sid"));
        params.put("dosubmit", "1");
        HttpClient.post("https://api.newspaper.example/user/logout", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) { }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) { }
        });

        Intent intent = new Intent();
        intent.setAction("com.21sq.epaper.updateuserlogout");
        context.sendBroadcast(intent);
    }

    /**
     * Resets the header to the login prompt, a sharing slogan and the placeholder avatar, then
     * clears the points tip. The header changes only when both text views exist, while the points
     * tip is cleared either way.
     */
    public void showLoggedOutState() {
        if (userNameView != null && userDescView != null) {
            userNameView.setText(getResources().getText(R.string.my_text_login));
            userDescView.setText("与好友一起分享新闻");
            String formatName = "skin_user_icon_" + (blueSkin ? "white" : ((MyApplication)getActivity().getApplication()).getSkinColorName());
            Resources resources = getResources();
            userPhotoView.setImageDrawable(resources.getDrawable(resources.getIdentifier(formatName, "drawable", "com.qualaza.epaper")));
        }
        updatePointsText("");
    }


    /**
     * Puts the placeholder avatar in place only when no user is logged in, so a loaded photo stays
     * as it is.
     */
    public void refreshAvatar() {
        if(!app.isLoggedIn() || app.getLoginUser() == null) {
            String formatName = "skin_user_icon_" + (blueSkin ? "white" : app.getSkinColorName());
            Resources resources = getResources();
            userPhotoView.setImageDrawable(resources.getDrawable(resources.getIdentifier(formatName, "drawable", "com.qualaza.epaper")));
        }
    }

    /**
     * Applies the skin-dependent resources again after a skin change, recomputing blueSkin from
     * the application first. With night mode and blue skin together, applyNightStyle redoes the
     * whole night look; otherwise icons, text colors, buttons and selectors are set for the day
     * look.
     */
    private void applySkin(int index) {
        blueSkin = app.getSkinColorName().equals("blue");
        if(!app.isLoggedIn()) {
            String formatName = "skin_user_icon_" + (blueSkin ? "white" : app.getSkinColorName());
            Resources resources = getResources();
            userPhotoView.setImageDrawable(resources.getDrawable(resources.getIdentifier(formatName, "drawable", "com.qualaza.epaper")));
        }

        if(blueSkin) {
            dividerLine.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
        } else {
            dividerLine.setBackgroundResource(R.color.line_fragment_user);
        }

        if(nightStyle && blueSkin) {
            applyNightStyle(app.isNightStyle());
            return;
        }

        messageItem.setText("消息");
        Drawable drawable1 = ContextCompat.getDrawable(getActivity(), blueSkin ? R.drawable.icon_user_message_white : R.drawable.icon_user_message);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        messageItem.setCompoundDrawables(null, drawable1, null, null);
        Drawable drawable2 = ContextCompat.getDrawable(getActivity(), blueSkin ? R.drawable.icon_user_collection_white : R.drawable.icon_user_collection);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        collectionItem.setCompoundDrawables(null, drawable2, null, null);
        Drawable drawable3 = ContextCompat.getDrawable(getActivity(), blueSkin ? R.drawable.icon_user_comment_white: R.drawable.icon_user_comment);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        commentItem.setCompoundDrawables(null, drawable3, null, null);
        Drawable drawable4 = ContextCompat.getDrawable(getActivity(), blueSkin ? R.drawable.icon_user_history_white : R.drawable.icon_user_history);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        historyItem.setCompoundDrawables(null, drawable4, null, null);

        messageItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
        collectionItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
        commentItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
        historyItem.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.black : R.color.white));
        userNameView.setTextColor(ContextCompat.getColor(context, !blueSkin ? R.color.white : R.color.black));
        userDescView.setTextColor(ContextCompat.getColor(context, blueSkin ? R.color.desc_text : R.color.transparency_desc_text));

        settingButton.setImageResource(blueSkin ? R.drawable.setting_fragment_blue : R.drawable.setting_fragment_other);
        nightModeButton.setImageResource(blueSkin ? R.drawable.daily_nocturnal_blue : R.drawable.daily_nocturnal_other);
        // Selectors are named after AppConfig.skinColors[index]: blue maps to
        // setting_item_selector_white, and any other value to setting_item_selector_ plus that
        // value.
        messageItem.setBackgroundResource(getResources().getIdentifier("setting_item_selector_" + (AppConfig.skinColors[index].equals("blue") ? "white" : AppConfig.skinColors[index]), "drawable", "com.qualaza.epaper"));
        collectionItem.setBackgroundResource(getResources().getIdentifier("setting_item_selector_" + (AppConfig.skinColors[index].equals("blue") ? "white" : AppConfig.skinColors[index]), "drawable", "com.qualaza.epaper"));
        commentItem.setBackgroundResource(getResources().getIdentifier("setting_item_selector_" + (AppConfig.skinColors[index].equals("blue") ? "white" : AppConfig.skinColors[index]), "drawable", "com.qualaza.epaper"));
        historyItem.setBackgroundResource(getResources().getIdentifier("setting_item_selector_" + (AppConfig.skinColors[index].equals("blue") ? "white" : AppConfig.skinColors[index]), "drawable", "com.qualaza.epaper"));
    }

    /**
     * Stores a selected position in OptionAdapter and redraws the option list.
     */
    public void updateSkinSelection(int index) {
        optionAdapter.setSelectedPosition(index);
        optionAdapter.notifyDataSetChanged();
    }

    public void setSkinChangeListener(OnSkinChangeListener skinChangeListener) {
        this.skinChangeListener = skinChangeListener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserItemHolder userItemHolder = (UserItemHolder)view.getTag();
        OptionBean optionBean = (OptionBean)parent.getItemAtPosition(position);
        if(optionBean != null) {
            if(optionBean.getType().equals("link")) {
                openWebLink(null, optionBean.getKey(), false);
            } else if(optionBean.getKey().equals("order")) {
                if(!MyApplication.getInstance().isLoggedIn()) {
                    requestLogin();
                } else {
                    openOrders();
                }
            } else if(optionBean.getKey().equals("point")) {
                if(app.isLoggedIn() && app.getLoginUser() != null) {
                    // The point mall URL carries the session id and the current time as dosubmit,
                    // and share_gone is passed as true.
                    openWebLink("我的金币", "https://m.newspaper.example/point/?sid=" + app.getLoginUser().getSid() + "&dosubmit=" + System.currentTimeMillis(), true);
                } else {
                    requestLogin();
                }
            } else if(optionBean.getKey().equals("youPin21")) {
                openYouPinLink(null, youPin21Url, false);
            } else if(optionBean.getKey().equals("market")) {
                openWebLink(null, marketUrl, false);
            }

            // A badge showing on the clicked row clears the red dot stored under that row's title.
            // The host is then cast to MainActivity to refresh its user badge, so this fragment
            // must sit in MainActivity.
            UserItemHolder holder = (UserItemHolder)view.getTag();
            if (holder != null) {
                if(holder.badgeTitleView.isShowBadge()) {
                    RedDotManager.removeRedDot(context, optionBean.getTitle());
                    optionAdapter.notifyDataSetChanged();
                }
            }

            ((MainActivity)getActivity()).refreshUserBadge();
        }
    }

    /**
     * A View can have only one parent, so the reused skinListView is removed from an earlier
     * dialog's container before it goes into a new one; adding it while it still has a parent
     * would throw IllegalStateException.
     */
    private void showSkinDialog() {
        ViewGroup contanier = (ViewGroup)skinListView.getParent();
        if(contanier != null) {
            contanier.removeView(skinListView);
        }
        DialogUtil.showCustomDialog(getActivity(), R.string.dialog_title_select_skin, null, false, skinListView);
    }

    /**
     * Lists AppConfig.fontSizeLabels with the application's current font index highlighted;
     * choosing a row stores its index and passes AppConfig.FONT_SIZES at that position to the
     * application.
     */
    private void showFontSizeDialog() {
        fontSizeIndex = ((MyApplication)getActivity().getApplication()).getFontSizeIndex();
        DialogUtil.showListDialog(getActivity(), R.string.dialog_title_font_size, R.string.dialog_btn_confirm, false, AppConfig.fontSizeLabels,
                new DialogListeners.OnDialogClick() {
                    @Override
                    public void onItemClick(DialogListeners.Holder holder, Context context, DialogListeners listeners, Dialog dialog, int position) {
                        fontSizeIndex = position;
                        ((MyApplication)getActivity().getApplication()).setFontSize(AppConfig.FONT_SIZES[position]);
                    }
                }, new DialogListeners.ItemViewProvider() {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                FontSizeHolder holder;
                if(view == null) {
                    holder = new FontSizeHolder();
                    view = LayoutInflater.from(getContext()).inflate(R.layout.cb_item_option_text, parent, false);
                    holder.textView = (TextView)view.findViewById(R.id.item_tx);
                    view.setTag(holder);
                } else {
                    holder = (FontSizeHolder)view.getTag();
                }

                holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.item_text_color));
                if(position == fontSizeIndex) {
                    holder.textView.setBackgroundResource(R.drawable.item_dialog_selected_bg);
                } else {
                    holder.textView.setBackgroundResource(R.color.color_transparent);
                }

                // Each label is shown at its own size, 15, 17, 19 and 21 sp for positions 0 to 3,
                // so the label order runs from smallest to largest.
                switch (position) {
                    case 0:
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                    case 1:
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        break;
                    case 2:
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        break;
                    case 3:
                        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                        break;
                }

                holder.textView.setText(AppConfig.fontSizeLabels[position]);
                return view;
            }
            class FontSizeHolder {
                TextView textView;
            }
        }, fontSizeIndex);
    }



    /**
     * Writes the points text into the tip of each row whose key is point and redraws the list;
     * nothing happens while optionBeans is null or empty.
     */
    private void updatePointsText(String point) {
        if(optionBeans != null && !optionBeans.isEmpty()) {
            for (OptionBean bean : optionBeans) {
                if(bean.getKey().equals("point")) {
                    bean.setTip(point);
                    if (optionAdapter != null) {
                        optionAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Handles the three actions from registerActionReceivers. A gold update redraws the rows
     * before the new request returns, and updatePointsText redraws again once the points arrive.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if(intent.getAction().equals("com.21sq.epaper.cancelsettingreddot")) {
                    optionAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).refreshUserBadge();
                } else if(intent.getAction().equals("com.21sq.epaper.updateusergold")) {
                    fetchUserPoints();
                    optionAdapter.notifyDataSetChanged();
                } else if(intent.getAction().equals("com.21sq.epaper.updategesturelogout")) {
                    onGestureLogout();
                }
            }
        }
    };

    /**
     * Adapter over optionBeans; count and items are read from the shared list on each call, so any
     * change to the list needs notifyDataSetChanged.
     */
    class OptionAdapter extends BaseAdapter {
        private TextView headerView;
        private int selectedPosition = -1;
        public OptionAdapter() {
        }

        @Override
        public int getCount() {
            return optionBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return optionBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled through UserItemHolder. Colors are read from the application
            // night flag at each bind, so a redraw is enough after night mode changes.
            UserItemHolder holder;
            if(convertView == null) {
                holder = new UserItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_userinfo, parent, false);
                holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
                holder.badgeTitleView = (BGABadgeTextView)convertView.findViewById(R.id.title);
                holder.arrowView = (ImageView)convertView.findViewById(R.id.arrow);
                holder.tipView = (TextView)convertView.findViewById(R.id.tip_text);
                holder.dividerLine = convertView.findViewById(R.id.horizontal_divider_line);
                convertView.setTag(holder);
            } else {
                holder = (UserItemHolder)convertView.getTag();
            }

            convertView.setBackgroundResource(app.isNightStyle() ? R.drawable.setting_item_selector_night : R.drawable.setting_item_selector);
            holder.badgeTitleView.setTextColor(getResources().getColor(app.isNightStyle() ? R.color.user_setting_item_title_night : R.color.user_setting_item_title_day));
            holder.dividerLine.setBackgroundResource(app.isNightStyle() ? R.color.user_setting_item_divider_night : R.color.user_setting_item_divider_day);
            OptionBean optionBean = optionBeans.get(position);
            holder.badgeTitleView.setText(optionBean.getTitle());
            holder.tipView.setText(optionBean.getTip());

            // An icon URL, when present, is loaded through ImageLoader in place of the icon
            // resource.
            if(optionBean.getIconUrl() != null && !optionBean.getIconUrl().isEmpty()) {
                ImageLoader.getInstance().displayImage(optionBean.getIconUrl(), holder.iconView, options);
            } else {
                holder.iconView.setBackgroundResource(optionBean.getIconRes());
            }

            // An arrowHidden value of 1 hides the arrow; any other value shows it.
            if(optionBean.getArrowHidden() == 1) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // The last row hides its divider; for example, with four rows only position 3 is drawn
            // without a line.
            if(optionBeans != null && optionBeans.size() > 0) {
                if(position == optionBeans.size() - 1) {
                    holder.dividerLine.setVisibility(View.GONE);
                } else {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }
            }

            // Red dots are stored per row title in RedDotManager, the same key onItemClick
            // removes.
            if (RedDotManager.hasRedDot(getActivity(), optionBean.getTitle())) {
                holder.badgeTitleView.showCirclePointBadge();
            } else {
                holder.badgeTitleView.hiddenBadge();
            }

            return convertView;
        }

    }

    /**
     * View references of one option row, kept in the row's tag; onItemClick reads them back to
     * check the title badge.
     */
    class UserItemHolder {
        ImageView iconView;
        BGABadgeTextView badgeTitleView;
        ImageView arrowView;
        TextView tipView;
        View dividerLine;
        TextView descView;
    }

    /**
     * Adapter for the skin chooser over AppConfig.skinNames; selectedIndex marks the current skin,
     * setSelectedIndex redraws the list, and a null name array gives an empty list.
     */
    public class SkinAdapter extends BaseAdapter {
        private int selectedIndex;
        private String[] skinNames;

        public SkinAdapter(String[] names, int selected) {
            this.skinNames = names;
            this.selectedIndex = selected;
        }
        @Override
        public int getCount() {
            return skinNames == null ? 0 : skinNames.length;
        }

        @Override
        public Object getItem(int i) {
            return skinNames[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinItemHolder holder;
            if(convertView == null) {
                holder = new SkinItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_layout, parent, false);
                holder.container = (LinearLayout)convertView.findViewById(R.id.linear_contanier);
                holder.titleView = (TextView)convertView.findViewById(R.id.item_tx);
                holder.colorDot = (ImageView)convertView.findViewById(R.id.item_color_dot);
                convertView.setTag(holder);
            } else {
                holder = (SkinItemHolder)convertView.getTag();
            }

            if(position == selectedIndex) {
                holder.container.setBackgroundResource(R.drawable.item_dialog_selected_bg);
            } else {
                holder.container.setBackgroundResource(R.color.color_transparent);
            }

            // Color dots are fixed by position, 0 blue, 1 red and 2 green, so the skin names must
            // follow the same order.
            switch (position) {
                case 0:
                    holder.colorDot.setBackgroundResource(R.drawable.skin_item_dot_blue);
                    break;
                case 1:
                    holder.colorDot.setBackgroundResource(R.drawable.skin_item_dot_red);
                    break;
                case 2:
                    holder.colorDot.setBackgroundResource(R.drawable.skin_item_dot_green);
                    break;
            }

            holder.titleView.setText(skinNames[position]);
            return convertView;
        }

    }

    /**
     * Views of one skin row, kept in the row's tag.
     */
    public class SkinItemHolder {
        LinearLayout container;
        TextView titleView;
        ImageView colorDot;
    }

    /**
     * Opens the given URL in WebLinkYZ under the url extra.
     */
    private void openYouPinLink(String title, String url, boolean hideShare) {

        Intent i = new Intent(this.getActivity(), WebLinkYZ.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * Starts WebLink with link, title and share_gone extras; a null title is passed on as null.
     */
    private void openWebLink(String title, String url, boolean hideShare) {
        Intent i = new Intent(this.getActivity(), WebLink.class);
        i.putExtra("link", url);
        i.putExtra("title", title);
        i.putExtra("share_gone", hideShare);
        this.startActivity(i);
    }

    /**
     * Opens the user's comments when logged in with a user object; otherwise it starts LoginManage
     * directly, without a result and without the one-second limit of requestLogin.
     */
    private void openComments() {
        if(app.isLoggedIn() && app.getLoginUser() != null) {
            startActivity(new Intent(getActivity(), MyCommentsListActivity.class));
        } else {
            startActivity(new Intent(getActivity(), LoginManage.class));
        }
    }

    /**
     * Same check as openComments: the collection list with a login, the login screen without one.
     */
    private void openCollections() {
        if(app.isLoggedIn() && app.getLoginUser() != null) {
            startActivity(new Intent(getActivity(), MyCollectionListActivity.class));
        } else {
            startActivity(new Intent(getActivity(), LoginManage.class));
        }
    }

    /**
     * Opening the message center also asks the server to clear the message red dot; the local
     * badge is removed only after that call succeeds.
     */
    private void openMessageCenter() {
        startActivity(new Intent(getActivity(), MessageCenter.class));
        clearMessageReddot();
    }

    private void openSearch() {
        startActivity(new Intent(getActivity(), Search.class));
    }

    private void openHistory() {
        startActivity(new Intent(getActivity(), HistoryRecords.class));
    }

    private void openOrders() {
        startActivity(new Intent(getActivity(), MyOrderActivity.class));
    }

    /**
     * Starts LoginManage for a result, at most once per second. Math.abs keeps the check working
     * if the clock moves backwards. Example: taps at 10,000 and 10,800 ms open one screen, and a
     * tap at 11,001 opens another.
     */
    private void requestLogin() {
        long now = System.currentTimeMillis();
        if(Math.abs(now - lastJumpTime) > 1000) {
            lastJumpTime = now;
            Intent i = new Intent(getActivity(), LoginManage.class);
            // The fromFragmentUser flag goes to LoginManage, and the reply comes back under
            // REQUEST_CODE_LOGIN.
            i.putExtra("fromFragmentUser", true);
            startActivityForResult(i, REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Started for a result so a logout there reaches onActivityResult.
     */
    private void openUserCenter() {
        startActivityForResult(new Intent(getActivity(), UserCenter.class), REQUEST_CODE_USER_CENTER);
    }

    /**
     * Setting is started explicitly with a VIEW action; its result is matched against
     * settingRequestCode to detect skin changes.
     */
    private void openSettings() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClass(getActivity(), Setting.class);
        startActivityForResult(intent, settingRequestCode);
    }

    /**
     * Flips the fragment's night flag, saves it under nightStyle in preferences, broadcasts
     * style_change_action with the new value, then redraws the option list and restyles the
     * header.
     */
    private void toggleNightStyle() {
        boolean nightStyle;
        if(this.nightStyle) {
            nightStyle = false;
        } else {
            nightStyle = true;
        }

        PrefsManager.getInstance(getActivity()).putBoolean("nightStyle", nightStyle);
        this.nightStyle = nightStyle;
        Intent intent = new Intent("com.21sq.epaper.style_change_action");
        intent.putExtra("nightstyle", this.nightStyle);
        getActivity().sendBroadcast(intent);
        optionAdapter.notifyDataSetChanged();
        applyNightStyle(this.nightStyle);
    }

    @Override
    public void onClick(View v) {
        // Handles header and shortcut clicks by view id: the login area opens login or the user
        // center, messages need a login, comments and collections check the login themselves, and
        // history opens without a check.
        switch (v.getId()) {
            case R.id.setting_fragment:
                openSettings();
                break;
            case R.id.daily_nocturnal_pattern:
                toggleNightStyle();
                break;
            case R.id.loginLayout:
                if(!MyApplication.getInstance().isLoggedIn()) {
                    requestLogin();
                } else {
                    openUserCenter();
                }
                break;
            case R.id.setting_item_qa:
                if(app.isLoggedIn() && app.getLoginUser() != null) {
                    openMessageCenter();
                } else {
                    requestLogin();
                }
                break;
            case R.id.setting_item_comment:
                openComments();
                break;
            case R.id.setting_item_collection:
                openCollections();
                break;
            case R.id.setting_item_history:
                openHistory();
                break;
        }
    }



    /**
     * Shows a point badge on the settings button.
     */
    private void startBadgeAnimation() {
        settingButton.showCirclePointBadge();
    }

    /**
     * The badge is only cleared when isShowBadge() holds on the settings button.
     */
    private void stopBadgeAnimation() {
        if(settingButton.isShowBadge()) {
            settingButton.hiddenBadge();
        }
    }

    /**
     * Page name used for StatService in onResume and onPause.
     */
    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered, while the activity is still attached
        // and before the superclass runs its own teardown.
        getActivity().unregisterReceiver(actionReceiver);
        super.onDestroy();
    }
}
