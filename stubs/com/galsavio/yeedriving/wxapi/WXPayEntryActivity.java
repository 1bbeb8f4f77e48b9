// Stand-in for the payment SDK's pay screen, which no registry serves: billing, so it answers unpaid ("fail" with an error) unless a test's own setNextResultForTest call chose the next answer.
package com.galsavio.yeedriving.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String nextResult;

	/** For tests only (the app never calls it): the pay_result of the next answer, "success", "cancel" or "fail". */
	public static synchronized void setNextResultForTest(String payResult) {
		nextResult = payResult;
	}

	private static synchronized String takeNextResult() {
		String result = nextResult != null ? nextResult : "fail";
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = takeNextResult();
		String errorMsg = "";
		String extraMsg = "";
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		JSONObject joCharge = null;
		try {
			joCharge = charge == null ? null : new JSONObject(charge);
		} catch (Exception e) {
			joCharge = null;
		}
		if (joCharge == null) {
			result = "fail";
			errorMsg = "invalid_charge";
			extraMsg = "no readable charge";
		} else if (result.equals("fail")) {
			errorMsg = "channel_unavailable";
			extraMsg = "no payment channel in this build, charge " + joCharge.optString("id") + " not paid";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", extraMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
