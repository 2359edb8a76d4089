package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PrefsManager;

/** The settings screen stores the night mode and tells the "me" tab about a new skin. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void nightModeIsStoredAndSentAndASkinChangeIsReturned() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		View root = setting.findViewById(android.R.id.content);
		ViewGroup nightRow = (ViewGroup) find(root, "夜间模式").getParent();
		((Switch) nightRow.getChildAt(1)).setChecked(true);
		assertTrue(PrefsManager.getInstance(setting).getBoolean("nightStyle"));
		List<Intent> broadcasts = Shadows.shadowOf(setting.getApplication()).getBroadcastIntents();
		Intent sent = broadcasts.get(broadcasts.size() - 1);
		assertEquals(BaseFragmentActivity.STYLE_CHANGE_ACTION, sent.getAction());
		assertTrue(sent.getBooleanExtra("nightstyle", false));

		find(root, "换肤").performClick();
		ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Setting.RESULT_SKIN_CHANGED, Shadows.shadowOf(setting).getResultCode());
		Intent result = Shadows.shadowOf(setting).getResultIntent();
		assertEquals(BaseFragmentActivity.SKIN_CHANGE_ACTION, result.getAction());
		assertEquals(1, result.getIntExtra("skin_position", 0));
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
