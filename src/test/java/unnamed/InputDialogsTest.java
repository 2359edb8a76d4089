/*
 * Exercises PasswordDialog and GestureLockView without a screen, by clicking keys found in the
 * view tree and by feeding synthetic touch events. keypadOf finds the first GridLayout under the
 * dialog's content, and key picks a button in it by its text. lockView builds a 300 px square
 * gesture view whose callbacks append to events. draw turns point numbers into touch positions.
 * events is shared by every gesture view in a test and is cleared each time lockView runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trade password pad hands over six digits; the gesture lock reads and checks a pattern. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Button key(ViewGroup keypad, String text) {
		for (int i = 0; i < keypad.getChildCount(); i++) {
			// Every child of the keypad is cast to Button, so a child of another kind fails with
			// ClassCastException instead of being skipped.
			Button button = (Button) keypad.getChildAt(i);
			if (text.contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no key " + text);
	}

	private static ViewGroup keypadOf(Dialog dialog) {
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		return find(root);
	}

	/**
	 * Depth-first search in child order. It returns the group itself if it is a GridLayout, else
	 * the first one found below it, or null when the subtree has none.
	 */
	private static ViewGroup find(ViewGroup group) {
		if (group instanceof android.widget.GridLayout) {
			return group;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) {
				ViewGroup found = find((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void thePasswordIsHandedOverAtTheSixthDigitAndDeleteTakesOneBack() {
		final String[] entered = new String[1];
		PasswordDialog dialog = PasswordDialog.getInstance(activity);
		dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
			@Override
			public void onPasswordEntered(Dialog d, String password) {
				entered[0] = password;
			}
		});
		dialog.show(false, "支付100元");
		ViewGroup keypad = keypadOf(dialog);
		// Five digits, then delete removes the 5 and 9 brings the count back to five, so nothing
		// is handed over yet. The sixth key, 0, completes 123490.
		for (String digit : new String[]{"1", "2", "3", "4", "5"}) {
			key(keypad, digit).performClick();
		}
		key(keypad, "删除").performClick();
		key(keypad, "9").performClick();
		assertNull(entered[0]);
		key(keypad, "0").performClick();
		assertEquals("123490", entered[0]);
	}

	private final List<String> events = new ArrayList<String>();

	private GestureLockView lockView(boolean verify, String password) {
		events.clear();
		GestureLockView view = new GestureLockView(activity, verify, password, new GestureLockCallbacks.Callback() {
			@Override
			public void onGestureInput(String code) {
				events.add("input " + code);
			}

			@Override
			public void onVerifySuccess() {
				events.add("success");
			}

			@Override
			public void onVerifyFailure() {
				events.add("failure");
			}
		});
		// An exact 300 × 300 measure and layout fix the size that draw's 100 px cells assume.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		return view;
	}

	private static void draw(GestureLockView view, int... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Points 1 to 9 run row by row over a 3 × 3 grid of 100 px cells, each at its cell's
			// centre. Example: point 5 gives x = (4 % 3 + 0.5) × 100 = 150 and y = (4 / 3 + 0.5) ×
			// 100 = 150.
			float x = ((points[i] - 1) % 3 + 0.5f) * 100;
			float y = ((points[i] - 1) / 3 + 0.5f) * 100;
			// The first point is a DOWN and the rest are MOVEs, each 1 ms later, all sharing one
			// down time.
			view.onTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP, 99 ms after the start, ends the gesture, and only then are the callbacks
		// expected.
		view.onTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void theGestureIsReadAsItsPointsAndCheckedWhenVerifying() {
		GestureLockView edit = lockView(false, "");
		draw(edit, 1, 2, 3, 5);
		assertEquals("[input 1235]", events.toString());

		GestureLockView verify = lockView(true, "1235");
		draw(verify, 1, 2, 3, 5);
		assertEquals("[input 1235, success]", events.toString());
		// Called with 0 before a second gesture is drawn on the same verifying view.
		verify.clearAfter(0);
		events.clear();
		draw(verify, 1, 4, 7);
		assertEquals("[input 147, failure]", events.toString());
	}
}
