/*
 * Robolectric shadow that makes TbsDownloader.needDownload always answer false, so no code under
 * test starts a web engine download on the host. It applies only where a test's configuration
 * registers this shadow.
 */
package server;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the host (Robolectric), for the download of the X5 web engine: no engine can be fetched here,
 * so none is asked for. The real call commits preferences on its own thread while holding a lock the main
 * thread then waits for, which deadlocks under Robolectric's paused main looper.
 */
@Implements(TbsDownloader.class)
public class ShadowTbsDownloader {

	@Implementation
	protected static boolean needDownload(Context context, boolean isOversea) {
		return false;
	}
}
