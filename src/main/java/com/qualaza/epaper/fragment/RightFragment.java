package com.qualaza.epaper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.Login;
import com.qualaza.epaper.activity.Search;
import com.qualaza.epaper.activity.Setting;
import com.qualaza.epaper.activity.UserCenter;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.listener.RightMenuListener;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PreferenceUtil;
import com.qualaza.epaper.widget.CircleImageView;

public class RightFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request codes for startActivityForResult; LOGIN is also the result code the login screen
     * must return for its extras to be read.
     */
    private static final int LOGIN = 1;
    private static final int USER_CENTER = 2;

    private MyAdapter myAdapter;

    /**
     * Menu labels, index-aligned with RESOURCEID; onItemClick switches on the same index, so
     * reordering either array changes which action a row triggers.
     */
    private static final String[] DATA = new String[] {
            "搜索新闻", "鲜活21", "夜间模式", "软件设置", "版权声明"
    };

    private static final int[] RESOURCEID = new int[] {
            R.drawable.icon_m_search, R.drawable.icon_m_21,
            R.drawable.icon_m_night, R.drawable.icon_m_setting,
            R.drawable.icon_m_copyright
    };

    private RightMenuListener rightMenuListener;

    private ListView mListView;

    /**
     * Local copy of the app-wide night flag, read when the view is built and flipped by setStyle;
     * the adapter uses it to pick the toggle row's label and icon.
     */
    private boolean isNightStyle;

    /**
     * Overlay whose background alpha is set from MyApplication when the view is created and again
     * on each toggle.
     */
    private LinearLayout nightLayout;

    private TextView versionTextView;

    private CircleImageView userPhotoView;
    private RelativeLayout loginLayout;
    private TextView userNameView;
    private TextView userDescView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Read before the adapter is created, so the first getView already shows the right toggle
        // state.
        isNightStyle = MyApplication.getInstance().isNightStyle();

        View mView = inflater.inflate(R.layout.right, null);
        // 获取夜间模式控件
        nightLayout = (LinearLayout) mView.findViewById(R.id.nightLayout);
        // 设置透明颜色
        nightLayout.getBackground().setAlpha(
                MyApplication.getInstance().getNightStyleAlpha());

        versionTextView = (TextView) mView.findViewById(R.id.versionTextView);
        userPhotoView = (CircleImageView) mView
                .findViewById(R.id.userPhotoView);

        // 获取登录或者个人中心的区域
        loginLayout = (RelativeLayout) mView.findViewById(R.id.loginLayout);
        loginLayout.setOnClickListener(this);

        userNameView = (TextView) mView.findViewById(R.id.userNameView);
        userDescView = (TextView) mView.findViewById(R.id.userDescView);

        mListView = (ListView) mView.findViewById(R.id.right_listview);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);

        // 获取应用版本号
        String versionName = "1.1.0";
        // If the package lookup throws, the default name is kept, so the label always shows a
        // value prefixed with V.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTextView.setText("V" + versionName);

        // 初始化用户信息
        if (MyApplication.getInstance().isLogin()
                && MyApplication.getInstance().getUserInfo() != null) {
            // Reached only when the user is logged in and a user record exists; any other case
            // falls through to userLogout.
            updateUserInfo(MyApplication.getInstance().getUserInfo()
                    .getUserName(), MyApplication.getInstance().getUserInfo()
                    .getPhotoUrl());
        } else {
            userLogout();
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 1 before the extras are read; the login screen supplies the user
        // name and photo URL in the result intent.
        if (requestCode == LOGIN && resultCode == LOGIN) {
            String userName = data.getStringExtra("userName");
            String photoUrl = data.getStringExtra("photoUrl");
            updateUserInfo(userName, photoUrl);
        }

        // 注销，更新界面
        if (requestCode == USER_CENTER) {
            // Only result code 1 from the user centre counts as a logout; any other result leaves
            // the header unchanged.
            switch (resultCode) {
            case 1:
                userLogout();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Shows the logged-in header: the name, a fixed hint, and the photo. The photo loads through
     * the inherited imageLoader and options, or falls back to the bundled face image when photoUrl
     * is null or empty.
     */
    public void updateUserInfo(String userName, String photoUrl) {
        userNameView.setText(userName);
        userDescView.setText("点击查看详情");
        if (!TextUtils.isEmpty(photoUrl)) {
            imageLoader.displayImage(photoUrl, userPhotoView, options);
        } else {
            userPhotoView.setImageResource(R.drawable.face);
        }
    }

    /**
     * Resets the header to the logged-out prompt and default face; it does not change
     * MyApplication's login state.
     */
    public void userLogout() {
        userNameView.setText("点击登录");
        userDescView.setText("与好友一起分享新闻");
        userPhotoView.setImageResource(R.drawable.face);
    }

    /**
     * 选中的position
     * 
     * @param position
     */
    public void setPosition(int position) {
        // The redraw is needed because selection only changes backgrounds inside getView.
        myAdapter.setSelectPosition(position);
        myAdapter.notifyDataSetChanged();
    }

    public void setListViewItemClickListener(RightMenuListener listener) {
        rightMenuListener = listener;

    }

    /**
     * Each row is inflated once per position and kept in viewArray, so convertView is ignored. A
     * row's icon and label are set only when it is first built; later calls just restyle it for
     * selection.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected, so every row gets the selector background.
         */
        private int selectPosition = -1;

        private SparseArray<View> viewArray;

        public MyAdapter() {
            viewArray = new SparseArray<View>();
        }

        @Override
        public int getCount() {
            return DATA.length;
        }

        @Override
        public Object getItem(int position) {
            return DATA[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setSelectPosition(int position) {
            selectPosition = position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = viewArray.get(position);
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(
                        R.layout.right_list_item, null);

                ImageView iconImageView = (ImageView) row
                        .findViewById(R.id.iconImageView);

                TextView textView = (TextView) row
                        .findViewById(R.id.right_list_text);
                iconImageView.setImageResource(RESOURCEID[position]);
                textView.setText(DATA[position]);
                viewArray.put(position, row);
                // Row 2 is the night toggle; in night mode it shows the day label and icon instead
                // of the array defaults.
                if (position == 2) {
                    // 初始化图标
                    if (!isNightStyle) {
                        iconImageView.setImageResource(R.drawable.icon_m_night);
                        textView.setText("夜间模式");
                    } else {
                        iconImageView.setImageResource(R.drawable.icon_m_day);
                        textView.setText("日间模式");
                    }
                }

            }
            // The cached toggle row is refreshed here only while it is the selected row. After a
            // toggle, onItemClick selects it, so switching to night mode makes it show the day
            // option on the redraw.
            if (position == selectPosition) {

                row.setBackgroundColor(getResources().getColor(
                        R.color.menu_item_selected_color));
                row.setSelected(true);

                // 切换图标
                if (position == 2) {
                    if (!isNightStyle) {
                        ((TextView) row.findViewById(R.id.right_list_text))
                                .setText("夜间模式");

                        ((ImageView) row.findViewById(R.id.iconImageView))
                                .setImageResource(R.drawable.icon_m_night);
                    } else {
                        ((TextView) row.findViewById(R.id.right_list_text))
                                .setText("日间模式");

                        ((ImageView) row.findViewById(R.id.iconImageView))
                                .setImageResource(R.drawable.icon_m_day);
                    }

                }

            } else {
                // Unselected rows get the state selector back, replacing any solid colour set
                // while they were selected.
                row.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.menu_parent_item_selector));
                row.setSelected(false);
            }
            return row;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (position) {
        case 0:
            startSearchActivity();
            break;
        case 1:
            // 鲜活21
            startWebLinkActivity(null, "http://mkt.news.example/wap/");
            break;
        case 2:
            // 切换夜间模式
            setStyle();
            break;
        case 3:
            // 软件设置
            startSettingActivity();
            break;
        case 4:
            // 版权声明
            startWebLinkActivity(DATA[position], "http://app.news.example/download/html/copyright.html");
            break;

        default:
            break;
        }
        // Runs after the action, so for row 2 the redraw sees the already flipped isNightStyle.
        myAdapter.setSelectPosition(position);
        myAdapter.notifyDataSetChanged();

    }

    /**
     * 切换夜间模式和日间模式
     * 
     */
    private void setStyle() {
        // The inverted flag is saved first; the overlay alpha is read from MyApplication only
        // after that write.
        boolean nightStyle = !isNightStyle;
        PreferenceUtil util = new PreferenceUtil(getActivity());

        // 保存夜间模式设置
        util.savePreferenceBoolean("nightStyle", nightStyle);

        // 设置透明颜色
        nightLayout.getBackground().setAlpha(
                MyApplication.getInstance().getNightStyleAlpha());

        // Updated before the listener call and before onItemClick's redraw, so both see the new
        // mode; rightMenuListener must already be set at this point.
        isNightStyle = nightStyle;
        // 通知监听者夜间模式变换

        rightMenuListener.setStyle();

    }

    /**
     * 打开网页
     */
    private void startWebLinkActivity(String title, String link) {
        // WebLink receives the title and link as extras; the title may be null.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.putExtra("title", title);
        i.putExtra("link", link);
        i.setClass(getActivity(), WebLink.class);
        startActivity(i);
    }

    /**
     * 
     * 打开设置
     */
    private void startSettingActivity() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(getActivity(), Setting.class);
        startActivity(i);
    }

    /**
     * 打开搜索页
     */
    private void startSearchActivity() {
        Intent i = new Intent(getActivity(), Search.class);
        startActivity(i);
    }

    /**
     * 打开登录页面
     */
    private void startLoginActivity() {
        Intent i = new Intent(getActivity(), Login.class);
        startActivityForResult(i, LOGIN);
    }

    /**
     * 打开个人中心页面
     */
    private void startUserCenterActivity() {
        Intent i = new Intent(getActivity(), UserCenter.class);
        startActivityForResult(i, USER_CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loginLayout:
            // Logged-out users go to login and logged-in users to the user centre; both return
            // through onActivityResult.
            if (!MyApplication.getInstance().isLogin()) {
                startLoginActivity();
            } else {
                startUserCenterActivity();
            }
            break;

        default:
            break;
        }

    }

}
