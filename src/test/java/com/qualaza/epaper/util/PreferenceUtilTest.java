/*
 * Checks that PreferenceUtil stores values in the context's shared preferences, not per instance:
 * a value saved by one instance is read back by a new one on the same context. It also pins the
 * app's name string resource.
 */
package com.qualaza.epaper.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.qualaza.epaper.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void valueSavedThroughOneInstanceIsReadThroughAnother() {
		Context context = RuntimeEnvironment.getApplication();
		new PreferenceUtil(context).savePreferenceStr("fontSize", "large");
		assertEquals("large", new PreferenceUtil(context).getPreferenceStr("fontSize"));
		assertEquals("电子报", context.getString(R.string.app_name));
	}
}
