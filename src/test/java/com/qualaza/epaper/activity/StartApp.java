/*
 * Launches the app the way the system would, under Robolectric with native graphics so a real
 * screenshot can be drawn, and provides the waiting and lookup helpers that the other activity
 * tests share. The app loads data on background threads and posts the results to the main thread,
 * so each wait pairs main-looper idling with short sleeps, and the loop bounds set the time
 * limits. launch builds an activity from an intent and awaitStartedActivity collects the next
 * activity the app asked for. findText, visibleTexts and showing inspect the resulting views and
 * fragments, and stubRequests reads the log of requests the test backend received.
 */
package com.qualaza.epaper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.NavTabIndicator;
import com.qualaza.epaper.widget.NavTabView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run: its name is no test's name): launches the
 * manifest's launcher activity against the backend stand-in, walks to the screen it hands over to,
 * prints each screen's class and visible texts and saves a screenshot of the main screen
 * (-Dstart.screenshot, default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		// The launcher intent comes from the package manager, so the manifest decides which
		// activity opens first.
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(launcher);
		print(splash);
		// The splash hands over by starting an activity, which Robolectric records instead of
		// running, so the recorded intent is launched by hand.
		Intent next = awaitStartedActivity(app);
		if (next == null) {
			System.out.println("no next screen: " + next);
			return;
		}
		Activity main = launch(next);
		// With null as the text this waits the fixed 3 s, giving loaded content time to appear
		// before the texts are printed.
		awaitTexts(main, null);
		print(main);
		// The system property overrides the output path; a relative path resolves against the
		// working directory.
		File file = new File(System.getProperty("start.screenshot", "target/main-screen.png"));
		// A decor view of zero size gives no file, so the path is printed only when one was
		// written.
		if (screenshot(main, file)) {
			System.out.println("screenshot: " + file.getAbsolutePath());
		}
	}

	/** The next activity the app started, once the background threads and the main looper got there. */
	static Intent awaitStartedActivity(Application app) throws InterruptedException {
		Intent next = null;
		// 1200 rounds of 25 ms allow about 30 s; the result is null if nothing was started in that
		// time.
		for (int i = 0; i < 1200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// seen by only one caller.
			next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(25);
			}
		}
		return next;
	}

	/**
	 * Taps the main screen's bottom tab until its fragment shows (at most 30 s): the main screen's menu load,
	 * when it ends after the tap, puts the home tab back.
	 */
	static void openTab(Activity main, int index, Class<?> fragment) throws InterruptedException {
		// the menus the main screen loads replace every tab's fragment: tap once they are in
		awaitMenus(main);
		// 300 rounds of 100 ms make the 30 s limit; taps are repeated every 20 rounds, i.e. every
		// 2 s, until the fragment is visible.
		for (int i = 0; i < 300 && !showing(main, fragment); i++) {
			if (i % 20 == 0) {
				// a menu reload shows the home tab again but leaves the tapped tab checked, and a checked tab ignores taps
				List<NavTabView> tabs = ((NavTabIndicator) main.findViewById(R.id.NavTabIndicator)).getNavTabViews();
				// Tapping a different tab first unchecks the target; for index 0 the other tab is
				// tab 1, for every other index it is tab 0.
				tabs.get(index == 0 ? 1 : 0).performClick();
				tabs.get(index).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * Waits (at most 10 s) for the menus the main screen loads (its home tab shows them); a test that starts it waits for them, else their late
	 * answer replaces the fragments of a screen whose test has ended.
	 */
	public static void awaitMenus(Activity main) throws InterruptedException {
		// 100 rounds of 100 ms; after 10 s it returns quietly even if the home fragment never
		// became visible.
		for (int i = 0; i < 100 && !showing(main, com.qualaza.epaper.fragment.FragmentHome.class); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// and the fragment changes that their answer posted
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first TextView under view whose text starts with text, or null. */
	static View findText(View view, String text) {
		// Matching is by prefix, so a label with text added after it is still found; the first
		// match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only the activity's top-level support fragments are checked, not their child fragments, and
	 * the activity must be a FragmentActivity for the cast.
	 */
	private static boolean showing(Activity main, Class<?> fragment) {
		for (Fragment shown : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(shown) && shown.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** The screen's visible texts once one of them is the text (at most 30 s), or after 3 s of loading. */
	static List<String> awaitTexts(Activity activity, String text) throws InterruptedException {
		List<String> texts = visibleTexts(activity.getWindow().getDecorView());
		// With null text the loop runs 120 rounds of 25 ms, 3 s; with a text it runs up to 1200
		// rounds, 30 s, and stops once a text equals it exactly, not just by prefix.
		for (int i = 0; i < (text == null ? 120 : 1200) && (text == null || !texts.contains(text)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			texts = visibleTexts(activity.getWindow().getDecorView());
		}
		// The last texts collected are returned even when the awaited text never appeared, so
		// callers assert on the list themselves.
		return texts;
	}

	static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not visible hides its whole subtree, so nothing below it is collected;
		// empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The requests the backend stand-in got, one a line. */
	static String stubRequests() throws Exception {
		InputStream in = new URL("http://localhost/__stub/requests").openStream();
		try {
			// Delimiting on \A, the start of input, makes the whole response one token; an empty
			// body gives an empty string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly, since the class is loaded by that name
		// and must be an Activity subclass.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the intent to buildActivity makes it the activity's getIntent(), so its extras
		// reach the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(Activity activity) {
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("texts: " + visibleTexts(activity.getWindow().getDecorView()));
	}

	private static boolean screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view has no size and there is nothing to draw.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return false;
		}
		// The bitmap matches the laid-out view size, and draw renders the whole view hierarchy
		// into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// getAbsoluteFile comes first so that a bare relative file name still has a parent
		// directory to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The result is compress's success flag; PNG is lossless, so the quality value does
			// not matter, and the stream is closed either way.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
