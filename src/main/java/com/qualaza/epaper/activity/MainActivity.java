/*
 * Hosts the app's five-tab bottom navigation and swaps a fragment per tab, themed by skin colour
 * and night mode, while starting background fetches, deep-link handling, tab badges and a floating
 * media control. onCreate reads the theme, builds the tab items, binds the views, loads the menu
 * from the intent, the cache or the network, shows the first fragment, then posts delayed and
 * thread-pool work. Tab taps go through onTabChecked, selectTab and switchFragment, which reuse
 * fragments held in fragmentCache under their simple class names. currentTabPosition and
 * currentFragment are the shared state that the lifecycle, back-press and configuration callbacks
 * consult. The floating player control is inflated lazily from a ViewStub and driven by the
 * application's fullScreen, videoReady and isLoading fields, and the StateListener callbacks
 * switch its play icon.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.bottom.erised.Erised;
import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.fragment.FragmentDataEmpty;
import com.qualaza.epaper.fragment.FragmentDigitalnewspaper;
import com.qualaza.epaper.fragment.FragmentHome;
import com.qualaza.epaper.fragment.FragmentKingV;
import com.qualaza.epaper.fragment.FragmentStock;
import com.qualaza.epaper.fragment.FragmentUser;
import com.qualaza.epaper.object.AwardInfo;
import com.qualaza.epaper.object.Bank;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.UserOperation;
import com.qualaza.epaper.service.CustomIntentService;
import com.qualaza.epaper.widget.CustomUIJZPlayer;
import com.qualaza.epaper.widget.FloatConstraintLayout;
import com.qualaza.epaper.widget.FloatImageView;
import com.qualaza.epaper.widget.NavTabIndicator;
import com.qualaza.epaper.widget.NavTabView;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhl.userguideview.UserGuideView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdManager;
import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.ArticleRouter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cn.jzvd.JZMediaManager;
import unnamed.RedDotManager;
import com.qualaza.epaper.push.Utils;
import unnamed.CryptoUtil;
import unnamed.DensityUtil;
import unnamed.HttpClient;
import org.apache.http.Header;
import okhttp3.Call;
import com.bumptech.glide.Glide;
import unnamed.JsonParser;
import cn.jzvd.JZUserAction;
import unnamed.NavTabItem;
import unnamed.NetworkUtil;
import unnamed.NewspaperStore;
import unnamed.HttpHelper;
import unnamed.PermissionUtil;
import unnamed.PlaybackManager;
import unnamed.StateListener;
import unnamed.PrefsManager;
import unnamed.PushHelper;
import okhttp3.Request;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class MainActivity extends BaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,StateListener, BaseFragmentActivity.OnSkinChangeListener, BaseFragmentActivity.OnNightModeChangeListener {

    /**
     * Request tag for the menu download in loadMenuData; the two paper-list requests use their own
     * tags ("getEpaper" and "getnewspaperindex").
     */
    private static final String mainRequestTag = "OKHTTP_REQUEST_MAIN";
    /**
     * Index of the selected tab; it is -1 until restoreFragment or selectTab assigns it, and
     * onResume, onWindowFocusChanged, onRestart and the home refresh hooks compare it with 0 to
     * act only on the home tab.
     */
    private int currentTabPosition = -1;
    int lastTabPosition = -1;
    private BaseFragment currentFragment;
    private String curFragmentName;
    public LinearLayout bottomNavDock;
    private MenuList menuList;
    /**
     * Time in milliseconds of the last back press that showed the quit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    private static final int defaultTabIndex = 3;
    public UserGuideView userGuideView;
    private ImageView submitBtn;
    private ImageView blurView;
    private NavTabIndicator navTabIndicator;
    /**
     * Filled by initNavTabs and handed to navTabIndicator.buildTabs in bindViews, so initNavTabs
     * must run first or the indicator is built with no tabs.
     */
    private ArrayList<NavTabItem> navTabItems = new ArrayList<>();
    private Context context;
    private View nightView;
    /**
     * True only between onResume and onPause; the tab listener checks it so that the floating ad
     * is shown only while the activity is in the foreground.
     */
    private boolean resumed = false;
    /**
     * Set from the launch extras in restoreMenuData and read later in handleLaunchIntent, which is
     * why onCreate calls restoreMenuData first.
     */
    private boolean fromWidget;
    // The screens that NewAppWidget's links name; a link that names any other is not followed.
    private static final List<String> WIDGET_SCREENS = Arrays.asList(Photo.class.getName(),
            Special.class.getName(), WebLink.class.getName(), Album.class.getName(),
            LiveVideoPortraitActivity.class.getName(), LiveVideoActivity.class.getName(),
            ContentTest.class.getName());
    /**
     * Static, so it outlives any single activity instance; onDestroy clears every pending callback
     * on it, which drops the one- and two-second tasks posted from onCreate if the activity is
     * destroyed before they run.
     */
    private static Handler handler = new Handler();
    private FloatImageView floatImageView;
    private FloatConstraintLayout floatControlContainer;
    private TextView playingResourceTitle;
    private ImageView floatPlayerControlPlay;
    private ImageView floatPlayerControlClose;
    private RelativeLayout mainContentLayout;
    private ViewGroup contentView;
    private String skinStyle;
    /**
     * Static, so the push manager is created and initialised once per process; the null check in
     * onCreate's delayed task skips set-up when the activity is created again.
     */
    public static PushManager pushManager;
    private boolean nightMode;
    private static boolean pendingFlag = false;
    //是否需要刷新页面的标记
    private boolean needRefreshOnRestart = false;
    /**
     * Handles the two actions added in registerMainReceiver: a profile-photo update is passed on
     * only when the user fragment is current and visible, and the close action marks the player as
     * needing a reload and shows the static play icon.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if (getString(R.string.user_update_photo_action)
                    .equals(action)) {
                String userName = extras.getString("userName");
                String photoUrl = extras.getString("photoUrl");
                if (currentFragment instanceof FragmentUser && currentFragment.isVisible()) {
                    ((FragmentUser) currentFragment).updateUserInfo(userName, photoUrl);
                }
            } else if ("com.21sq.epaper.close_float_control".equals(action)) {
                if (floatPlayerControlPlay != null) {
                    // With isLoading set, the next tap on the play button re-attaches the player
                    // and starts the media again, and the close button no longer releases all
                    // videos.
                    app.isLoading = true;
                    Glide.with(MainActivity.this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
                }
            }
        }
    };

    /**
     * The call order matters: initTheme sets nightMode and skinStyle for initNavTabs and
     * applyNightColors, initNavTabs fills navTabItems before bindViews builds the indicator, and
     * restoreMenuData sets menuList and fromWidget before updateNavTitles, restoreFragment and
     * handleLaunchIntent read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.updateHttpTimeout(15*1000L);
        // Kept in a field so the anonymous callbacks and the thread-pool tasks can reach the
        // activity as a Context.
        context=this;
        setContentView(R.layout.main_layout);
        // If the permission request throws, the error is logged and start-up continues without the
        // permission.
        try {
            //动态申请SD卡写权限
            PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化主题
        initTheme();
        //初始化底部按钮结构
        initNavTabs(skinStyle);
        //控件绑定
        bindViews();
        //根据主题改变相关UI
        applyNightColors(nightMode);
        //读取菜单数据
        restoreMenuData(savedInstanceState);
        //填充导航文字数据
        updateNavTitles();

        //恢复Fragment数据
        restoreFragment(savedInstanceState);
        // The user-tab badge is refreshed one second after start-up on the static handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUserBadge();
            }
        }, 1000);
        //刷新用户数据
        refreshUserRenewal();
        //读取打赏信息和我的页面的优品、论坛链接
        fetchAppConfig();
        //初始化线程池
        if (!ThreadPool.isInitialized()) {
            // The pool is created only once; later activity instances reuse the existing pool and
            // its settings.
            ThreadPool.init(5,10,60,TimeUnit.SECONDS,5);
        }
        // This work runs on a pool thread rather than in onCreate, so receiver and listener
        // registration, the server time sync, the paper-list check, device info set-up and the
        // open-app record may finish after onCreate has returned.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                registerMainReceiver();
                registerListener((BaseFragmentActivity.OnSkinChangeListener) MainActivity.this);
                registerListener((BaseFragmentActivity.OnNightModeChangeListener) MainActivity.this);
                syncServerTime();
                checkNewspaperUpdate();
                ToastUtil.initDeviceInfo(context);
                AdManager.recordOperation(MainActivity.this, OperationType.OPEN_APP,true);
            }
        });
        //处理启动意图
        handleLaunchIntent();
        // Runs two seconds after start-up, when a menu fetched by loadMenuData may have arrived;
        // app.isOffline is set from hasSpecialMenuItem on whatever menuList holds at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                app.isOffline = hasSpecialMenuItem();
                try {
                    if (pushManager == null) {
                        pushManager = PushManager.getInstance();
                        pushManager.initialize(MainActivity.this, PushService.class);
                        pushManager.registerPushIntentService(MainActivity.this, CustomIntentService.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Push set-up, icon copy and the user-operation fetch follow the badge refresh; a
                // push start-up exception is caught above so these steps still run.
                refreshMineBadge();
                PushHelper.init(MainActivity.this.context);
                copyDefaultIcon();
                fetchUserOperation();
            }
        }, 2000L);
        // Called last because it reads menuList and the tab views that bindViews created.
        showUserGuideIfNeeded();
    }


    /**
     * Reads night mode and skin name from the application; the blue skin gets an immersive status
     * bar and every other skin goes through applyStatusBarStyle.
     */
    private void initTheme() {
        nightMode = ((MyApplication) getApplication()).isNightStyle();
        skinStyle = ((MyApplication) getApplication()).getSkinColorName();
        if (skinStyle.equals("blue")) {
            setImmersiveStatusBar(true);
        } else {
            applyStatusBarStyle();
        }
    }

    /**
     * Stores the gap between server and device clocks in milliseconds under key_time_diff;
     * downloadBankList adds this gap to the local time to build a server-aligned timestamp. Errors
     * are ignored, so the last stored gap stays in use.
     */
    private void syncServerTime() {
        HttpHelper.get("http://apis.newsportal.example/user/getServerTime", "synctime", new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                JSONObject jsonObject = new JSONObject(response);
                // The server value is multiplied by 1000 before the subtraction; e.g. "time":100
                // becomes 100000, and with a local clock of 95000 the stored diff is 5000.
                long network_time = jsonObject.optLong("time") * 1000L;
                long diff = network_time - System.currentTimeMillis();
                PrefsManager.getInstance(app).put("key_time_diff",diff);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
            @Override
            public void onError(Call request, Exception e, int id) {

            }
        });
    }

    /**
     * Chooses icon arrays and title colours for the tab items: day icons with black titles by
     * default, night icons with gold unchecked titles in night mode, and a checked set per green,
     * red or blue skin. A skin with any other name keeps the blue day checked set and blue title.
     */
    private void initNavTabs(String skin) {
        int normalIcons = R.array.nav_tab_drawable_day;
        int checkedIcons = R.array.nav_tab_drawable_day_hover_blue;
        int titleCheckedColor = R.color.blue;
        int titleUnCheckedColor = R.color.black;
        if (app.isNightStyle()) {
            normalIcons = R.array.nav_tab_drawable_night;
            titleUnCheckedColor = R.color.my_gold;
            if(skin.equals("green")){
                checkedIcons = R.array.nav_tab_drawable_night_hover_green;
                titleCheckedColor = R.color.green_night;
            }else if(skin.equals("red")){
                checkedIcons = R.array.nav_tab_drawable_night_hover_red;
                titleCheckedColor = R.color.red_night;
            }else if(skin.equals("blue")){
                checkedIcons = R.array.nav_tab_drawable_night_hover_blue;
                titleCheckedColor = R.color.blue_night;
            }
        } else {
            if (skin.equals("green")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_green;
                titleCheckedColor = R.color.green;
            } else if (skin.equals("red")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_red;
                titleCheckedColor = R.color.red;
            } else if (skin.equals("blue")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_blue;
                titleCheckedColor = R.color.blue;
            }
        }
        // Every tab is 50dp tall converted to pixels, with a title size of 12.
        int density = DensityUtil.dp2px(this,50);
        TypedArray ta_normal = this.getResources().obtainTypedArray(normalIcons);
        TypedArray ta_checked = this.getResources().obtainTypedArray(checkedIcons);
        String[] titles = getResources().getStringArray(R.array.nav_tab_title);
        // One item per entry in nav_tab_title; the icon arrays are read at the same index, and
        // getResourceId returns 0 when an icon array is shorter than the title list.
        for (int i = 0; i < titles.length ; i++){
            NavTabItem item = new NavTabItem();
            item.title = titles[i];
        	item.tabHeight = density;
        	item.titleSize = 12;
            item.checkedTitleColor = ContextCompat.getColor(this,titleCheckedColor);
        	item.uncheckedTitleColor = ContextCompat.getColor(this,titleUnCheckedColor);
        	item.normalIconRes = ta_normal.getResourceId(i, 0);
        	item.checkedIconRes = ta_checked.getResourceId(i, 0);
        	navTabItems.add(item);
        }
    }

    /**
     * Handles the intent that started the activity: a widget launch opens the screen named in its
     * data, and any launch is also checked for a deep link.
     */
    private void handleLaunchIntent() {

        final Intent intent = getIntent();

        if (intent != null) {
        	// After 300 ms the widget link's className query parameter is read, the original
        	// extras are copied onto a new intent, and the screen is started; an exception while
        	// reading the data is logged and nothing opens.
        	if (fromWidget) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            String className = intent.getData()
                                    .getQueryParameter("className");
                            System.out.println("className:" + className);
                            Intent startMain = new Intent();
                            startMain.putExtras(intent);
                            startMain.setClassName(MainActivity.this,
                                    className);
                            // The name is checked after the intent is built but before it is
                            // started, so any class outside WIDGET_SCREENS is dropped without a
                            // message.
                            if (!WIDGET_SCREENS.contains(className)) {
                                return;
                            }
                            MainActivity.this.startActivity(startMain);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
            //处理Uri进入应用事件
            handleDeepLink(getIntent());
        }
    }

    /**
     * Decides whether to show the first-run guide and writes the answer to the showUserGuide
     * preference on every call, so the stored value always mirrors the three conditions below.
     */
    public void showUserGuideIfNeeded() {
        boolean viewSplashed = app.isSplashShown;
        boolean viewMain = false;
        if (menuList != null && menuList.getNavMenus() != null) {
            // The third navigation menu must exist, so this assumes at least three nav menus
            // whenever the nav list is present.
            viewMain = menuList.getNavMenus().get(2).getTypeCode() == 82;
        }
        boolean viewCurrentVersion = app.getCurrentVersionCode() == 46;
        // The guide appears only when the splash flag is set, the third nav menu has type code 82
        // and the current version code is 46; failing any one hides the guide and its button.
        if (viewSplashed && viewMain && viewCurrentVersion) {
            PrefsManager.getInstance(this).put("showUserGuide", true);
        }else {
            PrefsManager.getInstance(this).put("showUserGuide", false);
        }
        if (PrefsManager.getInstance(this).getBoolean("showUserGuide")) {
            setStatusBarColor();
            DisplayMetrics displayMetrics = ToastUtil.getDisplayMetrics(MainActivity.this);
            userGuideView.setOffestMargin(15);
            userGuideView.setMargin(0);
            userGuideView.setStatusBarHeight(DensityUtil.getStatusBarHeight(this));
            userGuideView.setArrowDownCenter(R.drawable.guide_arrow_left);
            // Offsets scale with screen width; on a 1080px-wide screen the arrow moves -108px and
            // the tip -135px.
            userGuideView.setArrowDownCenterMoveX(-displayMetrics.widthPixels / 10);
            userGuideView.setTipViewMoveX((View) navTabIndicator.getNavTabViews().get(2), -displayMetrics.widthPixels / 8);
            // Only the third tab view is highlighted, paired with the tip_view1 drawable.
            LinkedHashMap<View, Integer> stringIntegerLinkedHashMap = new LinkedHashMap<View, Integer>();
            stringIntegerLinkedHashMap.put((View) navTabIndicator.getNavTabViews().get(2), R.drawable.tip_view1);
            userGuideView.setHighLightView(stringIntegerLinkedHashMap);
            submitBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The submit button sits half a screen width from the left and a seventh of the screen
            // height above the bottom; on 1080x1920 that is a 540px left margin and a 274px bottom
            // margin.
            layoutParams.setMargins(ToastUtil.getDisplayMetrics(MainActivity.this).widthPixels / 2, 0, 0, ToastUtil.getDisplayMetrics(MainActivity.this).heightPixels / 7);
            submitBtn.setLayoutParams(layoutParams);
            // Clearing the splash flag makes any later call in this process compute false and hide
            // the guide.
            app.isSplashShown = false;
        }else {
            userGuideView.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Darkens the status bar for the guide: green and red skins get their own dark colour and any
     * other skin the default dark colour.
     */
    private void setStatusBarColor() {
        String theme = app.getSkinColorName();
        int color = ContextCompat.getColor(this,theme.equals("green") ? R.color.statubar_greendark : (theme.equals("red") ? R.color.statubar_reddark : R.color.statubar_dark));
        setStatusBarColor(color);
    }

    /**
     * Logs the user out when a session id is stored and the application's expiry time is positive
     * and already past; an expiry of 0 or less never triggers the logout.
     */
    private void checkSessionExpiry() {
           String sid = PrefsManager.getInstance(MainActivity.this).getString("sid");
        if (!TextUtils.isEmpty(sid)) {
            long expireTime = MyApplication.getInstance().getExpireTime();
            long current = System.currentTimeMillis();
            if (expireTime > 0 && current > expireTime) {
                MyApplication.getInstance().logout();
            }
        }
    }

    /**
     * Copies icon_default.png from the assets into the cache directory on a pool thread, but only
     * when the write-storage permission is granted.
     */
    private void copyDefaultIcon() {
        try {
            if (!PermissionUtil.lacksPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream myInput = null;
                        FileOutputStream myOutput = null;
                        try {
                            myInput = getResources().getAssets().open("icon_default.png");
                            // The output file is opened only when the cache directory check
                            // succeeds; otherwise the asset is opened and closed without writing.
                            if (AppCache.getInstance().checkDir(AppConfig.CACHE_PATH, false)) {
                                myOutput = new FileOutputStream(AppConfig.CACHE_PATH + "icon_default.png");
                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1024-byte chunks until read returns a count that is
                                // not positive.
                                while ((length = myInput.read(buffer)) > 0) {
                                    myOutput.write(buffer, 0, length);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Both streams are closed in the finally block whether or not the copy
                            // failed; a close failure is only logged.
                            try {
                                if (myInput != null) {
                                    myInput.close();
                                }
                                if (myOutput != null) {
                                    myOutput.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a logged-in user whose renewal is due, posts the session id, device code, push client id
     * and app and device versions, then updates the session expiry from the reply.
     */
    private void refreshUserRenewal() {
        //检查登录状态
        if (MyApplication.getInstance().isLoggedIn()) {
            if (ToastUtil.isRenewalDue(this, "com.21sq.epaper.userrenewal")) {
                RequestParams params = new RequestParams();
                params.put("sid", PrefsManager.getInstance(MainActivity.this).getString("sid"));
                params.put("dosubmit", 11);
                params.put("device_code", app.getDeviceCode());
                params.put("push_token", PushManager.getInstance().getClientid(context));
                params.put("client", "Android");
                params.put("app_version", ToastUtil.getVersionName(context));
                params.put("device_version", Build.VERSION.RELEASE);
                params.put("device_brand", Build.BRAND);
                HttpClient.post("https://api.newsportal.example/user/loginProceed", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        if (response != null && response.length() > 0) {
                            // Error code 6 in the reply logs the user out and skips the expiry
                            // update.
                            if (JsonParser.parseErrorCode(response) == 6) {
                                MyApplication.getInstance().logout();
                            } else {
                                // The expiry comes in seconds; e.g. 7200 becomes 7,200,000 ms in
                                // setExpireTime, and the renewal preferences store the current
                                // time under "time". Zero or negative leaves both unchanged.
                                long expireSeconds = JsonParser.parseExpireTime(response);
                                if (expireSeconds > 0) {
                                    //刷新时间戳
                                    SharedPreferences settings = getSharedPreferences("com.21sq.epaper.userrenewal", 0);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putLong("time", System.currentTimeMillis());
                                    editor.commit();
                                    MyApplication.getInstance().setExpireTime(expireSeconds * 1000L);
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }
        }
    }

    /**
     * Applies the night overlay before super.onResume, reports the resume to the statistics
     * service only when WRITE_SETTINGS is granted, shows the floating ad on the home tab's first
     * page, and rebuilds or hides the floating player control.
     */
    @Override
    protected void onResume() {
        checkNightStyle(nightView);
        try {
            if (!PermissionUtil.lacksPermission(MainActivity.this,Manifest.permission.WRITE_SETTINGS)) {
                StatService.onResume(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        if (currentTabPosition == 0) {
            if (currentFragment instanceof FragmentHome) {
                if (((FragmentHome) currentFragment).isFirstPage()) {
                    app.showFloatAd(this);
                }
            }
        }
        resumed = true;
        // resumed is set before updatePlayerControl, so the tab listener sees the activity as in
        // the foreground from here on.
        updatePlayerControl();
    }


    /**
     * A new intent is checked only for a deep link; the widget className path in
     * handleLaunchIntent reads getIntent and does not run again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleDeepLink(intent);
        super.onNewIntent(intent);
    }

    /**
     * Opens an article from a link whose scheme is "epaper" and whose host equals the package
     * name; links without data or with another scheme or host are ignored.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) return;
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme.equals("epaper") && host.equals(MainActivity.this.getPackageName())) {
            String articleid = uri.getQueryParameter("articleid");
            final String catid = uri.getQueryParameter("catid");
            // Both catid and articleid must be present; they are parsed as decimal integers, e.g.
            // catid=12 and articleid=345 open article 345 in category 12 after a 300 ms delay.
            if (articleid != null && catid != null) {
                final String articleId = articleid;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ArticleRouter.openArticle(MainActivity.this, Integer.parseInt(catid), Integer.parseInt(articleId));
                    }
                }, 300);
            }
        }
    }
    /**
     * On the home tab's first page, gaining focus shows the floating ad and losing focus dismisses
     * the playback manager.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (currentTabPosition == 0) {
            if (currentFragment instanceof FragmentHome) {
                if (((FragmentHome) currentFragment).isFirstPage()) {
                    if (hasFocus) {
                        app.showFloatAd(this);
                    } else {
                        PlaybackManager.dismiss();
                    }
                }
            }
        }
    }
    /**
     * Takes the menu from the launch extras when any extras exist, otherwise from the cache; a
     * missing menu or an empty nav or home list triggers loadMenuData, which rebuilds the
     * fragments when its response arrives.
     */
    private void restoreMenuData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When extras exist but carry no "menuData", menuList stays null and the cache is not
        // consulted, so the menu comes from the network.
        if (bundle != null) {
            fromWidget = bundle.getBoolean("fromWidget");
            menuList = (MenuList) bundle.getSerializable("menuData");
        } else {
            menuList = (MenuList) AppCache.getInstance().read(MenuList.CACHE_KEY);
        }
        if (menuList == null || !ToastUtil.isNotEmpty(menuList.getNavMenus()) || !ToastUtil.isNotEmpty(menuList.getHomeMenus())) {
            loadMenuData();
        }
        onMenuReady();
    }

    /**
     * Starts two independent requests when a network is available: the menu JSON, which rebuilds
     * the tab fragments, and the paper list, which is stored through cacheNewspapers. Without a
     * network it only shows a toast.
     */
    public void loadMenuData() {
        if (NetworkUtil.isConnected(this)) {
            HttpHelper.get("https://app.newsportal.example/epaper/json/Android_v5.1.1.json", mainRequestTag, new StringCallback() {
                @Override
                public void onError(Call request, Exception e, int id) {
                    Log.e("network",e.getMessage() + "");
                    showToast(getString(R.string.data_load_fail));
                }

                @Override
                public void onBefore(Request request, int id) {
                    // A loading dialog is shown before the menu request and closed in onAfter,
                    // whichever way the request ends.
                    showLoading(R.string.msg_loading_data,5,null);
                }

                @Override
                public void onAfter(int id){
                    closeProgressDialog();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null && response.length() > 0) {
                        List<Menu> menuJsonList = JsonParser.parseMenus(response);
                        // A reply that parses to no menus changes nothing, so the current
                        // fragments stay in place.
                        if (menuJsonList != null && menuJsonList.size() > 0) {
                            menuList = new MenuList();
                            menuList.setMenus(menuJsonList);
                            menuList.groupMenus();
                            // Badges are saved from the sub-menus of the fourth home menu and of
                            // the fifth parsed menu, passing null whenever that menu does not
                            // exist.
                            RedDotManager.saveBadges(getApplicationContext(), menuList == null ? null
                                    : (menuList.getHomeMenus().size() > 3 ? menuList.getHomeMenus().get(3)
                                    .getSubMenus() : null), menuJsonList.size() > 4 ? menuJsonList.get(4)
                                    .getSubMenus() : null);
                            AppCache.getInstance().save(menuList, MenuList.CACHE_KEY);
                            ((MyApplication) getApplication()).setMenuList(menuList);
                            // All attached fragments are removed and the cache cleared so that
                            // every tab is rebuilt from the new menu; restoreFragment(null) then
                            // puts the home fragment on tab 0.
                            if (fragmentManager != null) {
                                for (Fragment fragment : fragmentManager.getFragments()) {
                                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                }
                            }
                            fragmentCache.clear();
                            restoreFragment(null);
                            onMenuReady();
                        }
                    }
                }
            });
            // The paper list is fetched alongside the menu; its reply goes to cacheNewspapers on a
            // background thread.
            HttpHelper.get("https://res.newsportal.example/json/ipadPaper/paperList_mobile.json", "getEpaper", new StringCallback() {
                @Override
                public void onError(Call request, Exception e, int id) {
                    Log.e("network",e.getMessage() + "");
                    showToast(getString(R.string.data_load_fail));
                }

                @Override
                public void onResponse(String response, int id) {
                    cacheNewspapers(response);
                }
            });
        } else {
            ToastUtil.show(this,getString(R.string.msg_no_network));
        }
    }

    /**
     * Parses and stores the paper list on a new thread, passing the latest stored date to the
     * parser.
     */
    private void cacheNewspapers(final String response) {
       if (response != null && response.length() > 0) {
           new Thread(new Runnable() {
               @Override
               public void run() {
                   String lastId = NewspaperStore.getInstance(app).getLatestDate();
                   List<Newspaper> newspapers = JsonParser.parseNewspapers(response, lastId);
                   if (newspapers != null && newspapers.size() != 0) {
                       if (newspapers != null && newspapers.size() > 0) {
                           // When the first parsed paper's id differs from the stored latest date,
                           // the newspaper badge flag is set and the badge on tab 3 is refreshed
                           // on the UI thread; an unchanged first id leaves the badge alone.
                           if (!newspapers.get(0).getPaperId().equals(lastId)) {
                               app.setAdShown(true);
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       refreshMineBadge();
                                   }
                               });
                           }
                       }
                       // The list and the fetch time are saved whenever it is non-empty, whether
                       // or not a new paper arrived.
                       NewspaperStore.getInstance(MainActivity.this).saveNewspapers(newspapers);
                       MyApplication.getInstance().saveLastPaperListTime();
                   }
               }
           }).start();
       }
    }

    /**
     * Chooses the starting fragment: with saved state it reuses the cached fragment named in the
     * state or builds the one that name matches, and without state it shows the home fragment, or
     * FragmentDataEmpty when menu data is missing.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        int curSelectedTabIndex = 0;
        if (savedInstanceState != null) {
            curFragmentName = savedInstanceState.getString("param_curfragment");
            Menu tmpMenu = new Menu();
            // On a cache hit the tab index stays 0; onRestoreInstanceState later applies the saved
            // position through selectTab.
            if (fragmentCache.get(curFragmentName) != null) {
                currentFragment = fragmentCache.get(curFragmentName);
            }else if (curFragmentName.equals(FragmentHome.class.getSimpleName())) {
                if (menuList != null && menuList.getHomeMenus() != null && menuList.getHomeMenus().size() > 0) {
                    currentFragment = FragmentHome.newInstance(menuList.getHomeMenus().get(0), 0);
                }else{
                    currentFragment = FragmentHome.newInstance(tmpMenu, 0);
                }
                curSelectedTabIndex = 0;
            }else if (curFragmentName.equals(FragmentKingV.class.getSimpleName())) {
                if (menuList != null && menuList.getHomeMenus() != null && menuList.getHomeMenus().size() > 0) {
                    currentFragment = FragmentKingV.newInstance(menuList.getHomeMenus().get(1));
                }else{
                    currentFragment = FragmentKingV.newInstance(tmpMenu);
                }
                curSelectedTabIndex = 1;
            }else if (curFragmentName.equals(FragmentStock.class.getSimpleName())) {
                if (menuList != null && menuList.getHomeMenus() != null && menuList.getHomeMenus().size() > 0) {
                    currentFragment = FragmentStock.newInstance(menuList.getHomeMenus().get(2));
                }else{
                    currentFragment = FragmentStock.newInstance(tmpMenu);
                }
                curSelectedTabIndex = 2;
            }else if (curFragmentName.equals(FragmentDigitalnewspaper.class.getSimpleName())) {
                // The digital-newspaper and user fragments do not depend on a menu entry and are
                // always built directly.
                currentFragment = FragmentDigitalnewspaper.newInstance(menuList);
                curSelectedTabIndex = 3;
            }else if (curFragmentName.equals(FragmentUser.class.getSimpleName())) {
                currentFragment = FragmentUser.newInstance();
                curSelectedTabIndex = 4;
            }
            switchFragment(currentFragment,curFragmentName,curSelectedTabIndex);
            currentTabPosition = curSelectedTabIndex;
        }else{
           // Any missing menu list gives the empty-data screen on tab 0, so the app opens without
           // menu data and loadMenuData can replace it later.
           if (menuList == null || menuList.getHomeMenus() == null || menuList.getNavMenus() == null) {
               currentFragment = new FragmentDataEmpty();
               switchFragment(currentFragment,FragmentDataEmpty.class.getSimpleName(),0);
               currentTabPosition = 0;
           }else {
               currentFragment = FragmentHome.newInstance(menuList.getHomeMenus().get(0), 0);
               switchFragment(currentFragment,FragmentHome.class.getSimpleName(), 0);
               currentTabPosition = 0;
           }
        }
    }

private void reserved() {
}

    /**
     * Binds the layout views, wires the guide's dismiss listener and builds the tab indicator from
     * navTabItems, then shows the current newspaper and knowledge badges.
     */
    private void bindViews() {
        mainContentLayout = (RelativeLayout) findViewById(R.id.layout_main_content);
        contentView = (ViewGroup) findViewById(R.id.content_view);
        blurView = (ImageView) findViewById(R.id.blur_view);
        bottomNavDock = (LinearLayout) findViewById(R.id.bottom_nav_dock);
        nightView = findViewById(R.id.nightView);

        submitBtn = (ImageView) findViewById(R.id.submit_btn);
        userGuideView = (UserGuideView) findViewById(R.id.userGuideView);
        // Dismissing the guide by any route calls dismissUserGuide, which records it as seen.
        userGuideView.setOnDismissListener(new UserGuideView.OnDismissListener(){
            @Override
            public void onDismiss(UserGuideView view) {
                dismissUserGuide();
            }
        });
        navTabIndicator = (NavTabIndicator) findView(R.id.NavTabIndicator);
        navTabIndicator.buildTabs(navTabItems, new NavTabIndicator.OnItemTabCheckListener(){
            @Override
            public void onTabChecked(NavTabView tabView, int navIndex) {
                //清空消息数
                if (navIndex == 3) {
                    // Opening tab 3 clears its badge and the application's flag, so
                    // refreshMineBadge keeps it hidden until cacheNewspapers finds a newer paper.
                    tabView.hiddenBadge();
                    app.setAdShown(false);
                }
                // Tab 2's badge is cleared only when it is showing, and its red-dot key is cleared
                // as well, so refreshKnowledgeBadge does not bring it back.
                if (navIndex == 2) {
                    if (tabView.isShowBadge()) {
                        tabView.hiddenBadge();
                        RedDotManager.clearBadge(MainActivity.this, "识库");
                    }
                }
                // Leaving the home tab dismisses any playback the playback manager is showing.
                if (navIndex != 0) {
                    PlaybackManager.dismiss();
                }
                selectTab(navIndex);
                // After switching, the floating ad is shown only when the activity is resumed and
                // the home fragment is on its first page.
                if (resumed) {
                    if (currentFragment instanceof FragmentHome) {
                        if (((FragmentHome) currentFragment).isFirstPage()) {
                            app.showFloatAd(MainActivity.this);
                        }
                    }
                }
            }
        });
        floatImageView = (FloatImageView) findViewById(R.id.float_imageview);
        refreshMineBadge();
        refreshKnowledgeBadge();
    }

    /**
     * Replaces tab titles with the menu's nav titles; the loop stops at index 4, so the fifth tab
     * keeps its title from resources, and a null menu entry or title keeps the resource title too.
     */
    private void updateNavTitles() {
        if (menuList != null && ToastUtil.isNotEmpty(menuList.getNavMenus())) {
            for (int i=0; i < navTabIndicator.getNavTabViews().size() && i != 4 ; i++) {
                if(menuList.getNavMenus().get(i)!=null){
                    if(menuList.getNavMenus().get(i).getTitle()!=null) {
                        navTabIndicator.getNavTabViews().get(i).setTitle(menuList.getNavMenus().get(i).getTitle());
                    }
                }
            }
        }
    }

    private void onMenuReady() {

    }

    /**
     * Only the guide view is handled; a tap on it dismisses the guide.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.userGuideView:
            dismissUserGuide();
        	break;
        }
    }


    /**
     * Reapplies the skin's status-bar colour that the guide darkened, hides the guide and its
     * button, and saves the current version code so the guide counts as seen.
     */
    private void dismissUserGuide() {
        String skin = app.getSkinColorName();
        onSkinStyleChanged(skin);
        userGuideView.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
        PrefsManager.getInstance(this).put("showUserGuide", false);
        app.saveVersionCode();
    }

    /**
     * Shows the fragment for a tab index, reusing the cached instance under its class-name tag or
     * creating one, then updates the shared tab state and pauses or restarts the home tab's
     * players.
     */
    private void selectTab(int selectIndex) {
        BaseFragment fragment = null;
        BaseFragment fragmentTmp = null;
        String curSelectedTabTag = null;
        // The fragment manager is fetched here when the base class has not set it yet.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        curSelectedTabTag = null;
        switch (selectIndex) {
    		case 0:
                curSelectedTabTag = FragmentHome.class.getSimpleName();
    			fragmentTmp =  fragmentCache.get(curSelectedTabTag);
                //判断缓存
                if(fragmentTmp!=null) {
                        fragment = fragmentTmp;
                }else{
                        if (menuList != null && ToastUtil.isNotEmpty(menuList.getHomeMenus())) {
                            fragment = FragmentHome.newInstance(menuList.getHomeMenus().get(0), 0);
                        } else {
                            curSelectedTabTag = FragmentDataEmpty.class.getSimpleName();
                            fragment = new FragmentDataEmpty();
                        }
                    }
    			break;
    		case 1:
                curSelectedTabTag = FragmentKingV.class.getSimpleName();
    			fragmentTmp =  fragmentCache.get(curSelectedTabTag);
    			if(fragmentTmp!=null){
    					fragment = fragmentTmp;
    			}else{
    				if (menuList != null && ToastUtil.isNotEmpty(menuList.getNavMenus())) {
    					fragment = FragmentKingV.newInstance(menuList.getNavMenus().get(1));
    					// The reading event is recorded only when this fragment is first created,
    					// not when a cached one is reused.
    					AdManager.recordOperation(context,OperationType.READ_TIME_STREAM,true);
    				}else{
                        curSelectedTabTag = FragmentDataEmpty.class.getSimpleName();
    					fragment = new FragmentDataEmpty();
    				}
    			}
    			break;
    		case 2:
                curSelectedTabTag = FragmentStock.class.getSimpleName();
    			fragmentTmp =  fragmentCache.get(curSelectedTabTag);
    			if(fragmentTmp!=null){
    					fragment = fragmentTmp;
    				}else{
    					if (menuList != null && ToastUtil.isNotEmpty(menuList.getNavMenus())) {
    					   fragment = FragmentStock.newInstance(menuList.getNavMenus().get(2));
    					}else{
                            curSelectedTabTag = FragmentDataEmpty.class.getSimpleName();
    					   fragment = new FragmentDataEmpty();
    					}
    			}
    			break;
    		case 3:
                curSelectedTabTag = FragmentDigitalnewspaper.class.getSimpleName();
    			fragmentTmp =  fragmentCache.get(curSelectedTabTag);
    			if(fragmentTmp!=null){
    				fragment = fragmentTmp;
    			}else{
    				// Tabs 3 and 4 never fall back to the empty screen; the digital-newspaper
    				// fragment is given menuList as it is, even null.
    				fragment = FragmentDigitalnewspaper.newInstance(menuList);
    			}
    			break;
    		case 4:
                curSelectedTabTag = FragmentUser.class.getSimpleName();
    			fragmentTmp =  fragmentCache.get(curSelectedTabTag);
    			if(fragmentTmp!=null){
    				fragment = fragmentTmp;
    			}else{
    				fragment = FragmentUser.newInstance();
    			}
    			break;
    		default:
    			break;
        }
        // switchFragment runs before the fields change, so currentFragment still holds the
        // previous fragment during the switch.
        switchFragment(fragment, curSelectedTabTag, selectIndex);
        currentTabPosition = selectIndex;
        currentFragment = fragment;

        //处理状态
        if (currentTabPosition == 0) {
            // Returning to home stops the current carousel player and restarts auto-play, but only
            // when a player view exists.
            if (FragmentHome.getInstance() != null && FragmentHome.getInstance().pagerAdapter!=null&&FragmentHome.getInstance().pagerAdapter.currentPlayerView!=null) {
                FragmentHome.getInstance().pagerAdapter.stopPlayer();
                FragmentHome.getInstance().pagerAdapter.startAutoPlay();
            }
        } else if (currentTabPosition == 2 && !(currentFragment instanceof FragmentDataEmpty)) {
            // On tab 2 the stock fragment gets the night-mode hook and a data refresh; the
            // empty-data fragment is excluded because it cannot be cast.
            onSkinChanged(app.isNightStyle());
            ((FragmentStock) currentFragment).refreshData();
        } else if ((currentFragment instanceof FragmentDigitalnewspaper) && ((FragmentDigitalnewspaper) currentFragment).isCalendarShown()) {
            ((FragmentDigitalnewspaper) currentFragment).hideCalendar();
        }
        // Every tab other than home pauses the home pager's player, which the static FragmentHome
        // instance still owns.
        if (currentTabPosition != 0) {
            if (FragmentHome.getInstance() != null && FragmentHome.getInstance().pagerAdapter!=null) {
                FragmentHome.getInstance().pagerAdapter.pausePlayer();
            }
        }
    }

    /**
     * Runs after onCreate, so the saved tab position replaces the index restoreFragment chose and
     * selectTab shows that tab again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        curFragmentName = savedInstanceState.getString("param_curfragment");
        currentTabPosition = savedInstanceState.getInt("param_curfragment_pos");
        selectTab(currentTabPosition);
    }

    /**
     * Saves the current fragment's name and tab position under the keys that restoreFragment and
     * onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("param_curfragment", currentFragment.getFragmentName());
        outState.putInt("param_curfragment_pos", currentTabPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver, closes the session, releases playback, hides the floating control
     * and stops the home player before super.onDestroy; clearing the static handler drops any
     * start-up tasks still pending.
     */
    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        unregisterReceiver(mainReceiver);
        UserSession.getInstance(this).close();
        PlaybackManager.release(app);
        hideFloatControl();
        if (FragmentHome.getInstance() != null && FragmentHome.getInstance().pagerAdapter!=null){
            FragmentHome.getInstance().pagerAdapter.stopPlayer();
            JZVideoPlayer.releaseAllVideos();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back presses are handled in priority order: leave landscape video, collapse the home
     * category menu, close the guide, hide the newspaper calendar, and only then start the
     * two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof FragmentHome) {
            // In landscape without forced portrait the first back press forces portrait, restores
            // the night overlay's alpha and lets the video player handle the press.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setNightAlpha();
                JZVideoPlayerStandard.backPress();
            } else if (!((FragmentHome) currentFragment).canClickItem()) {
                ((FragmentHome) currentFragment).collapseCategoryMenu();
            } else {
                if (userGuideView.getVisibility() == View.VISIBLE) {
                	dismissUserGuide();
                } else {
                    handleBackExit();
                }
            }
        }else if (currentFragment instanceof FragmentUser) {
            if (userGuideView.getVisibility() == View.VISIBLE) {
                dismissUserGuide();
            } else {
                handleBackExit();
            }
        } else if (currentFragment instanceof FragmentDigitalnewspaper && ((FragmentDigitalnewspaper) currentFragment).isCalendarShown()) {
            ((FragmentDigitalnewspaper) currentFragment).hideCalendar();
        } else {
            handleBackExit();
        }
    }

    /**
     * Exits only when two back presses come within 2000 ms: a press at 10000 shows the toast, one
     * at 11500 exits, and one at 12500 would show the toast again and restart the window.
     */
    private void handleBackExit() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000L) {
            lastBackPressTime = currentTime;
            showToast(getString(R.string.toast_click_quit));
        } else{
            // On exit playback is dismissed, the activity finishes, and background processes of
            // this package are killed.
            PlaybackManager.dismiss();
            finish();
            ((ActivityManager) getSystemService("activity")).killBackgroundProcesses(getPackageName());
        }
    }

    /**
     * resumed is cleared first so a tab change during the pause does not show the floating ad; the
     * statistics pause is reported only with WRITE_SETTINGS granted.
     */
    @Override
    protected void onPause() {
        resumed = false;
        try {
            if (!PermissionUtil.lacksPermission(this,Manifest.permission.WRITE_SETTINGS)) {
                StatService.onPause(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        PlaybackManager.dismiss();
        if (FragmentHome.getInstance() != null && FragmentHome.getInstance().pagerAdapter!=null){
            FragmentHome.getInstance().pagerAdapter.pausePlayer();
        }
    }

    /**
     * Refreshes the current home page's list once after the user left the app from the home tab.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (FragmentHome.getInstance() != null && FragmentHome.getInstance().pagerAdapter!=null){
            if (currentTabPosition == 0) {
                // The flag is cleared before the refresh, so each leave causes at most one
                // automatic refresh.
                if (needRefreshOnRestart) {
                    needRefreshOnRestart = false;
                    View firstPageView = FragmentHome.getInstance().pagerAdapter.getCurrentPageView();
                    if (firstPageView != null) {
                        PullToRefreshListView listView = (PullToRefreshListView) firstPageView.findViewById(R.id.listView);
                        if (listView != null) {
                            //默认刷新当前页面
                            listView.autoRefresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a user-initiated leave from the home tab schedules the refresh that onRestart performs.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (currentTabPosition == 0) {
            needRefreshOnRestart = true;
        }
    }

    /**
     * Registers for the photo-update and close-control actions; from API 33 the receiver is
     * registered as not exported, so only this app and the system can reach it.
     */
    private void registerMainReceiver() {
        IntentFilter filter = new IntentFilter(getString(R.string.user_update_photo_action));
        filter.addAction("com.21sq.epaper.close_float_control");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceiver, filter);
        }
    }

    /**
     * Colours the status bar for the skin, then re-themes the tabs and re-checks the current tab.
     */
    @Override
    public void onSkinStyleChanged(String skin) {
        // In night mode green and red use their own night colours and the blue skin uses an
        // immersive bar instead; in day mode non-blue skins take the colour string from the
        // application.
        if (nightMode) {
            int color = R.color.blue_statubar_night;
            if (skin.equals("green")) {
                color = R.color.green_statubar_night;
            } else if (skin.equals("red")) {
                color = R.color.red_statubar_night;
            }else if (skin.equals("blue")) {
                color = R.color.blue_statubar_night;
            }
            if(skin.equals("blue")) {
                setImmersiveStatusBar(true);
            }else {
                setStatusBarColor(ContextCompat.getColor(this, color));
            }
        } else {
            if(skin.equals("blue")) {
                setImmersiveStatusBar(true);
            }else{
                setStatusBarColor(Color.parseColor(app.getSkinColor()));
            }
        }
        setNavTabTheme(currentTabPosition, skin);
    }

    /**
     * Reapplies title colours and icons to every existing tab view and marks selectIndex as
     * checked; selectIndex must name an existing tab view.
     */
    public void setNavTabTheme(int selectIndex, String skin){
        int normalIcons=R.array.nav_tab_drawable_day;
        int checkedIcons=R.array.nav_tab_drawable_day_hover_blue;
        int titleCheckedColor=R.color.blue;
        int titleUnCheckedColor=R.color.black;
        if (app.isNightStyle()) {
            normalIcons = R.array.nav_tab_drawable_night;
            titleUnCheckedColor = R.color.my_gold;
            if (skin.equals("green")) {
                checkedIcons = R.array.nav_tab_drawable_night_hover_green;
                titleUnCheckedColor = R.color.my_gold;
                titleCheckedColor = R.color.green_night;
            } else if (skin.equals("red")) {
                checkedIcons = R.array.nav_tab_drawable_night_hover_red;
                titleUnCheckedColor = R.color.my_gold;
                titleCheckedColor = R.color.red_night;
            } else if (skin.equals("blue")) {
                checkedIcons = R.array.nav_tab_drawable_night_hover_blue;
                titleUnCheckedColor = R.color.my_gold;
                titleCheckedColor = R.color.blue_night;
            } else {
                // An unknown skin in night mode keeps the night normal icons and gold unchecked
                // titles but uses the blue day checked icons and blue title.
                checkedIcons = R.array.nav_tab_drawable_day_hover_blue;
                titleCheckedColor = R.color.blue;
            }
        } else {
            if (skin.equals("green")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_green;
                titleUnCheckedColor = R.color.black;
                titleCheckedColor = R.color.green;
            } else if (skin.equals("red")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_red;
                titleUnCheckedColor = R.color.black;
                titleCheckedColor = R.color.red;
            } else if (skin.equals("blue")) {
                checkedIcons = R.array.nav_tab_drawable_day_hover_blue;
                titleUnCheckedColor = R.color.black;
                titleCheckedColor = R.color.blue;
            }else{
                checkedIcons = R.array.nav_tab_drawable_day_hover_blue;
                titleCheckedColor = R.color.blue;
            }
        }
        TypedArray ta_normal = this.getResources().obtainTypedArray(normalIcons);
        TypedArray ta_hover = this.getResources().obtainTypedArray(checkedIcons);
        // Icons are taken from the arrays at each tab's index, the same order initNavTabs used.
        for (int i = 0; i < navTabIndicator.getNavTabViews().size() ; i++){
            navTabIndicator.getNavTabViews().get(i).setTitleCheckedColor(ContextCompat.getColor(this, titleCheckedColor));
            navTabIndicator.getNavTabViews().get(i).setTitleUncheckColor(ContextCompat.getColor(this, titleUnCheckedColor));
            navTabIndicator.getNavTabViews().get(i).setCheckedDrawable(ta_hover.getResourceId(i,0));
            navTabIndicator.getNavTabViews().get(i).setUnCheckDrawable(ta_normal.getResourceId(i,0));
        }
        navTabIndicator.getNavTabViews().get(selectIndex).setState(NavTabView.STATE_CHECKED);
    }

    /**
     * Stores the mode for onSkinStyleChanged, updates the night overlay, dock colours, tab theme
     * and status bar.
     */
    @Override
    public void onNightModeChanged(boolean night) {
        nightMode = night;
        checkNightStyle(nightView);
        applyNightColors(night);
        applyStatusBarStyle();
    }

    /**
     * Sets the night overlay's background alpha to 255; setNightAlpha instead applies the
     * application's night alpha.
     */
    public void resetNightAlpha() {
        if (nightView != null) {
            nightView.getBackground().setAlpha(255);
        }
    }

    public void setNightAlpha() {
        if (nightView != null) {
            nightView.getBackground().setAlpha(MyApplication.getInstance().getNightStyleColor());
        }
    }

    /**
     * Switches the dock's divider and background between day and night colours and re-themes the
     * tabs for the current tab.
     */
    private void applyNightColors(boolean night) {
        bottomNavDock.findViewById(R.id.bottom_nav_line).setBackgroundResource(night ? R.color.skin_bottom_nav_line_night : R.color.skin_bottom_nav_line_day);
        bottomNavDock.setBackgroundColor(ContextCompat.getColor(this, night ? R.color.bottom_nav_bg_night : R.color.bottom_nav_bg_day));
        setNavTabTheme(currentTabPosition, app.getSkinColorName());
    }

    /**
     * Shows or hides the dot on tab 3 from the application's flag, which cacheNewspapers sets and
     * a tap on tab 3 clears.
     */
    public void refreshMineBadge() {
        if (app.isAdShown()) {
            ((BGABadgeTextView)navTabIndicator.getChildAt(3)).showCirclePointBadge();
        } else {
            ((BGABadgeTextView)navTabIndicator.getChildAt(3)).hiddenBadge();
            app.setAdShown(false);
        }
    }

    /**
     * Tab 2's dot follows the stored red-dot flag; refreshSubscriptionBadge writes the same dot,
     * so whichever runs last decides it.
     */
    public void refreshKnowledgeBadge() {
        if (RedDotManager.hasRedDot(this, "识库")) {
            ((BGABadgeTextView)navTabIndicator.getChildAt(2)).showCirclePointBadge();
        } else {
            ((BGABadgeTextView)navTabIndicator.getChildAt(2)).hiddenBadge();
        }
    }

    /**
     * Tab 4's dot follows the stored user-badge flag.
     */
    public void refreshUserBadge() {
        if (RedDotManager.hasUserBadge(this)) {
            ((BGABadgeTextView)navTabIndicator.getChildAt(4)).showCirclePointBadge();
        } else {
            ((BGABadgeTextView)navTabIndicator.getChildAt(4)).hiddenBadge();
        }
    }

    public void refreshSubscriptionBadge() {
        if (RedDotManager.hasSubscriptionBadge(this)) {
            ((BGABadgeTextView)navTabIndicator.getChildAt(2)).showCirclePointBadge();
        } else {
            ((BGABadgeTextView)navTabIndicator.getChildAt(2)).hiddenBadge();
        }
    }

    /**
     * Downloads the payment provider map when none is cached or the last download is at least
     * 604800000 ms old (7 × 24 × 3600 × 1000, seven days), and only with a network.
     */
    private void downloadBankList() {

        Map<String, String> bankList = (Map<String, String>) AppCache.getInstance(this).read(Bank.bankKey);
        if (bankList == null || bankList.size() == 0 || System.currentTimeMillis() - PrefsManager.getInstance(context).getLong("bank_list") >= 604800000L ){
            if(NetworkUtil.isConnected(context)){
                RequestParams requestParams = new RequestParams();
                try {
                   // The "ts" value is server-aligned seconds: a local time of 95000 plus a stored
                   // diff of 5000 gives 100, which is encrypted; if encryption throws, the request
                   // goes out without "ts".
                   requestParams.put("ts", CryptoUtil.encrypt(String.valueOf(( System.currentTimeMillis()+ PrefsManager.getInstance(context).getLong("key_time_diff"))/1000), context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpClient.post("https://fundapi.frontend.partner.example/fund/getPaymentProviders",requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        if (response != null && response.length() > 0) {
                            Map<String,String> bankdList = JsonParser.parseBankMap(response);
                            // Only a parsed non-null map is cached, and only then is the download
                            // time stored, so a failed reply is retried on the next check.
                            if (bankdList != null) {
                                AppCache.getInstance().save(bankdList,Bank.bankKey);
                                PrefsManager.getInstance(context).put("bank_list",System.currentTimeMillis());
                                Log.e("api_info", "bankName downloaded");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }

        }
    }

    /**
     * Fetches the paper list when at least 12000000 ms (200 minutes) have passed since the last
     * stored update and a network is available; with no stored time the gap is the full current
     * time, so the first run always fetches.
     */
    private void checkNewspaperUpdate() {
        long diff = System.currentTimeMillis() - PrefsManager.getInstance(this).getLong("newspaperupdate");
        if (diff >= 12000000L&&NetworkUtil.isConnected(this)) {
            HttpHelper.get("https://res.newsportal.example/json/ipadPaper/paperList_mobile.json", "getnewspaperindex", new StringCallback() {
                @Override
                public void onError(Call request, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    cacheNewspapers(response);
                    // The update time is stored only after a reply arrives, so a failed request is
                    // retried on the next start.
                    PrefsManager.getInstance(app).put("newspaperupdate",System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Fetches the user-operation settings when none are cached, the cached ones are expired, or
     * the app's version code has increased since the last recorded one.
     */
    private void fetchUserOperation() {
        UserOperation operation = (UserOperation) AppCache.getInstance(this).read(UserOperation.OPERATION_KEY);
        if (operation == null || operation.isExpired() || app.currentVersionCode > app.lastVersionCode) {
            if(NetworkUtil.isConnected(MainActivity.this)){
                HashMap<String,String> params = new HashMap<>();
                params.put("dosubmit","1");
                HttpHelper.post("https://api.newsportal.example/point/initOperation","getUserOperation",params ,new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(response != null && response.length() > 0){
                            UserOperation fetched = JsonParser.parseUserOperation(response);
                            // A reply that does not parse keeps the previous cached settings.
                            if (fetched != null) {
                                AppCache.getInstance(MainActivity.this).save(fetched, UserOperation.OPERATION_KEY);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the award rank and title and stores two URL-like strings from the app config; a reply
     * without an "award" object throws JSONException, which is logged, and nothing from that reply
     * is saved.
     */
    private void fetchAppConfig() {
        HttpHelper.get("https://app.newsportal.example/epaper/json/appConfig.json", "getAppConfig", new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject config = new JSONObject(response);
                    AwardInfo awardInfo = new AwardInfo();
                    awardInfo.setRank(config.getJSONObject("award").optInt("rank"));
                    awardInfo.setTitle(config.getJSONObject("award").optString("title"));
                    AppCache.getInstance(MainActivity.this).save(awardInfo, AwardInfo.CACHE_KEY);
                    PrefsManager.getInstance(app).putString("youPin21Url", config.optString("youPin21Url"));
                    PrefsManager.getInstance(app).putString("market", config.optString("market"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Initialises Erised only when the ERISED_APPID manifest meta-data is non-empty, then redraws
     * the home pager when the home tab is current.
     */
    @Override
    protected void initAdSdkAndRefreshHome() {
        if (Utils.getMetaValue(context, "ERISED_APPID") != null && Utils.getMetaValue(context, "ERISED_APPID").length() > 0) {
            Erised.init(context, Utils.getMetaValue(context, "ERISED_APPID"));
        }
        if (currentTabPosition == 0) {
            if (currentFragment instanceof FragmentHome) {
                if (((FragmentHome) currentFragment).pagerAdapter != null) {
                    ((FragmentHome) currentFragment).pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void refreshHomeList() {
        if (currentTabPosition == 0) {
            if (currentFragment instanceof FragmentHome) {
                if (((FragmentHome) currentFragment).pagerAdapter != null) {
                    ((FragmentHome) currentFragment).pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds the home pager at the "position" argument the home fragment was created with;
     * reloadHomePager below does the same.
     */
    @Override
    protected void rebuildHomePager() {
        if (currentFragment != null) {
            if (currentFragment instanceof FragmentHome) {
                int tempPos = ((FragmentHome) currentFragment).getArguments().getInt("position");
                ((FragmentHome) currentFragment).setupPager(tempPos);
            }
        }
    }

    @Override
    protected void reloadHomePager()  {
        if (currentFragment != null) {
            if (currentFragment instanceof FragmentHome) {
                int tempPos = ((FragmentHome) currentFragment).getArguments().getInt("position");
                ((FragmentHome) currentFragment).setupPager(tempPos);
            }
        }
    }

    /**
     * True only when the home tab is current, holds a FragmentHome, and that fragment reports its
     * first page.
     */
    public boolean isHomeFragmentShowing() {
        if (currentTabPosition == 0) {
            if (currentFragment instanceof FragmentHome) {
                if (((FragmentHome) currentFragment).isFirstPage()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a home fragment with a pager, portrait without forced landscape applies the night alpha,
     * and landscape without forced portrait resets it to 255.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (currentFragment instanceof FragmentHome) {
            if ( ((FragmentHome) currentFragment).pagerAdapter != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setNightAlpha();
                    }
                } else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    resetNightAlpha();
                }
            }
        }
    }

    /**
     * Looks for a sub-menu with type code 772 under the first home menu; onCreate stores the
     * result in app.isOffline. It returns false when the home menus are missing or empty.
     */
    public boolean hasSpecialMenuItem() {
        if (menuList != null && menuList.getHomeMenus() != null && menuList.getHomeMenus().size() != 0) {
            if (menuList.getHomeMenus().get(0).getSubMenus().size() != 0) {
                for (Menu secondMenu : menuList.getHomeMenus().get(0).getSubMenus()) {
                    if (secondMenu.getTypeCode() == 772) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
     protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        //从悬浮窗权限设置页返回
        if (requestCode == 10010) {
            // For request 10010 the application's selectedTab counter goes up by one, and the
            // floating ad is shown only on API 23 or later with overlay permission granted.
            app.selectedTab += 1;
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
                app.showFloatAd(this);
            }
        } else if(requestCode == 30001) {
            // Request 30001 refreshes stock data only while tab 2 is current.
            if (currentTabPosition == 2) {
                ((FragmentStock) currentFragment).refreshData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSkinChanged(boolean nightMode) {

    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * Limits the floating image to the content area above the dock; a 1080x1800 content view with
     * a 150px dock gives a 1080x1650 bound.
     */
    public FloatImageView getFloatImageView() {
        int topHeight = contentView.getHeight() - bottomNavDock.getHeight();
        floatImageView.setMaxSize(contentView.getWidth(), topHeight);
        return floatImageView;
    }

    /**
     * Shows the floating control while the application reports full-screen course playback or a
     * ready article video; otherwise it releases all videos and hides the control. Listeners are
     * attached again on every call.
     */
    public void updatePlayerControl() {
        if (app.fullScreen || app.videoReady) {
            if (floatControlContainer == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.stub_player_controlview);
                // The stub exists only until its first inflation; after hideFloatControl clears
                // the field, later calls find the views that were already inflated.
                if (stub != null) {
                    stub.inflate();
                }
                floatControlContainer = (FloatConstraintLayout) findViewById(R.id.float_control_contanier);
                playingResourceTitle = (TextView) findViewById(R.id.playing_resource_title);
                floatPlayerControlPlay = (ImageView) findViewById(R.id.float_player_control_play);
                floatPlayerControlClose = (ImageView) findViewById(R.id.float_player_control_close);
                // The control may move up to the screen height less 52dp and the status bar; at
                // density 3 on a 1920px screen with a 72px status bar that is 1692, and y starts
                // 60dp (180px) higher, at 1512.
                int maxHeight = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 52) - DensityUtil.getStatusBarHeight(this);
                floatControlContainer.setMaxSize(DensityUtil.getScreenSize(this)[0], maxHeight);
                floatControlContainer.setY(maxHeight - DensityUtil.dp2px(this, 60));
                playingResourceTitle.performClick();
            }
            // Close releases every video unless a reload is pending, hides the control, and clears
            // the reload flag.
            floatPlayerControlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.isLoading) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                    hideFloatControl();
                    app.isLoading = false;
                }
            });
            // Marquee scrolling needs a single-line, selected and focused TextView, so all of
            // these are set together.
            playingResourceTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            playingResourceTitle.setSelected(true);
            playingResourceTitle.setSingleLine(true);
            playingResourceTitle.setFocusable(true);
            playingResourceTitle.setFocusableInTouchMode(true);
            playingResourceTitle.requestFocus();
            playingResourceTitle.requestFocusFromTouch();
            playingResourceTitle.performClick();
            app.getVideoPlayer();
            // The existing comment's event 6 moves course playback to the next period after 300
            // ms; in article mode the control is hidden instead.
            CustomUIJZPlayer.setJzUserAction(new JZUserAction() {
                @Override
                public void onEvent(int eventType, Object data, int curScreen, Object... objects) {
                    switch (eventType) {
                        //播放完成
                        case 6:
                            if (app.fullScreen) {
                                Glide.with(MainActivity.this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
                                floatPlayerControlPlay.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playPeriod(app.getCourseIndex() + 1);
                                    }
                                },300);
                            } else {
                                hideFloatControl();
                            }
                            break;
                    }
                }
            });
            floatPlayerControlPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isConnected(MainActivity.this)){
                        // A pending reload moves the current player into mainContentLayout as a
                        // 1x1 view and starts the current media from the beginning.
                        if (app.isLoading) {
                            app.isLoading = false;
                            ((ViewGroup)app.getVideoPlayer().getParent()).removeView(app.getVideoPlayer());
                            mainContentLayout.addView(app.getVideoPlayer(), new RelativeLayout.LayoutParams(1,1));
                            playCurrentMedia();
                            Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
                        } else {
                            // Otherwise the tap acts on the player's state: 3 pauses, 5 resumes,
                            // and 7 or 0 replace the player with a new one; other states do
                            // nothing.
                            if (app.getVideoPlayer().currentState == 3) {
                                JZMediaManager.pause();
                                app.getVideoPlayer().onStatePause();
                                Glide.with(MainActivity.this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
                            } else if (app.getVideoPlayer().currentState == 5) {
                                JZMediaManager.start();
                                app.getVideoPlayer().onStatePlaying();
                                Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
                            } else if (app.getVideoPlayer().currentState == 7 || app.getVideoPlayer().currentState == 0) {
                                if (app.getVideoPlayer() != null && app.getVideoPlayer().getParent() != null) {
                                    ((ViewGroup) app.getVideoPlayer().getParent()).removeView(app.getVideoPlayer());
                                }
                                // The old player is detached and replaced in the application with
                                // a fresh 1x1 player before playback starts.
                                app.setVideoPlayer(null);
                                CustomUIJZPlayer player = new CustomUIJZPlayer(MainActivity.this);
                                mainContentLayout.addView(player, new RelativeLayout.LayoutParams(1, 1));
                                app.setVideoPlayer(player);
                                playCurrentMedia();
                                Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
                            }
                        }
                    }else {
                        ToastUtil.show(MainActivity.this, "请检查您的网络", 0);
                    }
                }
            });
            // The playing animation is shown first and replaced by the play icon below when the
            // player's state is 0 or 5.
            floatControlContainer.setVisibility(View.VISIBLE);
            Glide.with(this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
            // Tapping the control opens the course playlist at the current period in full-screen
            // mode, or the article screen otherwise.
            floatControlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (app.fullScreen) {
                        intent = new Intent(MainActivity.this, KingVPlaylistActivity.class);
                        intent.putExtra("bundle_data_course", app.getCourse());
                        intent.putExtra("bundle_data_curpos",
                                app.getCurrentPeriods().id);
                    } else {
                        intent = new Intent(MainActivity.this,ContentTest.class);
                        intent.putExtra("article",app.textArticle);
                    }
                    startActivity(intent);
                }
            });
            playingResourceTitle.setText(app.fullScreen? app.getCurrentPeriods().title:app.textArticle.getTitle());
            // The activity becomes the player's state listener, so the onState callbacks below
            // swap the control's icon.
            app.getVideoPlayer().setStateListener(this);
            if (app.getVideoPlayer().currentState == 0||app.getVideoPlayer().currentState==5) {
                Glide.with(this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
            }
        } else {
            JZVideoPlayer.releaseAllVideos();
            hideFloatControl();
        }
    }

    /**
     * Releases all videos, then starts the current course period's endDate URL in full-screen mode
     * or the article's audio URL otherwise.
     */
    private void playCurrentMedia() {
        JZVideoPlayer.releaseAllVideos();
        if (app.fullScreen) {
            app.getVideoPlayer().setUp(
                    app.getCurrentPeriods().endDate, 0, new Object[]{""});
            app.getVideoPlayer().startVideo();
        } else {
            app.getVideoPlayer().setUp(
                    app.textArticle.getAudioUrl(), 0, new Object[]{""});
            app.getVideoPlayer().startVideo();
        }
    }

    /**
     * Plays the given course period, or stops and hides the control once the index passes the last
     * period; with five periods index 5 ends playback.
     */
    private void playPeriod(int periodIndex) {
        if (periodIndex <= app.getCourse().getPeriods().size() - 1) {
            JZVideoPlayer.releaseAllVideos();
            ((ViewGroup)app.getVideoPlayer().getParent()).removeView(app.getVideoPlayer());
            // The player is re-attached as a 1x1 view before setUp and startVideo.
            mainContentLayout.addView(app.getVideoPlayer(), new RelativeLayout.LayoutParams(1,1));
            app.setCourseIndex(periodIndex);
            app.getVideoPlayer().setUp(app.getCourse().getPeriods().get(periodIndex).endDate, 0, new Object[]{""});
            app.getVideoPlayer().startVideo();
            playingResourceTitle.setText(app.getCurrentPeriods().title);
            Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
            // The course's last play time is stamped and saved on a pool thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    app.getCourse().lastPlayTime = new Date().getTime();
                    UserSession.getInstance(getApplicationContext()).saveCourse(app.getCourse());
                }
            });
        } else {
            JZVideoPlayer.releaseAllVideos();
            hideFloatControl();
        }
    }

    /**
     * Clearing the field makes the next updatePlayerControl find the views and attach listeners
     * again; the application's video state is reset in every case.
     */
    public void hideFloatControl() {
        if (floatControlContainer != null) {
            floatControlContainer.setVisibility(View.GONE);
            floatControlContainer = null;
        }
        app.resetVideoState();
    }

    @Override
    public void onStateNormal() {
    }
    /**
     * Preparing and playing show the animated icon; pause and error below show the static play
     * icon.
     */
    @Override
    public void onStatePreparing() {
        Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
    }
    @Override
    public void onStatePlaying() {
        Glide.with(MainActivity.this).asGif().load(R.drawable.icon_float_control_playing).into(floatPlayerControlPlay);
    }
    @Override
    public void onStatePause() {
        Glide.with(MainActivity.this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
    }
    @Override
    public void onStateError() {
        Glide.with(MainActivity.this).load(R.drawable.icon_float_control_play).into(floatPlayerControlPlay);
    }
    @Override
    public void onStateAutoComplete() {
    }
    /**
     * Restarts the application's player when a network is available, otherwise shows the network
     * toast.
     */
    private void retryAudioPlay() {
        if (NetworkUtil.isConnected(MainActivity.this)) {
            Log.d("mytag", "audio_play_retry");
            app.getVideoPlayer().startVideo();
        } else {
            ToastUtil.show(MainActivity.this, "请检查您的网络", 0);
        }
    }
}
