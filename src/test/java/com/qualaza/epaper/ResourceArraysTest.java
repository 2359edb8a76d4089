/*
 * Checks that the resource arrays the app indexes in parallel really line up. Smiley names and
 * image ids must have the same length, and every entry must resolve to a resource. Each smiley
 * must also map, by the comment-page renaming rule, to a non-empty GIF in the assets. The tab icon
 * arrays, for day, night and every hover colour, must match the tab titles one for one, and the
 * category icon arrays must match the category names. A shared helper checks both the length and
 * that no entry is 0.
 */
package com.qualaza.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * The arrays the code reads by index: names and images must line up, and each smiley's image
 * must lead to the GIF in the assets that the comment pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceArraysTest {

	@Test
	public void eachSmileyHasItsImageAndTheGifTheCommentsShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		// The same smilies_ids array is read twice: as strings it gives the file paths that the
		// GIF names are derived from, and as a TypedArray it gives the resource ids.
		String[] names = res.getStringArray(R.array.smilies_names);
		String[] srcs = res.getStringArray(R.array.smilies_ids);
		TypedArray ids = res.obtainTypedArray(R.array.smilies_ids);
		assertEquals(names.length, srcs.length);
		assertEquals(names.length, ids.length());
		for (int i = 0; i < srcs.length; i++) {
			// getResourceId returns the given default 0 when an entry is not a resource reference,
			// so 0 here means a broken entry. The smiley's name is used as the failure message.
			assertNotEquals(names[i], 0, ids.getResourceId(i, 0));
			// The rule of replaceCommentsmilies: the file name after the last "/", "png" made "gif".
			String gif = srcs[i].substring(srcs[i].lastIndexOf("/") + 1).replace("png", "gif");
			assertTrue(srcs[i], gif.endsWith(".gif"));
			// AssetManager.open throws when the asset is missing, and the read below also rejects
			// an empty file.
			InputStream in = app.getAssets().open(gif);
			assertTrue(gif, in.read() != -1);
			in.close();
		}
		// TypedArrays are recycled once read.
		ids.recycle();
	}

	@Test
	public void tabAndColumnIconsLineUpWithTheirTitles() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int titles = res.getStringArray(R.array.nav_tab_title).length;
		// All eight icon sets are checked against the single title count, so adding a tab means
		// adding an entry to every one of them.
		int[] tabIcons = {R.array.nav_tab_drawable_day, R.array.nav_tab_drawable_night,
				R.array.nav_tab_drawable_day_hover_blue, R.array.nav_tab_drawable_day_hover_red,
				R.array.nav_tab_drawable_day_hover_green, R.array.nav_tab_drawable_night_hover_blue,
				R.array.nav_tab_drawable_night_hover_red, R.array.nav_tab_drawable_night_hover_green};
		for (int array : tabIcons) {
			assertAllResources(res, array, titles);
		}
		int columns = res.getStringArray(R.array.category_names).length;
		assertAllResources(res, R.array.category_ids, columns);
		assertAllResources(res, R.array.category_press_ids, columns);
	}

	/**
	 * The array's entry name goes into each failure message, so a failure shows which array and
	 * index broke, for example "category_ids[3]".
	 */
	private static void assertAllResources(Resources res, int array, int length) {
		TypedArray icons = res.obtainTypedArray(array);
		assertEquals(res.getResourceEntryName(array), length, icons.length());
		for (int i = 0; i < length; i++) {
			assertNotEquals(res.getResourceEntryName(array) + "[" + i + "]", 0, icons.getResourceId(i, 0));
		}
		icons.recycle();
	}
}
