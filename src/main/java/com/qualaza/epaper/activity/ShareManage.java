/*
 * Shows the Sina Weibo and Tencent Weibo share accounts in a list, each with its authorization
 * state, and lets the user authorize or revoke each one. Tapping a row checks the matching
 * ShareSDK platform: an authorized one gets a confirmation dialog that removes the account, and an
 * unauthorized one gets a listener and starts authorization. A successful authorization goes
 * through mHandler to refresh the list. The adapter reads the same position-indexed arrays as the
 * click handler, so each row label matches the platform it acts on.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.qualaza.epaper.R;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;

import java.util.HashMap;

@SuppressLint("ResourceAsColor") public class ShareManage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Indexed by list position, in the same order as PLATFORM and RESOURCEID; the adapter's row
     * count comes from PLATFORM.length, so all three arrays must keep the same length and order.
     */
    private Platform [] platformArr = new Platform [2];
    private Platform sinaWeibo;
    private Platform tencentWeibo;
    private static final String [] PLATFORM = {"新浪微博", "腾讯微博"};
    private static final int [] RESOURCEID = {R.drawable.logo_sinaweibo, R.drawable.logo_tencentweibo};
    private Context mContext = this;
    private ImageButton backBt;
    private LinearLayout nightLayout;
    private ListView mListView;
    private MyAdapter myAdapter;
    /**
     * Created while the activity is constructed, so it is bound to the main thread; the
     * authorization callback sends a message here so the list refresh and toast run on that
     * thread.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            myAdapter.notifyDataSetChanged();
            PublicFunction.showMsg(mContext, "授权成功");
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_manage);
        nightLayout = (LinearLayout)findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleAlpha());
        backBt = (ImageButton)findViewById(R.id.backBt);
        mListView = (ListView)findViewById(R.id.listview);
        backBt.setOnClickListener(this);
        // The SDK must be initialized before getPlatform is called for either platform.
        ShareSDK.initSDK(this);
        sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        tencentWeibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
        platformArr[0] = sinaWeibo;
        platformArr[1] = tencentWeibo;
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) 
    {
        switch(v.getId())
        {
        case R.id.backBt:
                finish();
                break;
        default: break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        // isValid true means the platform already holds an authorization, so the tap offers to
        // revoke it instead of authorizing again.
        if (platformArr[position].isValid())
        {
            showCancelDialog(position);
        }
        else 
        {
            // The listener is attached before authorize() so the result reaches it; each tap on an
            // unauthorized row replaces the previous listener.
            platformArr[position].setPlatformActionListener(new PlatformActionListener() 
            {
                
                @Override
                public void onError(Platform weibo, int action, Throwable t) 
                {
                    t.printStackTrace();
                    // 1: 授权操作
                    if (action == 1)
                    {
                        PublicFunction.showMsg(mContext, "授权时发生异常");
                    }
                    
                }
                
                @Override
                public void onComplete(Platform weibo, int action, HashMap<String, Object> res) 
                {
                    if (action == 1)
                    {
                        // A zero delay just hands the work to mHandler, which refreshes the rows
                        // so the status label flips to the revoke text.
                        mHandler.sendEmptyMessageDelayed(0, 0);
                    }
                }
                
                @Override
                public void onCancel(Platform weibo, int action)
                {
                    if (action == 1)
                    {
                        PublicFunction.showMsg(mContext, "取消了授权");
                    }
                    
                }
            });
            platformArr[position].authorize();
        }
    }
    
    /**
     * The position is captured so the positive button revokes the same platform that was tapped;
     * the negative button does nothing, and the dialog closes on its own.
     */
    private void showCancelDialog(final int position)
    {
        new AlertDialog.Builder(this).setTitle("取消授权").setMessage("您确定要取消授权吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() 
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The list is refreshed after removeAccount so the row's isValid check now returns
                // false and the label shows the authorize text again.
                platformArr[position].removeAccount();
                myAdapter.notifyDataSetChanged();
                PublicFunction.showMsg(mContext, "授权已取消");
            }
            
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                
            }
        }).show();
    }
    
    class MyAdapter extends BaseAdapter 
    {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return PLATFORM.length;
        }

        @Override
        public Object getItem(int position) {
            return PLATFORM[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when no old view is passed in, and its
            // child views are cached in a ViewHolder tag so findViewById runs once per row view.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.share_manage_list_item, null);
                holder.iconImageView = (ImageView)convertView.findViewById(R.id.iconImageView);
                holder.name = (TextView)convertView.findViewById(R.id.platformName);
                holder.status = (TextView)convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.iconImageView.setImageResource(RESOURCEID[position]);
            // The status text names the action a tap will take, not the current state; it is
            // re-read from the platform on every refresh.
            holder.status.setText(platformArr[position].isValid() ? "取消授权" : "授权"); 
            holder.name.setText(PLATFORM[position]);
            return convertView;
        }
    }
    
    /**
     * Holds one row's three child views so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView name;
        ImageView iconImageView;
        TextView  status;
    }
}
