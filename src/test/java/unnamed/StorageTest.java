/*
 * Checks the app's storage: AppCache writing objects to files, the expiry of a cached Collections,
 * UserSession's login check on PrefsManager values, its queue of pending collection changes, and a
 * CryptoUtil round trip. The stores are singletons, so state carries across calls within a test,
 * and each test writes what it later reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.qualaza.epaper.object.Collections;

/** The file cache, the login expiry and the local collection state that syncing rests on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void cachedObjectComesBackUntilRemoved() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("a");
		// put and remove take the bare key, while exists and get take the full path under
		// CACHE_PATH. The final get uses the bare key and expects null.
		assertTrue(AppCache.getInstance().put(list, "test_list"));
		assertTrue(AppCache.getInstance().exists(AppConfig.CACHE_PATH + "test_list"));
		assertEquals(list, AppCache.getInstance().get(AppConfig.CACHE_PATH + "test_list"));
		assertTrue(AppCache.getInstance().remove("test_list"));
		assertNull(AppCache.getInstance().get("test_list"));
	}

	@Test
	public void cachedListKeepsItsFetchTimeAndExpires() {
		String key = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode());
		Collections collections = new Collections();
		collections.refreshTimestamp();
		AppCache.getInstance().put(collections, key);
		assertFalse(((Collections) AppCache.getInstance().get(key)).isExpired());
		// Moving the cache time back eleven minutes makes the stored copy expired, while a fresh
		// stamp does not.
		collections.setCacheTime(System.currentTimeMillis() - 11 * 60 * 1000);
		AppCache.getInstance().put(collections, key);
		assertTrue(((Collections) AppCache.getInstance().get(key)).isExpired());
	}

	@Test
	public void loginExpiresWithTheServerTime() {
		Context context = RuntimeEnvironment.getApplication();
		PrefsManager prefs = PrefsManager.getInstance(context);
		prefs.putString("sid", "s1");
		// Logged in needs a sid and an expiry in the future, here one minute ahead.
		prefs.putLong("expires", System.currentTimeMillis() + 60000);
		assertTrue(UserSession.getInstance(context).isLoggedIn());
		// the server clock runs two minutes ahead: the login has expired
		prefs.put("key_time_diff", 120000L);
		assertFalse(UserSession.getInstance(context).isLoggedIn());
	}

	@Test
	public void collectionStaysPendingUntilTheServerConfirms() {
		UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
		// Adding marks article 7 of category 3 as collected at once and queues an ADD until
		// confirmAdded clears it.
		session.addCollection("7", "3");
		assertTrue(session.isCollected("7"));
		HashMap<String, String> pending = session.getPendingCollections().get(0);
		assertEquals("ADD", pending.get("operation"));
		assertEquals("3", pending.get("catid"));
		session.confirmAdded("7");
		assertTrue(session.getPendingCollections().isEmpty());

		session.removeCollection("7");
		assertFalse(session.isCollected("7"));
		assertEquals("DEL", session.getPendingCollections().get(0).get("operation"));
		// Rolling back a pending delete restores the collected state and drops the queued DEL.
		session.rollbackCollection("7");
		assertTrue(session.isCollected("7"));
		assertTrue(session.getPendingCollections().isEmpty());

		session.removeCollection("7");
		session.confirmRemoved("7");
		assertFalse(session.isCollected("7"));
		assertTrue(session.getPendingCollections().isEmpty());
	}

	@Test
	public void encryptedTextDecryptsBack() {
		Context context = RuntimeEnvironment.getApplication();
		String secret = CryptoUtil.encrypt("{\"sid\":\"s1\",\"ts\":1}", context);
		// The ciphertext must not reveal the plaintext's keys.
		assertFalse(secret.contains("sid"));
		assertEquals("{\"sid\":\"s1\",\"ts\":1}", CryptoUtil.decrypt(secret, context));
		// Input that does not decrypt gives null instead of throwing.
		assertNull(CryptoUtil.decrypt("not encrypted", context));
	}
}
