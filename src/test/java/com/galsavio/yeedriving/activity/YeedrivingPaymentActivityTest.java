/*
 * Robolectric tests of YeedrivingPaymentActivity covering the tuition price shown to the signed-in
 * learner, how referral codes change it, and the charge the server records when paying. open()
 * signs in and waits for the price to load. pay() presses the button, checks how many charges the
 * server now holds, runs WXPayEntryActivity on the started intent and feeds its result back, then
 * returns the dialog message. Charges pile up on the server during a test, so the expected count
 * grows by one with each pay() call, and charge(n) reads them 1-based.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YeedrivingPaymentActivityTest extends AppTest {

	private YeedrivingPaymentActivity open(String phone) {
		signIn(phone, "123456");
		YeedrivingPaymentActivity payment = Robolectric.buildActivity(YeedrivingPaymentActivity.class).setup().get();
		// The price arrives from the server after setup; the "￥" prefix marks that it has been
		// filled in.
		waitFor(() -> price(payment).startsWith("￥"));
		return payment;
	}

	private static String price(YeedrivingPaymentActivity payment) {
		return ((TextView) payment.findViewById(R.id.TextView_YeedrivingPaymentActivity_price)).getText().toString();
	}

	private static void enterReferralCode(YeedrivingPaymentActivity payment, String code) {
		((EditText) payment.findViewById(R.id.EditText_YeedrivingPaymentActivity_referralCode)).setText(code);
		payment.findViewById(R.id.Button_YeedrivingPaymentActivity_referralCode).performClick();
	}

	/** Presses pay, waits for the charge the server recorded and hands it to the payment stand-in; returns the dialog's text. */
	private static String pay(YeedrivingPaymentActivity payment, int chargeNumber) {
		Button btnPay = (Button) payment.findViewById(R.id.Button_YeedrivingPaymentActivity_pay);
		// The button must already be enabled, which is why open() waits for the price before
		// returning.
		assertTrue(btnPay.isEnabled());
		btnPay.performClick();
		// The payment channel is started for a result only after the server has answered, so the
		// test waits for that start before counting charges.
		waitFor(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
		// Exactly chargeNumber charges must exist, which proves that each press creates one new
		// charge.
		assertEquals(chargeNumber, server.data().charges.size());
		ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
		WXPayEntryActivity channel = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
		// Passes the channel's result code and intent to the payment screen as its activity
		// result, which is what shows the dialog read below.
		shadowOf(payment).receiveResult(started.intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.TextView_alertDialog_message)).getText().toString();
	}

	private static JSONObject charge(int n) {
		// Converts the 1-based charge number to the array's 0-based index.
		return server.data().charges.getJSONObject(n - 1);
	}

	@Test
	public void referralPriceIsChargedAndThePaymentChannelAnswersUnpaidUntilATestSetsSuccess() {
		YeedrivingPaymentActivity payment = open("13800000002");
		// Learner 2's default price is ￥3300; salesman code 13700000001 lowers it to ￥3000.
		assertEquals("￥3300", price(payment));
		enterReferralCode(payment, "13700000001");
		waitFor(() -> price(payment).equals("￥3000"));
		assertEquals("恭喜陛下！优惠更新成功！", ShadowToast.getTextOfLatestToast());

		assertTrue(pay(payment, 1).contains("ch_00000001 not paid"));
		// The amount is in hundredths of the shown price: ￥3000 × 100 = 300000.
		assertEquals(300000, charge(1).getIntValue("amount"));
		// a second failure shows its own message
		assertTrue(pay(payment, 2).contains("ch_00000002 not paid"));

		// Without this call the channel answers unpaid, as the two charges above show.
		WXPayEntryActivity.setNextResultForTest("success");
		assertTrue(pay(payment, 3).startsWith("学费支付请求提交成功"));
		// Learner 2's isPaid is still 0 on the server after the successful answer.
		assertEquals(0, server.data().find(server.data().learners, "lid", 2).getIntValue("isPaid"));
	}

	@Test
	public void c2LicencePriceAndItsSalesmanPriceAndAWrongLengthCode() {
		// Licence type 2 raises the base price to ￥3500; salesman code 13700000002 brings it to
		// ￥3300, which is charged as 330000.
		server.data().find(server.data().learners, "lid", 2).put("licenceType", 2);
		YeedrivingPaymentActivity payment = open("13800000002");
		assertEquals("￥3500", price(payment));

		// A 10-digit code is rejected on its length with no server call, so the toast and the
		// unchanged price are asserted at once, without waiting.
		enterReferralCode(payment, "1370000000");
		assertEquals("请输入正确的推荐码", ShadowToast.getTextOfLatestToast());
		assertEquals("￥3500", price(payment));

		enterReferralCode(payment, "13700000002");
		waitFor(() -> price(payment).equals("￥3300"));
		pay(payment, 1);
		assertEquals(330000, charge(1).getIntValue("amount"));
	}

	@Test
	public void aCodeThatMatchesNoSalesmanIsAnsweredAndTheEarlierSalesmanIsDropped() {
		YeedrivingPaymentActivity payment = open("13800000002");
		enterReferralCode(payment, "13700000001");
		waitFor(() -> price(payment).equals("￥3000"));
		// A well-formed code that matches no salesman draws the toast only after the server
		// answers, and it clears the salesman found earlier.
		enterReferralCode(payment, "13700000009");
		waitFor(() -> "请输入正确的推荐码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(payment.pageManager.salesmanModelForQuery);
	}
}
