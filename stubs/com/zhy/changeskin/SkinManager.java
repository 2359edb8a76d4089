/*
 * Stand-in for zhy's changeskin SkinManager (com.zhy.changeskin.SkinManager). Not served; this
 * small replacement skins views by their tags. A view tagged "skin:<name>:<attr>" (several joined
 * by '|'; attr is background, textColor or src) gets the app resource <name>_<suffix> for the
 * current skin suffix, or <name> itself when there is no skin or no such resource. injectSkin
 * applies it to a view tree and remembers the tree; changeSkin and removeAnySkin keep the suffix
 * in the preferences and apply it again to every remembered tree.
 */
package com.zhy.changeskin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This stub looks skin resources up only by name in the app's own package; the library can also
 * load them from a separate skin plugin file, which this stub does not do.
 */
public class SkinManager {

    private static final String PREF_NAME = "skin_plugin_pref";
    private static final String KEY_SUFFIX = "skin_suffix";
    private static final String TAG_PREFIX = "skin:";

    private static SkinManager instance;

    private Context context;
    private String suffix = "";
    private final List<WeakReference<View>> skinnedViews = new ArrayList<WeakReference<View>>();

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        suffix = prefs().getString(KEY_SUFFIX, "");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getSuffix() {
        return suffix;
    }

    public void changeSkin(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
        if (context != null) {
            prefs().edit().putString(KEY_SUFFIX, this.suffix).apply();
        }
        notifyChanged();
    }

    public void removeAnySkin() {
        changeSkin("");
    }

    public void injectSkin(View view) {
        for (WeakReference<View> ref : skinnedViews) {
            if (ref.get() == view) {
                apply(view);
                return;
            }
        }
        skinnedViews.add(new WeakReference<View>(view));
        apply(view);
    }

    private void notifyChanged() {
        Iterator<WeakReference<View>> it = skinnedViews.iterator();
        while (it.hasNext()) {
            View view = it.next().get();
            if (view == null) {
                it.remove();
            } else {
                apply(view);
            }
        }
    }

    private void apply(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            for (String item : ((String) tag).split("\\|")) {
                String[] parts = item.split(":");
                if (parts.length == 3 && "skin".equals(parts[0])) {
                    applyAttr(view, parts[1], parts[2]);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    private void applyAttr(View view, String name, String attr) {
        Resources res = view.getResources();
        String pkg = view.getContext().getPackageName();
        String[] types = "textColor".equals(attr) ? new String[]{"color"} : new String[]{"drawable", "color", "mipmap"};
        for (String type : types) {
            int id = 0;
            if (suffix.length() > 0) {
                id = res.getIdentifier(name + "_" + suffix, type, pkg);
            }
            if (id == 0) {
                id = res.getIdentifier(name, type, pkg);
            }
            if (id == 0) {
                continue;
            }
            if ("background".equals(attr)) {
                view.setBackgroundResource(id);
            } else if ("textColor".equals(attr) && view instanceof TextView) {
                ((TextView) view).setTextColor(res.getColorStateList(id));
            } else if ("src".equals(attr) && view instanceof ImageView) {
                ((ImageView) view).setImageResource(id);
            }
            return;
        }
    }
}
