/*
 * Static red-dot store kept in its own preference file. Two sets drive it: dots holds the names
 * that show a dot, and seen holds the names the user cleared. saveRedDots adds server names that
 * are not in seen, and removeRedDot moves a name from dots to seen. Menus use times instead:
 * saveBadges stores each menu's update time and adds a dot when that time is newer than the seen
 * time clearBadge recorded. The writing methods are synchronized, so their read-modify-write of
 * the sets does not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaza.epaper.object.Menu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 红点（角标）状态，保存在Preference中：服务器给出的有新内容的项目名称、栏目的更新时间；
 * 用户看过（去掉红点）后，同一内容不再显示红点
 */
public class RedDotManager {

	private static final String PREF_NAME = "red_dot";
	private static final String DOTS = "dots";
	private static final String SEEN = "seen";
	private static final String USER_MENUS = "user_menus";
	private static final String SUBSCRIPTION_MENUS = "subscription_menus";
	private static final String MESSAGE = "myMessage";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static Set<String> getSet(Context context, String key) {
		// Copies the stored set, because a set returned by getStringSet must not be changed in
		// place.
		return new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
	}

	/**
	 * 保存服务器给出的红点列表：没有看过的显示红点；不再在列表中的，以后再出现时重新显示
	 */
	public static synchronized void saveRedDots(Context context, List<?> names) {
		Set<String> current = new HashSet<String>();
		for (Object name : names) {
			current.add(String.valueOf(name));
		}
		Set<String> dots = getSet(context, DOTS);
		Set<String> seen = getSet(context, SEEN);
		// Example: seen is {A,B} and the server now lists {A,C}. seen becomes {A}, so C gets a dot
		// and A does not.
		seen.retainAll(current);
		for (String name : current) {
			if (!seen.contains(name)) {
				// Dots are only added here, never removed, even for names the server no longer
				// lists.
				dots.add(name);
			}
		}
		// commit writes synchronously, so a read right after sees the new sets.
		prefs(context).edit().putStringSet(DOTS, dots).putStringSet(SEEN, seen).commit();
	}

	public static boolean hasRedDot(Context context, String name) {
		return getSet(context, DOTS).contains(name);
	}

	/**
	 * 去掉红点（已看过）
	 */
	public static synchronized void removeRedDot(Context context, String name) {
		Set<String> dots = getSet(context, DOTS);
		Set<String> seen = getSet(context, SEEN);
		dots.remove(name);
		seen.add(name);
		prefs(context).edit().putStringSet(DOTS, dots).putStringSet(SEEN, seen).commit();
	}

	/**
	 * 有新消息：显示“我的消息”的红点
	 */
	public static synchronized void showMessageRedDot(Context context) {
		Set<String> dots = getSet(context, DOTS);
		Set<String> seen = getSet(context, SEEN);
		dots.add(MESSAGE);
		// Removing the name from seen keeps a later saveRedDots from treating the message as
		// already seen.
		seen.remove(MESSAGE);
		prefs(context).edit().putStringSet(DOTS, dots).putStringSet(SEEN, seen).commit();
	}

	/**
	 * 还有红点时，设置按钮的角标做动画
	 */
	public static boolean shouldAnimateBadge(Context context) {
		return !getSet(context, DOTS).isEmpty();
	}

	/**
	 * 栏目的角标：栏目的更新时间晚于用户上次看过时显示。subscriptionMenus是订阅（识库）标签下的栏目，
	 * userMenus是“我的”标签下的栏目
	 */
	public static synchronized void saveBadges(Context context, List<Menu> subscriptionMenus, List<Menu> userMenus) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// The group sets and the per-name update_ times written by saveMenus go into the same
		// editor and are committed together.
		editor.putStringSet(SUBSCRIPTION_MENUS, saveMenus(context, editor, subscriptionMenus));
		editor.putStringSet(USER_MENUS, saveMenus(context, editor, userMenus));
		editor.commit();
		// Read after the commit, so updateDot compares against the new update times.
		Set<String> dots = getSet(context, DOTS);
		// Reads the group sets back from storage; they now match the ones just saved.
		for (String name : getSet(context, SUBSCRIPTION_MENUS)) {
			updateDot(context, dots, name);
		}
		for (String name : getSet(context, USER_MENUS)) {
			updateDot(context, dots, name);
		}
		// Only adds dots, so a menu whose time is no longer newer keeps its dot until clearBadge
		// runs.
		prefs(context).edit().putStringSet(DOTS, dots).commit();
	}

	private static Set<String> saveMenus(Context context, SharedPreferences.Editor editor, List<Menu> menus) {
		Set<String> names = new HashSet<String>();
		if (menus != null) {
			for (Menu menu : menus) {
				// Menus without a name are skipped, since there is nothing to key them by.
				if (menu.getName() != null) {
					names.add(menu.getName());
					editor.putLong("update_" + menu.getName(), menu.getUpdateTime());
				}
			}
		}
		return names;
	}

	private static void updateDot(Context context, Set<String> dots, String name) {
		SharedPreferences sp = prefs(context);
		// Example: update 200 and seen 100 gives a dot. After clearBadge, seen is 200, and no dot
		// appears until the update time grows. Missing keys count as 0.
		if (sp.getLong("update_" + name, 0) > sp.getLong("seen_" + name, 0)) {
			dots.add(name);
		}
	}

	/**
	 * 去掉栏目的角标，记下看过时栏目的更新时间
	 */
	public static synchronized void clearBadge(Context context, String name) {
		// Records the current update time as seen, then removes the dot, which also adds the name
		// to seen.
		prefs(context).edit().putLong("seen_" + name, prefs(context).getLong("update_" + name, 0)).commit();
		removeRedDot(context, name);
	}

	public static boolean hasUserBadge(Context context) {
		return hasAny(context, USER_MENUS);
	}

	public static boolean hasSubscriptionBadge(Context context) {
		return hasAny(context, SUBSCRIPTION_MENUS);
	}

	private static boolean hasAny(Context context, String group) {
		Set<String> names = getSet(context, group);
		// Intersects the group's names with the dots. For example, group {A,B} and dots {B,X}
		// leave {B}, so the result is true.
		names.retainAll(getSet(context, DOTS));
		return !names.isEmpty();
	}
}
