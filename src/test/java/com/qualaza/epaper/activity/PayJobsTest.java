/*
 * Tests tipping an article and buying coins through the app's pay screens, with WXPayEntryActivity
 * fed PayResp objects by hand. The static helpers are also used by other tests: buyCoins creates a
 * coin order and pays it, payResult returns the toast for a given error code, records reads the
 * user's records screen, and lastRequest scans the server log. Each flow logs a new user in, walks
 * to the pay button, waits in awaitOrder for the screen to finish, checks the logged order
 * parameters, and only then pays and checks the records.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ArticleRouter;
import unnamed.PrefsManager;
import unnamed.RechargeNavigator;

/**
 * The pay jobs against the backend stand-in: tipping an article, buying coins, and the records of both.
 * WeChat pays nothing here: an order stays unpaid until the test pays it (/__stub/pay), and the test hands
 * WXPayEntryActivity the answer WeChat would.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/** Buys coins for the logged-in user on the stand-in, the order paid by the test. */
	static void buyCoins(int yuan) throws Exception {
		// The session id saved at login is the one the charge request must carry.
		String sid = PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getString("sid");
		pay(orderSn(FundJobsTest.request("/currency/CurrencyCharge", "sid=" + sid + "&price=" + yuan)));
	}

	static String orderSn(String answer) {
		// Only a numeric order_sn is matched; when none is found the assertion fails with the
		// whole answer as its message.
		Matcher orderSn = Pattern.compile("\"order_sn\":\"(\\d+)\"").matcher(answer);
		assertTrue(answer, orderSn.find());
		return orderSn.group(1);
	}

	/** The test's own call that marks the order paid. */
	static void pay(String orderSn) throws Exception {
		// The answer must report status 1, so a refused payment fails the call.
		assertTrue(FundJobsTest.request("/__stub/pay", "order_sn=" + orderSn).contains("\"status\":1"));
	}

	/** WeChat's pay result, handed to the pay result screen as the SDK would: the toast it shows. */
	static String payResult(int errCode) throws Exception {
		// A fresh entry screen for each result, so no earlier answer is carried over.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// Resetting first lets awaitToast return only the toast from this answer.
		ShadowToast.reset();
		entry.onResp(resp);
		return FundJobsTest.awaitToast();
	}

	/** The user's records as GratuityRecordsActivity shows them. */
	static String records() throws Exception {
		ShadowToast.reset();
		Activity records = Robolectric.buildActivity(GratuityRecordsActivity.class).setup().get();
		View list = records.findViewById(R.id.gratuity_record_list);
		// the answer shows the records, or (none) a toast
		for (int i = 0; i < 400 && !FundJobsTest.texts(list).contains("打赏时间") && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return FundJobsTest.texts(list);
	}

	/** The last request the stand-in got for the path (its parameters), "" if none. */
	static String lastRequest(String path) throws Exception {
		String found = "";
		for (String line : StartApp.stubRequests().split("\n")) {
			// Matching the path followed by " {" counts only logged requests with parameters; the
			// last match wins, so the newest order is returned.
			if (line.contains(path + " {")) {
				found = line;
			}
		}
		return found;
	}

	static void awaitOrder(Activity screen) throws Exception {
		// Waits up to 10 s for the screen to finish after its order request, without asserting
		// that it did.
		for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void aTipIsOrderedForTheArticleAndRecordedOnlyOnceItsOrderIsPaid() throws Exception {
		FundJobsTest.logInNewUser();
		MyApplication app = MyApplication.getInstance();
		// The date digits times 1000 plus 11 give an article id that ends in 011.
		int articleId = Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date())) * 1000 + 11;
		// a web page's 打赏 (BaseLinkActivity.gratuity)
		ArticleRouter.openGratuity(app, articleId, 48);
		Activity costs = StartApp.launch(shadowOf(app).getNextStartedActivity());
		costs.findViewById(R.id.use_help).performClick();
		Intent help = shadowOf(costs).getNextStartedActivity();
		assertEquals(HelpLink.class.getName(), help.getComponent().getClassName());
		assertEquals("https://app.epaper.example/epaper/html/help_award.html", help.getStringExtra("link"));
		assertFalse(StartApp.launch(help).isFinishing());

		((GridView) costs.findViewById(R.id.cost_select_view)).performItemClick(null, 2, 0);
		Activity order = StartApp.launch(shadowOf(costs).getNextStartedActivity());
		assertEquals("5", ((EditText) order.findViewById(R.id.cost_edit)).getText().toString());
		order.findViewById(R.id.btn_pay).performClick();
		awaitOrder(order);
		String request = lastRequest("/reward/AppWechatPay");
		// The order must carry the article's id, category 48 and the picked price.
		assertTrue(request, request.contains("pid=" + articleId) && request.contains("catid=48") && request.contains("price=5.0"));

		// WeChat reports the pay done, but the stand-in has no payment: the order stays unpaid, nothing is recorded
		assertEquals("订单尚未支付", payResult(0));
		assertFalse(costs.isFinishing());
		assertFalse(records().contains("文章打赏"));

		// Marks paid the order named by app.deviceToken.
		pay(app.deviceToken);
		assertEquals("支付成功", payResult(0));
		// The tip screen finishes only after a successful payment.
		assertTrue(costs.isFinishing());
		String records = records();
		assertTrue(records, records.contains("文章打赏") && records.contains("5.00"));
	}

	@Test
	public void coinsAreBoughtByThePickedAmountAndAddedOnceTheOrderIsPaid() throws Exception {
		FundJobsTest.logInNewUser();
		MyApplication app = MyApplication.getInstance();
		RechargeNavigator.open(app);
		Activity recharge = StartApp.launch(shadowOf(app).getNextStartedActivity());
		((TagFlowLayout) recharge.findViewById(R.id.cost_select_view)).getChildAt(1).performClick();
		recharge.findViewById(R.id.btn_pay).performClick();
		awaitOrder(recharge);
		assertTrue(lastRequest("/currency/CurrencyCharge"), lastRequest("/currency/CurrencyCharge").contains("price=12.0"));

		assertEquals("订单尚未支付", payResult(0));
		// errCode -2 is WeChat's user-cancel code, and the screen reports it as a failed recharge.
		assertEquals("充值失败(用户取消)", payResult(-2));
		pay(app.deviceToken);
		assertEquals("支付成功", payResult(0));
		// The paid order shows up in the records as its diamonds.
		assertTrue(records().contains("充值120钻石"));
	}

	@Test
	public void aLoggedOutUserIsSentToLogInAndTheStandInRefusesHisOrders() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.logout();
		RechargeNavigator.open(app);
		Activity recharge = StartApp.launch(shadowOf(app).getNextStartedActivity());
		((TagFlowLayout) recharge.findViewById(R.id.cost_select_view)).getChildAt(0).performClick();
		recharge.findViewById(R.id.btn_pay).performClick();
		// Logged out, the recharge screen refuses at once and sends the user to LoginManage.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginManage.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());

		ArticleRouter.openGratuity(app, 1, 48);
		Activity costs = StartApp.launch(shadowOf(app).getNextStartedActivity());
		((GridView) costs.findViewById(R.id.cost_select_view)).performItemClick(null, 0, 0);
		Activity order = StartApp.launch(shadowOf(costs).getNextStartedActivity());
		ShadowToast.reset();
		// Logged out, the tip order is sent anyway, and the server's refusal shows up as a toast.
		order.findViewById(R.id.btn_pay).performClick();
		assertEquals("请先登录", FundJobsTest.awaitToast());
	}
}
