/*
 * Static helpers that wrap ContextCompat and ActivityCompat for one permission at a time, all
 * using a single request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查和申请
 */
public class PermissionUtil {

	/**
	 * Sent with every request, so onRequestPermissionsResult can match the result by this code.
	 */
	public static final int REQUEST_CODE = 100;

	/**
	 * 是否已获得权限；没有context（fragment还未加入界面时）视为没有
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Gives the same result as hasPermission, including false for a null context.
	 */
	public static boolean checkPermission(Context context, String permission) {
		return hasPermission(context, permission);
	}

	/**
	 * 是否缺少权限
	 */
	public static boolean lacksPermission(Context context, String permission) {
		return !hasPermission(context, permission);
	}

	/**
	 * 申请权限，结果回到activity的onRequestPermissionsResult
	 */
	public static void requestPermission(Activity activity, String permission) {
		// Asks for a single permission; checking first is left to the caller.
		ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
	}
}
