/*
 * Asks a remote endpoint whether a newer build of the app exists and, if so, offers it to the
 * user. checkVersion sends an asynchronous GET only when the device is connected and more than the
 * configured interval has passed since the last stored check time. A non-empty reply goes to
 * showVersionInfo, which stores the new check time, parses the reply and compares its versionCode
 * with the installed one. A newer build whose download host matches the base URL's host gets a
 * dialog, whose download button hands the URL to downloadAPK.
 */
package com.qualaza.epaper.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualaza.epaper.R;

import java.util.Map;

import org.twentyfirstsq.sdk.network.WebUtil;
import unnamed.HttpClient;

/**
 * app版本检查
 */
public class AppUpdate
{
    /**
     * 检查应用是否有新版本
     * 
     * @param context
     */
    public static void checkVersion(final Context context)
    {
        long lastCheckVersionTime = MyApplication.getInstance().getPreferenceUtil()
                .getPreferenceLong(context.getString(R.string.check_version_time));
        
        long nowTime = System.currentTimeMillis();
        
        // The comparison is strict, so a check exactly one interval after the last one is skipped.
        if (nowTime - lastCheckVersionTime > Constant.APP_UPDATE_INTEVAL
                && WebUtil.isConnected(context))
        {
            // No request parameters are sent; the result arrives later in the handler, so this
            // method returns before any dialog can appear.
            HttpClient.get(Constant.CHECK_VERSION_URL, null, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(String response)
                {
                    if (response != null && response.length() > 0)
                    {
                        showVersionInfo(response, context);
                    }
                }
            });
        }
    }
    
    /***
     * 读取版本信息
     * 
     * @param response
     * @param context
     */
    public static void showVersionInfo(String response, Context context)
    {
        Map<String, String> versionInfo = JsonUtil.getVersionInfo(response);
        
        long nowTime = System.currentTimeMillis();
        // The time is saved before versionInfo is checked for null, so even a reply that cannot be
        // parsed postpones the next check by a full interval.
        MyApplication.getInstance()
                .getPreferenceUtil()
                .savePreferenceLong(context.getString(R.string.check_version_time),
                        nowTime);
        
        if (versionInfo != null)
        {
            try
            {
                int oldVersionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // value, and only NameNotFoundException is caught below.
                int newVersionCode = Integer.parseInt(versionInfo.get("versionCode"));
                // For example, installed 12 and remote 13 shows the dialog, while remote 12 shows
                // nothing.
                if (newVersionCode > oldVersionCode)
                {
                    String description = versionInfo.get("description");
                    // A description of "Faster|Smaller" is shown as two lines.
                    description = description.replace("|", "\n");
                    String downloadUrl = versionInfo.get("downloadUrl");
                    // only a package on the app's own host is offered
                    if (Uri.parse(Constant.BASE_URL).getHost().equals(Uri.parse(downloadUrl).getHost()))
                    {
                        showNewVersionInfo(description, downloadUrl, context);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 弹出新版本信息
     * 
     * @param versionDescription 新版本描述
     * @param downloadUrl 下载地址
     * @param context
     */
    public static void showNewVersionInfo(String versionDescription,
            final String downloadUrl, final Context context)
    {
        
        new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(versionDescription)
                .setPositiveButton("下载", new DialogInterface.OnClickListener()
                {
                    
                    public void onClick(DialogInterface dialog, int which)
                    {
                        downloadAPK(downloadUrl, context);
                        
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    
                    // The dialog closes on either button, so the user is asked again only after
                    // the next interval.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                }).show();
    }
    
    /**
     * 下载新版本的apk
     * 
     * @param url
     * @param context
     */
    public static void downloadAPK(String url, Context context)
    {
        // The app downloads nothing itself; whichever app handles this URL fetches the package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
    
}
