package com.qualaza.epaper.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

import com.qualaza.epaper.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MyApplication compiles
public class PreferenceUtilTest {

	@Test
	public void valueSavedThroughOneInstanceIsReadThroughAnother() {
		Context context = RuntimeEnvironment.getApplication();
		new PreferenceUtil(context).savePreferenceStr("fontSize", "large");
		assertEquals("large", new PreferenceUtil(context).getPreferenceStr("fontSize"));
		assertEquals("电子报", context.getString(R.string.app_name));
	}
}
