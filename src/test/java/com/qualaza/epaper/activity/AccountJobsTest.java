/*
 * Runs the account flows end to end against the stub backend: login and its validation,
 * registering, editing the profile, uploading an avatar, and binding social accounts. Because the
 * stub keeps users and sessions for the whole run, tests use unique names and values where a
 * leftover from an earlier run could make them pass. The static helpers (openLogin, logIn,
 * logInThrough, stubRequests) are also called from the other job tests. logIn resets the toast and
 * then waits for the next one, because the login answer arrives asynchronously on the main looper.
 * stubRequests reads the stub's request log so a test can check what was actually sent.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CategoryPagerAdapter;

/**
 * Log in, register and the profile, through the screens against the backend stand-in, which keeps the
 * users (stubs/server/data/account/account.txt) and their sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Login as LoginManage starts it for the app's own account. */
	static Login openLogin() {
		// The fromFragmentUser extra is set so the screen opens in the mode checked below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class);
		intent.putExtra("fromFragmentUser", true);
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	static void logIn(Login login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.userNameView)).setText(name);
		((EditText) login.findViewById(R.id.passwordView)).setText(password);
		// Clearing the last toast first makes awaitToast wait for this login's answer, not for a
		// toast left over from an earlier step.
		ShadowToast.reset();
		login.findViewById(R.id.loginBt).performClick();
		awaitToast();
	}

	/** The own-account login on the LoginManage the intent opens, its answer handed back to it: that screen. */
	static LoginManage logInThrough(Intent manageIntent, String name, String password) throws Exception {
		// The manage screen is built from the intent the calling screen started. Clicking ll_21
		// makes it start Login for a result.
		LoginManage manage = Robolectric.buildActivity(LoginManage.class, manageIntent).setup().get();
		manage.findViewById(R.id.ll_21).performClick();
		// The started-for-result intent is kept, because receiveResult below has to match it to
		// hand the answer back.
		Intent own = shadowOf(manage).getNextStartedActivityForResult().intent;
		Login login = Robolectric.buildActivity(Login.class, own).setup().get();
		logIn(login, name, password);
		// Login's result code and data are fed to the manage screen's onActivityResult. The looper
		// is then idled so anything that handler posts also runs before the screen is returned.
		shadowOf(manage).receiveResult(own, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return manage;
	}

	/** Idles the main looper until a toast shows (the HTTP answer comes back on it). */
	private static String awaitToast() throws Exception {
		// At most 400 rounds of 25 ms, about 10 s. A null at the end means no toast came.
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The requests the backend stand-in got, one a line. */
	static String stubRequests() throws Exception {
		// The stub runs on the local host's default HTTP port; its /__stub/requests path returns
		// the request log, one request per line.
		InputStream in = new URL("http://127.0.0.1/__stub/requests").openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void loginChecksTheStoredPasswordAndKeepsTheSession() throws Exception {
		MyApplication app = MyApplication.getInstance();
		Login login = openLogin();
		// Empty fields are refused on the spot, without a request, so these toasts can be read
		// right after the click. The user name is checked before the password.
		login.findViewById(R.id.loginBt).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.userNameView)).setText("reader");
		login.findViewById(R.id.loginBt).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// Sina Weibo goes through its stand-in, which signs nobody in
		login.findViewById(R.id.weiboLoginLayout).performClick();
		// The reset comes after the click because the cancellation toast only arrives later on the
		// looper; awaitToast then waits for it.
		ShadowToast.reset();
		assertEquals("您取消了登录", awaitToast());

		logIn(login, "reader", "wrong-password");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLoggedIn());
		// A failed login keeps the screen open for another try.
		assertFalse(login.isFinishing());

		logIn(login, "reader", "reader123");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isLoggedIn());
		assertEquals("reader", app.getLoginUser().getUserName());
		assertEquals("林晓", app.getUserInfo().getTrueName());
		assertTrue(app.getLoginUser().getSid().length() > 0);
		// On success the screen hands LOGIN_SUCCESS and the user name back to its caller, then
		// finishes.
		assertEquals(Login.LOGIN_SUCCESS, shadowOf(login).getResultCode());
		assertEquals("reader", shadowOf(login).getResultIntent().getStringExtra("userName"));
		assertTrue(login.isFinishing());
		String requests = stubRequests();
		// (?s) lets ".*" cross lines, while [^\n]* keeps the password check inside the single
		// loginV2 line, so a password from another request cannot make it match.
		assertTrue(requests, requests.matches("(?s).*POST \\S+/user/loginV2 \\{[^\n]*password=reader123[^\n]*\n.*"));
	}

	@Test
	public void theAssetsTabFollowsALoginMadeFromIt() throws Exception {
		// Logging out first means the column starts with its sign-in prompt showing, so hiding
		// that prompt proves the login reached the column.
		MyApplication.getInstance().logout();
		android.support.v4.app.FragmentActivity assets = FundJobsTest.column(CategoryPagerAdapter.TYPE_MY_ASSETS);
		assets.findViewById(R.id.sing_in_button).performClick();
		// The column's sign-in button starts LoginManage; the login made through it has to come
		// back and hide the prompt.
		logInThrough(shadowOf(assets).getNextStartedActivity(), "reader", "reader123");
		assertEquals(android.view.View.GONE, assets.findViewById(R.id.sing_in_layout).getVisibility());
	}

	@Test
	public void registeringMakesAnAccountThatCanLogIn() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// A name that changes with every run, because the stub keeps registered users and a fixed
		// name would already be taken on a second run.
		String name = "reg" + System.nanoTime() % 1000000000L;
		Reg reg = Robolectric.buildActivity(Reg.class).setup().get();
		// Validation runs in a fixed order, each step with its own toast: user name, then e-mail
		// format, then a password length of 6 to 20 (the 5-character "12345" fails), then the two
		// passwords must match.
		reg.findViewById(R.id.submitBt).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.userNameView)).setText(name);
		((EditText) reg.findViewById(R.id.emailView)).setText("not-an-address");
		reg.findViewById(R.id.submitBt).performClick();
		assertEquals("电子邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.emailView)).setText(name + "@mail.example");
		((EditText) reg.findViewById(R.id.passwordView)).setText("12345");
		((EditText) reg.findViewById(R.id.password1View)).setText("12345");
		reg.findViewById(R.id.submitBt).performClick();
		assertEquals("密码长度必须是6至20位", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.userNameView)).setText(name);
		((EditText) reg.findViewById(R.id.emailView)).setText(name + "@mail.example");
		((EditText) reg.findViewById(R.id.passwordView)).setText("secret1");
		((EditText) reg.findViewById(R.id.password1View)).setText("secret2");
		reg.findViewById(R.id.submitBt).performClick();
		assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.password1View)).setText("secret1");
		ShadowToast.reset();
		reg.findViewById(R.id.submitBt).performClick();
		assertEquals("注册成功", awaitToast());
		// A successful registration also logs the new account in.
		assertTrue(app.isLoggedIn());
		assertEquals(name, app.getLoginUser().getUserName());
		assertEquals(Reg.REG_SUCCESS, shadowOf(reg).getResultCode());

		// the name is taken now; logged out, the new account logs in with its password
		app.logout();
		Reg again = Robolectric.buildActivity(Reg.class).setup().get();
		((EditText) again.findViewById(R.id.userNameView)).setText(name);
		((EditText) again.findViewById(R.id.emailView)).setText("other" + name + "@mail.example");
		((EditText) again.findViewById(R.id.passwordView)).setText("secret1");
		((EditText) again.findViewById(R.id.password1View)).setText("secret1");
		ShadowToast.reset();
		again.findViewById(R.id.submitBt).performClick();
		// The same name with another e-mail is refused, and the refused attempt leaves the user
		// logged out.
		assertEquals("该用户名已被注册", awaitToast());
		assertFalse(app.isLoggedIn());

		logIn(openLogin(), name, "secret1");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, app.getLoginUser().getUserName());
	}

	@Test
	public void theProfileIsEditedStoredAndReadBackAtTheNextLogin() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// logged out, the profile sends the user to log in
		UserCenter closed = Robolectric.buildActivity(UserCenter.class).setup().get();
		// Opened while logged out, the profile finishes at once and starts Login instead.
		assertTrue(closed.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());

		// "newcomer" is an account the stub holds, with the e-mail checked just below.
		logIn(openLogin(), "newcomer", "newcomer1");
		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		assertEquals("newcomer", ((TextView) center.findViewById(R.id.userNameView)).getText().toString());
		assertEquals("newcomer@mail.example", ((TextView) center.findViewById(R.id.emailView)).getText().toString());
		center.findViewById(R.id.editInfoLayout).performClick();
		Intent edit = shadowOf(center).getNextStartedActivity();
		assertEquals(EditUserInfo.class.getName(), edit.getComponent().getClassName());

		EditUserInfo editor = Robolectric.buildActivity(EditUserInfo.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.ageView)).setText("151");
		editor.findViewById(R.id.doneBt).performClick();
		// An age of 151 is refused before anything is sent.
		assertEquals("您所填写的年龄不在正常范围内", ShadowToast.getTextOfLatestToast());
		// The varying suffix makes the read-back below prove that this run's edit was stored, not
		// one left from an earlier run.
		String trueName = "周" + System.nanoTime() % 1000;
		((EditText) editor.findViewById(R.id.trueNameView)).setText(trueName);
		((EditText) editor.findViewById(R.id.ageView)).setText("28");
		((EditText) editor.findViewById(R.id.companyView)).setText("港城物流");
		ShadowToast.reset();
		editor.findViewById(R.id.doneBt).performClick();
		assertEquals("操作成功", awaitToast());
		assertTrue(editor.isFinishing());

		// logging out from the profile clears the session; the next login reads the edit back
		UserCenter again = Robolectric.buildActivity(UserCenter.class).setup().get();
		again.findViewById(R.id.logoutBt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Logout waits for a confirmation; only the positive button clears the session and sets
		// the LOGOUT result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLoggedIn());
		assertEquals(UserCenter.LOGOUT, shadowOf(again).getResultCode());

		logIn(openLogin(), "newcomer", "newcomer1");
		// A fresh login loads the profile from the server again, so these values come from the
		// stub, not from memory.
		assertEquals(trueName, app.getUserInfo().getTrueName());
		assertEquals(28, app.getUserInfo().getAge());
		assertEquals("港城物流", app.getUserInfo().getCompany());
		EditUserInfo reread = Robolectric.buildActivity(EditUserInfo.class).setup().get();
		assertEquals(trueName, ((EditText) reread.findViewById(R.id.trueNameView)).getText().toString());
		assertTrue(stubRequests().contains("/user/detail"));
	}


	@Test
	public void anAvatarPickedInTheProfileIsUploadedAndKept() throws Exception {
		MyApplication app = MyApplication.getInstance();
		logIn(openLogin(), "reader", "reader123");
		// String.valueOf turns a missing photo URL into "null", so the comparison in the wait loop
		// below also works before any photo exists.
		String before = String.valueOf(app.getUserInfo().getPhotoUrl());
		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		center.findViewById(R.id.userPhotoView).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 of the photo dialog opens the gallery picker, checked below through
		// ACTION_GET_CONTENT.
		picker.getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked image comes back as a Bitmap in the "data" extra, which is what the screen
		// reads and uploads.
		Intent picked = new Intent().putExtra("data",
				android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, picked);
		// Waits until the upload answer changes the stored photo URL, polling for up to about 10
		// s.
		for (int i = 0; i < 400 && before.equals(String.valueOf(app.getUserInfo().getPhotoUrl())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		String photoUrl = app.getUserInfo().getPhotoUrl();
		assertTrue(photoUrl, photoUrl.contains("/user/avatar/"));
		assertTrue(stubRequests().contains("/user/uploadprofile"));

		app.logout();
		logIn(openLogin(), "reader", "reader123");
		// The new URL survives a logout and a fresh login, so it was stored on the server.
		assertEquals(photoUrl, app.getUserInfo().getPhotoUrl());
	}

	@Test
	public void socialAccountsAreBoundThroughTheStandInWhichAuthorizesNobody() throws Exception {
		ShareManage share = Robolectric.buildActivity(ShareManage.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) share.findViewById(R.id.listview);
		// Row 0 of the share list is built straight from the adapter, so its texts can be read
		// without a layout pass.
		android.view.View sina = list.getAdapter().getView(0, null, list);
		assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.platformName)).getText().toString());
		assertEquals("授权", ((TextView) sina.findViewById(R.id.status)).getText().toString());
		ShadowToast.reset();
		list.performItemClick(sina, 0, 0);
		// The stub authorizes nobody, so binding ends with the cancellation toast and the row
		// still offers authorization.
		assertEquals("取消了授权", awaitToast());
		android.view.View after = list.getAdapter().getView(0, null, list);
		assertEquals("授权", ((TextView) after.findViewById(R.id.status)).getText().toString());
	}
}
