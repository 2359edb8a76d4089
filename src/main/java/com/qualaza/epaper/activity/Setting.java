/*
 * Builds a settings list in code and saves each choice to app, PrefsManager or SkinManager as soon
 * as it is made. addRow makes one padded row and returns its label. The font size and skin rows
 * reuse that label to show the current value, and showValues rewrites it after every dialog
 * choice. Night mode and skin changes are broadcast so screens that are already open can restyle.
 * The skin choice is also set as this screen's result. Clearing the cache keeps article days that
 * are still recorded as downloaded.
 */
package com.qualaza.epaper.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.util.FileIOUtil;
import com.zhy.changeskin.SkinManager;

import java.io.File;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import unnamed.NewspaperStore;
import unnamed.PrefsManager;

/**
 * 设置: night mode, font size, skin, push and Wi-Fi auto-download switches, and clearing the
 * cache. A skin change returns result code 9 with the skin change action and "skin_position".
 */
public class Setting extends BaseActivity {

    /**
     * Set only once a skin is picked, so leaving without a pick returns the default result.
     */
    public static final int RESULT_SKIN_CHANGED = 9;

    private MyApplication app;
    private LinearLayout items;
    private TextView fontSizeValue;
    private TextView skinValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        ScrollView scrollView = new ScrollView(this);
        items = new LinearLayout(this);
        items.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(items);
        setContentView(scrollView);

        // The title row also acts as the back button.
        TextView title = addRow("设置", null);
        title.setTextSize(20);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The switch starts from the stored night mode. Its listener saves and broadcasts every
        // later toggle.
        addSwitch("夜间模式", isNightStyle(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                setNightStyle(checked);
            }
        });
        // showValues later replaces this label's text with the label plus the current size.
        fontSizeValue = addRow("字体大小", null);
        fontSizeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFontSize();
            }
        });
        skinValue = addRow("换肤", null);
        skinValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSkin();
            }
        });
        addSwitch("接收推送", app.isAutoPush(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                app.setAutoPush(checked);
            }
        });
        addSwitch("WiFi下自动下载报纸", app.isAutoDownload(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                app.setAutoDownload(checked);
            }
        });
        addRow("清除缓存", null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        // Must run after fontSizeValue and skinValue are assigned, since it writes into both.
        showValues();
    }

    private TextView addRow(String text, View end) {
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(16);
        // Zero width with weight 1 lets the label fill the row, which pushes any end view, such as
        // a switch, to the right edge.
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (end != null) {
            row.addView(end);
        }
        items.addView(row);
        return label;
    }

    private void addSwitch(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch view = new Switch(this);
        // setChecked runs before the listener is attached, so building the row does not trigger a
        // save.
        view.setChecked(checked);
        view.setOnCheckedChangeListener(listener);
        addRow(text, view);
    }

    private void showValues() {
        int fontIndex = app.getFontSizeIndex();
        // A negative index means the stored size matches none of the choices, and the value then
        // shows blank.
        fontSizeValue.setText("字体大小  " + (fontIndex >= 0 ? AppConfig.fontSizeLabels[fontIndex] : ""));
        // skinIndex never returns a value outside skinColors, so an unknown skin shows the first
        // name.
        skinValue.setText("换肤  " + AppConfig.skinNames[skinIndex()]);
    }

    /**
     * Returns the position of the current skin name in AppConfig.skinColors, or 0 when none
     * matches. Position 0 is also the entry that chooseSkin handles by removing any skin.
     */
    private int skinIndex() {
        String skin = getSkinColorName(this);
        for (int i = 0; i < AppConfig.skinColors.length; i++) {
            if (AppConfig.skinColors[i].equals(skin)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Saves the mode and tells the open screens, as the night switch of the "me" tab does.
     */
    private void setNightStyle(boolean nightStyle) {
        PrefsManager.getInstance(this).putBoolean("nightStyle", nightStyle);
        Intent intent = new Intent(BaseFragmentActivity.STYLE_CHANGE_ACTION);
        intent.putExtra("nightstyle", nightStyle);
        sendBroadcast(intent);
    }

    private void chooseFontSize() {
        // Preselects the current size. The chosen position indexes FONT_SIZES, so fontSizeLabels
        // and FONT_SIZES must keep the same length and order.
        DialogUtil.showListDialog(this, 0, null, true, true, AppConfig.fontSizeLabels,
                new DialogListeners.OnDialogClick() {
                    @Override
                    public void onItemClick(DialogListeners.Holder holder, Context context,
                                            DialogListeners listeners, Dialog dialog, int position) {
                        app.setFontSize(AppConfig.FONT_SIZES[position]);
                        showValues();
                        dialog.dismiss();
                    }
                }, app.getFontSizeIndex());
    }

    /**
     * Changes the skin as the skin list of the "me" tab does, and lets the caller know.
     */
    private void chooseSkin() {
        DialogUtil.showListDialog(this, 0, null, true, true, AppConfig.skinNames,
                new DialogListeners.OnDialogClick() {
                    @Override
                    public void onItemClick(DialogListeners.Holder holder, Context context,
                                            DialogListeners listeners, Dialog dialog, int position) {
                        // Position 0 removes the skin instead of loading one. Its colour name is
                        // still saved and broadcast, so skinIndex maps it back to 0.
                        if (position == 0) {
                            SkinManager.getInstance().removeAnySkin();
                        } else {
                            SkinManager.getInstance().changeSkin(AppConfig.skinColors[position]);
                        }
                        PrefsManager.getInstance(Setting.this).putString("skin_color", AppConfig.skinColors[position]);
                        Intent broadcast = new Intent(BaseFragmentActivity.SKIN_CHANGE_ACTION);
                        broadcast.putExtra("skin_color", AppConfig.skinColors[position]);
                        sendBroadcast(broadcast);
                        // The result is a separate intent from the broadcast, and it carries the
                        // position rather than the colour name.
                        Intent result = new Intent(BaseFragmentActivity.SKIN_CHANGE_ACTION);
                        result.putExtra("skin_position", position);
                        setResult(RESULT_SKIN_CHANGED, result);
                        showValues();
                        dialog.dismiss();
                    }
                }, skinIndex());
    }

    /**
     * Deletes the cached articles and pictures; the user's own data and the downloaded issues stay.
     */
    private void clearCache() {
        // Cached articles are read as year folders that hold day folders. The download key is the
        // year folder's name, a dash, and the day folder's name.
        File[] years = new File(AppConfig.ARTICLE_CACHE_DIR).listFiles();
        for (int i = 0; years != null && i < years.length; i++) {
            File[] days = years[i].listFiles();
            for (int j = 0; days != null && j < days.length; j++) {
                // Days still recorded as downloaded are skipped, so only plain cache days are
                // deleted.
                if (!NewspaperStore.getInstance(this).isDownloaded(years[i].getName() + "-" + days[j].getName())) {
                    FileIOUtil.deleteFile(days[j]);
                }
            }
        }
        // Cached images are cleared completely, whether or not their issue was downloaded.
        AppCache.getInstance().deleteCache(new File(AppConfig.IMAGE_CACHE_PATH));
        showToast("缓存已清除");
    }
}
