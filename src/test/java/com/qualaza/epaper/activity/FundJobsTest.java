package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.MyAssetsFragment;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PaymentInfo;
import com.qualaza.epaper.object.RecordItem;
import com.qualaza.epaper.object.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.CategoryPagerAdapter;
import unnamed.CryptoUtil;
import unnamed.PasswordDialog;
import unnamed.PrefsManager;

/**
 * The fund jobs against the backend stand-in: orders and one order, opening a fund account, buying
 * (an order stays unpaid until the test pays it) and the account's security.
 */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {

	/**
	 * ID number used for every account: step one of the account screen accepts it, while a number
	 * differing only in its last character is refused.
	 */
	static final String ID_NUMBER = "11010519491231002X";

	/** A new user of the stand-in (registered by the test), logged in through the app's login screen. */
	static String logInNewUser() throws Exception {
		// Takes the nanosecond clock modulo 10^8, so the name is "fund" plus up to eight digits,
		// for example "fund12345678". Separate calls then register different users on the same
		// server.
		String name = "fund" + System.nanoTime() % 100000000L;
		// Registers through a direct POST rather than a screen, so only the login below goes
		// through the app.
		request("/user/registerV2", "username=" + name + "&email=" + name + "@mail.example&password=secret1");
		// Clears any session from an earlier test, so the login screen starts from a logged-out
		// state.
		MyApplication.getInstance().logout();
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), name, "secret1");
		// The latest toast is the failure message, so a refused login shows the app's reason.
		assertTrue(ShadowToast.getTextOfLatestToast(), MyApplication.getInstance().isLoggedIn());
		return name;
	}

	/** Logs the user in again through the login screen, whose answer carries the fund account and its cards. */
	static User reloadUser(String name) throws Exception {
		// A second login is the way the app's User learns about an account or card opened by
		// direct server calls; the previous User object is not refreshed.
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), name, "secret1");
		return MyApplication.getInstance().getLoginUser();
	}

	/** Opens the logged-in user's fund account on the stand-in as the account screens post it. */
	static void openAccountOnServer(String phone, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Every fund call carries the sid held in PrefsManager, the same one the app's screens
		// send.
		String sid = "&sid=" + PrefsManager.getInstance(context).getString("sid");
		// The card JSON is left unclosed on purpose: it is closed with "}" for the bank check, and
		// extended with the code and password for handleAccount.
		String card = "{\"accountName\":\"王小明\",\"identityNo\":\"" + ID_NUMBER + "\",\"paymentType\":\"ICBC\","
				+ "\"bank\":\"工商银行\",\"paymentNo\":\"6222020200112233\",\"phone\":\"" + phone + "\"";
		// The bank check must come before the account call below; every JSON payload goes through
		// sealed, as the screens send it.
		request("/fund/getBankMsg", "account=" + sealed(card + "}") + sid);
		// With kind=bank the stub path returns the card's code for this phone. Without kind it
		// returns the code of the last SMS, so fundSms must be requested before that read.
		String verifyCode = request("/__stub/fund/sms", "kind=bank&mobile=" + phone);
		request("/sms/fundSms", "mobile=" + phone);
		String captcha = request("/__stub/fund/sms", "mobile=" + phone);
		String answer = request("/fund/handleAccount", "account=" + sealed(card + ",\"verifyCode\":\"" + verifyCode
				+ "\",\"password\":\"" + password + "\"}") + "&captcha=" + sealed(captcha) + sid);
		// The server reports success as error_code 1. The whole answer is the assertion message,
		// so a refusal shows the server's reason.
		assertTrue(answer, answer.contains("\"error_code\":1"));
	}

	/** Buys on the stand-in as SubscribeFundActivity posts it: the order's number. */
	static String buyOnServer(String fundCode, String amount, String paymentMethodId, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String answer = request("/trade/buyFund", "data=" + sealed("{\"fundCode\":\"" + fundCode + "\",\"tradeAmount\":\""
				+ amount + "\",\"paymentMethodId\":\"" + paymentMethodId + "\",\"password\":\"" + password + "\"}")
				+ "&sid=" + PrefsManager.getInstance(context).getString("sid"));
		// The order number is taken from the digits of the "receiver" field; the assertion fails
		// with the full answer if that field is absent.
		Matcher orderNo = Pattern.compile("\"receiver\":\"(\\d+)\"").matcher(answer);
		assertTrue(answer, orderNo.find());
		return orderNo.group(1);
	}

	/** The logged-in user's cards once they are count (a card or account screen brings them up to date on a thread). */
	static List<PaymentInfo> cards(int count) throws Exception {
		// Polls for up to 800 × 25 ms, about 20 seconds, while another thread updates the user's
		// cards. The list is returned even if the count never matches, so the caller's assertion
		// reports the mismatch.
		for (int i = 0; i < 800 && MyApplication.getInstance().getLoginUser().getPaymentInfos().size() != count; i++) {
			Thread.sleep(25);
		}
		return MyApplication.getInstance().getLoginUser().getPaymentInfos();
	}

	/**
	 * Opens the fund page in WebLinkFund, reads it from the stand-in as the browser asks for it and taps its button that
	 * calls the bridge's method (as the page's script does): the screen the call opens.
	 */
	static Intent tapOnPage(Intent intent, String method) throws Exception {
		WebLinkFund web = Robolectric.buildActivity(WebLinkFund.class, intent).setup().get();
		WebView page = WebJobsTest.pageOf(web, R.id.webview);
		URLConnection connection = new URL(shadowOf(page).getLastLoadedUrl().replaceFirst("^https?://[^/]+", "http://127.0.0.1"))
				.openConnection();
		// Copies any extra headers the WebView was given, so the server answers this fetch as it
		// would the browser's request.
		if (shadowOf(page).getLastAdditionalHttpHeaders() != null) {
			for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// The \A delimiter makes the whole response a single token, so next() returns the full
		// HTML.
		String html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// Finds the tag whose handler calls AppJS2Native.<method>( and captures that tag's
		// single-quoted data-fund value. [^>]* keeps the match inside one tag.
		Matcher fund = Pattern.compile("AppJS2Native\\." + method + "\\([^>]*data-fund='([^']*)'").matcher(html);
		assertTrue(html, fund.find());
		Object bridge = shadowOf(page).getJavascriptInterface("AppJS2Native");
		// The method is found by reflection with a String parameter. The annotation check below
		// proves the page's script could actually reach it through the bridge.
		Method call = bridge.getClass().getMethod(method, String.class);
		assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
		// Unescapes &#39; before &amp;. In the other order an escaped "&amp;#39;" would first
		// become "&#39;" and then wrongly turn into a quote.
		call.invoke(bridge, fund.group(1).replace("&#39;", "'").replace("&amp;", "&"));
		// Null if the bridge call started no screen.
		return shadowOf(web).getNextStartedActivity();
	}

	/**
	 * Encrypts the text with CryptoUtil as the app does, then URL-encodes the result so the form
	 * body carries the ciphertext unchanged whatever characters it holds.
	 */
	static String sealed(String text) throws Exception {
		return URLEncoder.encode(CryptoUtil.encrypt(text, RuntimeEnvironment.getApplication()), "UTF-8");
	}

	/** A POST to the stand-in (the test's own call): its answer. */
	static String request(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		// The body must be written and closed before getInputStream, which sends the request and
		// reads the answer. HttpURLConnection throws there on an error status.
		out.close();
		InputStream in = connection.getInputStream();
		try {
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// An empty answer has no token, and next() would throw NoSuchElementException, so it
			// is returned as "".
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}

	/** Idles the main looper until the view shows the text (the answer comes back on it). */
	static String awaitText(View view, String text) throws Exception {
		// Idles the main looper each round, because the screens deliver server answers on it. It
		// gives up after 800 rounds, about 20 seconds, and returns whatever is shown so the
		// caller's assertion reports it.
		for (int i = 0; i < 800 && !texts(view).contains(text); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return texts(view);
	}

	/** The texts the view shows, one a line. */
	static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		// Buttons and EditTexts are TextViews too, so their texts are included. A TextView is read
		// even when it is hidden.
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** Draws a pattern on the gesture lock: a finger down on the first point, over the others, up. */
	static void draw(View lock, int... points) {
		// Points are numbered 1 to 9 row by row on a 3 × 3 grid of square cells, centred in the
		// view's smaller side.
		float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
		// Runs points.length + 1 times: the last round repeats the last point with ACTION_UP.
		for (int i = 0; i <= points.length; i++) {
			int point = points[Math.min(i, points.length - 1)];
			// Example: point 6 on a 300 × 300 lock gives cell 100, column (6-1)%3 = 2 and row
			// (6-1)/3 = 1, so x = 250 and y = 150.
			float x = (lock.getWidth() - cell * 3) / 2 + cell * ((point - 1) % 3 + 0.5f);
			float y = (lock.getHeight() - cell * 3) / 2 + cell * ((point - 1) / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The key of the password pad that shows the text. */
	static View key(View view, String text) {
		// Depth-first search returning the first Button whose text equals the key exactly. Null
		// means no such key, and typePassword would then fail with a NullPointerException.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return view;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View key = key(((ViewGroup) view).getChildAt(i), text);
				if (key != null) {
					return key;
				}
			}
		}
		return null;
	}

	/** Types the trade password on the password pad (PasswordDialog) the screen opened. */
	static void typePassword(Context screen, String password) {
		// The pad is read from the PasswordDialog that PasswordDialog.getInstance returns for this
		// screen, so the screen must already have shown it.
		View pad = PasswordDialog.getInstance(screen).getWindow().getDecorView();
		for (char digit : password.toCharArray()) {
			key(pad, String.valueOf(digit)).performClick();
		}
		// Idles once after the last digit, so work the pad posts when the password is complete
		// runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until a toast shows: its text. */
	static String awaitToast() throws Exception {
		// Returns as soon as any toast exists, so callers reset ShadowToast first. Otherwise an
		// older toast would be returned at once.
		for (int i = 0; i < 800 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view of the step the screen shows under the tag, once it is there (it may wait for an answer). */
	static View step(FragmentActivity screen, String tag) throws Exception {
		// The fragment may only be added after a server answer, so the looper is idled before each
		// lookup. The view must be non-null as well as the fragment.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null && fragment.getView() != null) {
				return fragment.getView();
			}
			Thread.sleep(25);
		}
		// About 20 seconds without the tagged step fails the test.
		throw new AssertionError("no step " + tag);
	}

	/**
	 * Sends a raw down and up touch at (1,1) for views that react to touches rather than to
	 * performClick, such as the password input and the code buttons.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fund column as the market tab makes it: CategoryPagerAdapter by the menu's type. */
	static FragmentActivity column(int typeCode) {
		// The Menu carries only the type code, which is all CategoryPagerAdapter.createFragment is
		// given to pick the column's fragment.
		Menu menu = new Menu();
		menu.setTypeCode(typeCode);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, CategoryPagerAdapter.createFragment(host, menu), "column").commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	@Test
	public void aGestureIsDrawnTwiceAndKeptOnlyWhenBothMatch() throws Exception {
		logInNewUser();
		GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View lock = ((ViewGroup) edit.findViewById(R.id.gesture_container)).getChildAt(0);
		TextView tip = (TextView) edit.findViewById(R.id.text_tip);

		// Three points are too few and are refused with a tip.
		draw(lock, 1, 2, 3);
		assertEquals("最少链接4个点, 请重新输入", tip.getText().toString());
		// Two four-point patterns that differ: the second draw does not confirm the first.
		draw(lock, 1, 2, 3, 6);
		draw(lock, 1, 2, 3, 9);
		assertEquals("与上一次绘制不一致，请重新绘制", tip.getText().toString());
		// Lets the screen's delayed work run before the check and the next draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// After the mismatch nothing is stored under the user's name.
		assertEquals("", PrefsManager.getInstance(edit).getString(MyApplication.getInstance().getLoginUser().getUserName()));

		draw(lock, 1, 2, 3, 6);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(edit.getWindow().getDecorView()).contains("您已设置成功"));
		// The gesture is stored encrypted under the key held in "user_name". The points 1, 2, 3, 6
		// drawn twice give "1236".
		String kept = PrefsManager.getInstance(edit).getString(PrefsManager.getInstance(edit).getString("user_name"));
		assertEquals("1236", CryptoUtil.decrypt(kept, edit));

		// the settings screen asks for the gesture before a new one: a wrong one is refused
		GestureEditManageActivity manage = Robolectric.buildActivity(GestureEditManageActivity.class).setup().get();
		// view1 on the gesture settings screen opens the verify screen, which must pass before a
		// new gesture is drawn.
		manage.findViewById(R.id.view1).performClick();
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View verifyLock = ((ViewGroup) verify.findViewById(R.id.gesture_container)).getChildAt(0);
		// A pattern other than the stored 1236 is refused.
		draw(verifyLock, 1, 4, 7, 8);
		assertEquals("密码错误", ((TextView) verify.findViewById(R.id.text_tip)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(verifyLock, 1, 2, 3, 6);
		// The right pattern finishes the verify screen and opens the edit screen.
		assertTrue(verify.isFinishing());
		assertEquals(GestureEditActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

		// forgetting it logs out
		verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
		verify.findViewById(R.id.text_forget_gesture).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyApplication.getInstance().isLoggedIn());
		assertEquals(LoginManage.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordersListTheUsersFundOrdersAndOneOrderShowsItsStateUnpaidUntilPaid() throws Exception {
		String name = logInNewUser();
		openAccountOnServer("13900000011", "135790");
		// getPayerName of the first card is what the buy call takes as its paymentMethodId.
		String paymentMethodId = reloadUser(name).getPaymentInfos().get(0).getPayerName();
		String orderNo = buyOnServer("110022", "2000", paymentMethodId, "135790");

		TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.listView);
		// Waits for the fund's name in the list, then checks the order's amount as the list
		// formats it.
		assertTrue(awaitText(list, "晨报消费行业股票"), texts(list).contains("2000.0"));
		// Asserts that the screen fetched its rows from the orders endpoint.
		assertTrue(AccountJobsTest.stubRequests().contains("/trade/getFundOrders"));

		// The ListView wraps its adapter for headers, so the row view is taken from the wrapped
		// adapter. It is clicked at list position 1 because the header holds position 0.
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		list.performItemClick(adapter.getView(0, null, list), 1, 1);
		Intent opened = shadowOf(records).getNextStartedActivity();
		// The detail screen is opened with the order number from the buy call.
		assertEquals(orderNo, opened.getStringExtra("brokerOrderNo"));

		TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class, opened).setup().get();
		View content = details.getWindow().getDecorView();
		assertTrue(awaitText(content, "已提交，待支付") + ShadowToast.getTextOfLatestToast(), texts(content).contains("¥2000.00"));
		assertTrue(texts(content).contains(orderNo));

		// only the test's own call pays the order; the details then show it confirmed
		assertEquals("{\"error_code\":1,\"status\":1,\"error_msg\":\"已支付\",\"data\":null}",
				request("/__stub/fund/pay", "orderNo=" + orderNo));
		// A new details screen is built because an open one does not reload the order.
		details = Robolectric.buildActivity(TransactionDetailsActivity.class, opened).setup().get();
		String shown = awaitText(details.getWindow().getDecorView(), "确认成功");
		assertTrue(shown, shown.contains("确认成功"));
	}

	@Test
	public void openingAFundAccountChecksEachStepAndTheCodes() throws Exception {
		logInNewUser();
		// The assets column is built before the account exists, so the end of the test can show
		// that it updates without a new login.
		FragmentActivity assets = column(CategoryPagerAdapter.TYPE_MY_ASSETS);
		FundApplyAccount apply = Robolectric.buildActivity(FundApplyAccount.class).setup().get();
		// step one: the name and a valid ID number
		View one = step(apply, "FragmentFundAccountOne");
		((EditText) one.findViewById(R.id.real_name)).setText("王小明");
		((EditText) one.findViewById(R.id.idcard_num)).setText("110105194912310021");
		// Reset so the assertion sees only the toast from this click.
		ShadowToast.reset();
		one.findViewById(R.id.nextStep).performClick();
		assertEquals("请输入18位有效的身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) one.findViewById(R.id.idcard_num)).setText(ID_NUMBER);
		one.findViewById(R.id.nextStep).performClick();

		// step two: six digits on the password pad
		View two = step(apply, "FragmentFundAccountTwo");
		two.findViewById(R.id.nextStep).performClick();
		assertEquals("请输入6位交易密码", ShadowToast.getTextOfLatestToast());
		// Touching the password field opens the pad that typePassword types on.
		tap(two.findViewById(R.id.pswinputview));
		typePassword(apply, "246801");
		two.findViewById(R.id.nextStep).performClick();

		// step three: the bank from the bank list, the card, the phone and the card's code
		View three = step(apply, "FragmentFundAccountThree");
		three.findViewById(R.id.banklist).performClick();
		// The bank list is started for a result. Robolectric does not deliver results by itself,
		// so the test runs the list screen and passes its result back below.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
		RecyclerView bankList = (RecyclerView) banks.findViewById(R.id.recycler_view_banklist);
		awaitText(bankList, "工商银行");
		// The bank is taken from the list's second child, and its text is checked before the
		// click.
		View icbc = bankList.getChildAt(1);
		assertTrue(texts(icbc), texts(icbc).contains("工商银行"));
		icbc.performClick();
		// Hands the bank list's result intent to the account screen, as Android would on return.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(three), texts(three).contains("工商银行"));
		((EditText) three.findViewById(R.id.card_num)).setText("6222020200445566");
		((EditText) three.findViewById(R.id.phone)).setText("13900000022");
		ShadowToast.reset();
		tap(three.findViewById(R.id.send_verifycode));
		// The toast confirms the server accepted the code request before the card's code is read
		// from the stub path.
		assertEquals("验证码已发送", awaitToast());
		((EditText) three.findViewById(R.id.verify_code)).setText(request("/__stub/fund/sms", "kind=bank&mobile=13900000022"));
		((CheckBox) three.findViewById(R.id.check_bank_agreement)).setChecked(true);
		three.findViewById(R.id.nextStep).performClick();

		// step four shows what was entered; step five asks for the code of the SMS
		View four = step(apply, "FragmentFundAccountFour");
		// Step four repeats the ID number and card number entered in the earlier steps.
		assertTrue(texts(four), texts(four).contains(ID_NUMBER) && texts(four).contains("6222020200445566"));
		four.findViewById(R.id.nextStep).performClick();
		View five = step(apply, "FragmentFundAccountFive");
		ShadowToast.reset();
		tap(five.findViewById(R.id.send_verifycode));
		assertEquals("验证码已发送", awaitToast());
		((EditText) five.findViewById(R.id.verify_code)).setText("000000");
		ShadowToast.reset();
		five.findViewById(R.id.nextStep).performClick();
		assertEquals("验证码错误", awaitToast());
		((EditText) five.findViewById(R.id.verify_code)).setText(request("/__stub/fund/sms", "mobile=13900000022"));
		ShadowToast.reset();
		five.findViewById(R.id.nextStep).performClick();
		assertEquals("开户成功", awaitToast());
		assertEquals(FundApplyAccountResult.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		// On success the flow opens the result screen and finishes itself.
		assertTrue(apply.isFinishing());

		// the result screen brings the account and its card up to date: the assets show without a new login
		Robolectric.buildActivity(FundApplyAccountResult.class).setup();
		assertTrue(awaitText(assets.findViewById(R.id.listView), "总资产（元）").contains("总资产（元）"));
		// The card entered in step three ends in 5566.
		assertEquals("5566", cards(1).get(0).getCardLastFour());
	}

	@Test
	public void theTradePasswordIsResetWithTheIdNumberAndTheCodeAndCardsAreUnboundAndBound() throws Exception {
		String name = logInNewUser();
		openAccountOnServer("13900000033", "135790");
		reloadUser(name);
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		// view1 on the account screen opens the trade password reset, which asks for the ID
		// number, phone and SMS code.
		manage.findViewById(R.id.view1).performClick();
		Intent modify = shadowOf(manage).getNextStartedActivity();
		ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, modify).setup().get();
		View form = step(screen, "FragmentModifyPasswordOne");
		((EditText) form.findViewById(R.id.edit1)).setText(ID_NUMBER);
		((EditText) form.findViewById(R.id.edit2)).setText("13900000033");
		ShadowToast.reset();
		form.findViewById(R.id.get_verification_code).performClick();
		assertEquals("验证码已发送", awaitToast());
		((EditText) form.findViewById(R.id.edit3)).setText("999999");
		tap(form.findViewById(R.id.edit4));
		// Touching edit4 shows the pad as the latest dialog; the new password is typed on it.
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char digit : "864200".toCharArray()) {
			key(pad, String.valueOf(digit)).performClick();
		}
		ShadowToast.reset();
		form.findViewById(R.id.submit_layout).performClick();
		// A wrong code is refused by the server before the password changes.
		assertEquals("验证码错误", awaitToast());
		((EditText) form.findViewById(R.id.edit3)).setText(request("/__stub/fund/sms", "mobile=13900000033"));
		form.findViewById(R.id.submit_layout).performClick();
		assertTrue(awaitText(screen.getWindow().getDecorView(), "交易密码修改成功").contains("交易密码修改成功"));

		// the card is unbound with the new password only
		reloadUser(name);
		manage.findViewById(R.id.view3).performClick();
		BankCardManageActivity cards = Robolectric.buildActivity(BankCardManageActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		View remove = step(cards, "RemoveBindCardOneFragment");
		assertTrue(texts(remove), texts(remove).contains("工商银行"));
		remove.findViewById(R.id.remove_bind_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The old password is refused after the reset.
		typePassword(cards, "135790");
		assertTrue(awaitText(step(cards, "RemoveBindCardTwoFragment"), "交易密码错误").contains("交易密码错误"));

		// A fresh card screen is needed because the first one ended on its error step.
		BankCardManageActivity again = Robolectric.buildActivity(BankCardManageActivity.class).setup().get();
		step(again, "RemoveBindCardOneFragment").findViewById(R.id.remove_bind_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		typePassword(again, "864200");
		assertTrue(awaitText(step(again, "FragmentUserSuccessTip"), "您已解绑成功").contains("您已解绑成功"));
		// Once unbound, the user's card list is empty.
		assertEquals(0, cards(0).size());

		// a new card is bound with the card's code and the code of the SMS
		BankCardManageActivity bind = Robolectric.buildActivity(BankCardManageActivity.class).setup().get();
		step(bind, "BindBankCardOneFragment").findViewById(R.id.add_bank_card_layout).performClick();
		View two = step(bind, "BindBankCardTwoFragment");
		two.findViewById(R.id.select_bank).performClick();
		Intent pick = shadowOf(bind).getNextStartedActivityForResult().intent;
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
		RecyclerView bankList = (RecyclerView) banks.findViewById(R.id.recycler_view_banklist);
		awaitText(bankList, "建设银行");
		// The bank is picked from the list's third child; the final assertion checks which bank
		// was bound.
		bankList.getChildAt(2).performClick();
		shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) two.findViewById(R.id.bank_card_id)).setText("6217000010002000300");
		((EditText) two.findViewById(R.id.phoneNumber)).setText("13900000033");
		ShadowToast.reset();
		two.findViewById(R.id.get_verification_code).performClick();
		assertEquals("验证码已发送", awaitToast());
		((EditText) two.findViewById(R.id.verification_code)).setText(request("/__stub/fund/sms", "kind=bank&mobile=13900000033"));
		((CheckBox) two.findViewById(R.id.check_bank_agreement)).setChecked(true);
		two.findViewById(R.id.nextStep).performClick();
		// Step three needs no input, only the next button.
		step(bind, "BindBankCardThreeFragment").findViewById(R.id.nextStep).performClick();
		View four = step(bind, "BindBankCardFourFragment");
		ShadowToast.reset();
		four.findViewById(R.id.get_verification_code).performClick();
		assertEquals("验证码已发送", awaitToast());
		((EditText) four.findViewById(R.id.verify_code)).setText(request("/__stub/fund/sms", "mobile=13900000033"));
		four.findViewById(R.id.nextStep).performClick();
		assertTrue(awaitText(bind.getWindow().getDecorView(), "您已成功绑定银行卡").contains("您已成功绑定银行卡"));
		assertEquals("建设银行", cards(1).get(0).getBankName());
	}

	@Test
	public void buyingAFundLeavesTheOrderUnpaidAndAPaidFundCanBeRedeemed() throws Exception {
		String name = logInNewUser();
		openAccountOnServer("13900000044", "135790");
		reloadUser(name);
		Intent special = new Intent(RuntimeEnvironment.getApplication(), WebLinkFund.class);
		special.putExtra("link", "https://m.epaper.example/yingmi/special?data=growth");
		SubscribeFundActivity buy = Robolectric.buildActivity(SubscribeFundActivity.class,
				tapOnPage(special, "appFundSubscribe")).setup().get();
		EditText amount = (EditText) buy.findViewById(R.id.subscribe_amount);
		// The hint is filled from the server's answer for the fund, so the test polls until it
		// appears.
		for (int i = 0; i < 800 && !String.valueOf(amount.getHint()).startsWith("最低购买金额"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("最低购买金额1000.0元", amount.getHint().toString());
		// An amount under the minimum is refused on the screen, before any password or server
		// call.
		amount.setText("500");
		ShadowToast.reset();
		buy.findViewById(R.id.btn_subscribe).performClick();
		assertEquals("最低购买金额1000.0元", ShadowToast.getTextOfLatestToast());

		amount.setText("2000");
		// The fee for the amount appears in the rate view as soon as the text is set.
		assertTrue(texts(buy.findViewById(R.id.subscribe_rate)).contains("30.00元"));
		buy.findViewById(R.id.btn_subscribe).performClick();
		typePassword(buy, "111111");
		// The pad is a dialog as well, so the test waits until the latest dialog is an
		// AlertDialog, the one that shows the server's answer.
		for (int i = 0; i < 800 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("交易密码错误"));

		buy.findViewById(R.id.btn_subscribe).performClick();
		typePassword(buy, "135790");
		Intent result = null;
		// The assignment inside the condition keeps the first started screen, the result screen,
		// once the server has answered.
		for (int i = 0; i < 800 && (result = shadowOf(buy).getNextStartedActivity()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		SubscribeFundResultActivity done = Robolectric.buildActivity(SubscribeFundResultActivity.class, result).setup().get();
		String shown = texts(done.getWindow().getDecorView());
		assertTrue(shown, shown.contains("已提交，待支付") && shown.contains("晨报消费行业股票") && shown.contains("¥2000.00"));
		// submitted, not paid: the assets hold nothing yet
		String assets = request("/trade/assets", "sid=" + PrefsManager.getInstance(buy).getString("sid"));
		// The order is unpaid, so the assets stay at zero.
		assertTrue(assets, assets.contains("\"totalAssets\":\"0.00\""));

		// paid, the fund is held and its shares can be redeemed: the screen checks the shares, the server the password
		request("/__stub/fund/pay", "orderNo=" + ((RecordItem) result.getSerializableExtra("fundrecord")).getFundCode());
		done.findViewById(R.id.regBt).performClick();
		RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class,
				tapOnPage(shadowOf(done).getNextStartedActivity(), "appFundRedeem")).setup().get();
		View one = step(redeem, "FragmentRedeemOne");
		assertTrue(texts(one), texts(one).contains("晨报消费行业股票"));
		EditText share = (EditText) one.findViewById(R.id.redeem_percentage);
		// Redeem checks run on the screen in order: too few shares, then more than held, then a
		// valid 100 shares that goes on to the password.
		share.setText("5");
		one.findViewById(R.id.redeem_submit).performClick();
		assertEquals("小于最低赎回份额", ShadowToast.getTextOfLatestToast());
		share.setText("5000");
		one.findViewById(R.id.redeem_submit).performClick();
		assertEquals("超出可赎回份额", ShadowToast.getTextOfLatestToast());
		share.setText("100");
		one.findViewById(R.id.redeem_submit).performClick();
		typePassword(redeem, "111111");
		for (int i = 0; i < 800 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("交易密码错误"));
		// The error dialog is dismissed, so the wait is not satisfied by it on the retry.
		ShadowDialog.getLatestDialog().dismiss();
		one.findViewById(R.id.redeem_submit).performClick();
		typePassword(redeem, "135790");
		shown = texts(step(redeem, "FragmentRedeemTwo"));
		assertTrue(shown, shown.contains("赎回申请已提交") && shown.contains("100 份") && shown.contains("工商银行")
				&& shown.contains("晨报消费行业股票"));
		assets = request("/trade/assets", "sid=" + PrefsManager.getInstance(buy).getString("sid"));
		// Assets after the redemption as the server reports them.
		assertTrue(assets, assets.contains("\"totalAssets\":\"1724.90\""));
	}

	@Test
	public void theFixedInvestmentScreenTakesThePasswordAndGoesOnToOpenAnAccount() throws Exception {
		// No user is logged in for this screen; the payment succeeds locally and the screen moves
		// on to opening an account.
		FundCastSurelyActivity cast = Robolectric.buildActivity(FundCastSurelyActivity.class).setup().get();
		cast.findViewById(R.id.btn_subscribe).performClick();
		typePassword(cast, "135790");
		// The success toast and the next screen come after a delay, so half a second of looper
		// time is run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(FundApplyAccount.class.getName(), shadowOf(cast).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cast.isFinishing());
	}

	@Test
	public void theFundColumnListsTheSpecialsAndMyAssetsShowTheHoldingsAndTheirEntries() throws Exception {
		FragmentActivity specials = column(CategoryPagerAdapter.TYPE_FUND_LIST);
		View list = specials.findViewById(R.id.recycler_view_fundlist);
		String shown = awaitText(list, "晨报货币A");
		assertTrue(shown, shown.contains("+3.85%") && shown.contains("-2.14%") && shown.contains("晨报消费行业股票"));
		// The fourth child is the special whose link ends in data=steady; the click opens it in
		// WebLinkFund.
		View firstSpecial = ((RecyclerView) list).getChildAt(3);
		firstSpecial.performClick();
		Intent special = shadowOf(specials).getNextStartedActivity();
		assertEquals(WebLinkFund.class.getName(), special.getComponent().getClassName());
		assertTrue(special.getStringExtra("link").endsWith("/yingmi/special?data=steady"));

		// logged out: the sign-in prompt (the account settings too send the user to log in); without an account: the
		// open-account prompt
		MyApplication.getInstance().logout();
		FragmentActivity assets = column(CategoryPagerAdapter.TYPE_MY_ASSETS);
		// Logged out, the assets column shows only the sign-in layout.
		assertEquals(View.VISIBLE, assets.findViewById(R.id.sing_in_layout).getVisibility());
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		manage.findViewById(R.id.view1).performClick();
		assertEquals(LoginManage.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		String name = logInNewUser();
		assets = column(CategoryPagerAdapter.TYPE_MY_ASSETS);
		assertEquals(View.VISIBLE, assets.findViewById(R.id.open_an_account).getVisibility());
		assets.findViewById(R.id.open_an_account_button).performClick();
		assertEquals(FundApplyAccount.class.getName(), shadowOf(assets).getNextStartedActivity().getComponent().getClassName());

		// with an account and a paid order: the totals and the fund held
		openAccountOnServer("13900000055", "135790");
		String card = reloadUser(name).getPaymentInfos().get(0).getPayerName();
		request("/__stub/fund/pay", "orderNo=" + buyOnServer("000198", "500", card, "135790"));
		// Drops the assets fragment's cached answer, keyed by the cache prefix plus the class
		// name's hash. Without this the new column could show the holdings from before the
		// purchase.
		AppCache.getInstance().remove(AppConfig.cachePrefix + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
		assets = column(CategoryPagerAdapter.TYPE_MY_ASSETS);
		shown = awaitText(assets.findViewById(R.id.listView), "晨报货币A");
		assertTrue(shown, shown.contains("500.00") && shown.contains("000198"));
		// The two entries of the assets header open the order records and the account settings.
		assets.findViewById(R.id.linear_view1).performClick();
		assertEquals(TransactionRecordActivity.class.getName(), shadowOf(assets).getNextStartedActivity().getComponent().getClassName());
		assets.findViewById(R.id.linear_view2).performClick();
		assertEquals(AccountManageActivity.class.getName(), shadowOf(assets).getNextStartedActivity().getComponent().getClassName());
	}
}
