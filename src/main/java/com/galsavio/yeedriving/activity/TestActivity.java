/*
 * Developer screen for trying the payment flow. A button press picks a random order number, and a
 * worker thread posts a charge-creation request and reads the charge object from the reply. That
 * charge is handed to a payment activity started for a result, and the result's pay_result text is
 * only logged. Errors in the request or parsing are printed and otherwise ignored, so a failed
 * request shows nothing on screen.
 */
package com.galsavio.yeedriving.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener {

	Button btnRequestCharge;

	/**
	 * Overwritten on each click before the worker thread reads it.
	 */
	int order_no = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		initUI();
	}

	private void initUI() {
		btnRequestCharge = (Button) findViewById(R.id.Button_TestActivity_requestCharge);
		btnRequestCharge.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == btnRequestCharge) {

			// Seeded from the clock, so any int, including negative values, can become the order
			// number.
			order_no = new Random(System.currentTimeMillis()).nextInt();

			testRequestCharge();
		}
	}

	private void testRequestCharge() {
		new Thread() {

			@Override
			public void run() {

				// The worker thread prepares a Looper; it is quit before Looper.loop() at the end,
				// which then runs what is queued and returns, so the thread ends after a request.
				Looper.prepare();

				String uriAPI = "http://192.168.10.105:8080/ycapp/call.nut";

				// order_no is placed inside quotes, so it is sent as a string; the amount and the
				// other parameters are fixed.
				String reqContent = "{requests: [ {interfaceName:\"chargeApi.create\",token:\"YOUR_API_TOKEN\",params : {order_no: \""
						+ order_no
						+ "\",amount: 100,currency: \"cny\",subject: \"YC Subject\",channel: \"alipay\",client_ip: \"127.0.0.1\",body: \"yeedriving body\"}}]}";

				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("interfaceName", "chargeApi.create"));

				try {
					httpRequest.setEntity(new StringEntity(reqContent, "UTF-8"));

					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

					String strResult = EntityUtils.toString(httpResponse.getEntity());

					YCDebug.println(strResult);

					// 解析返回结果
					JSONObject joResult = new JSONObject(strResult);
					// Expects a reply shaped like {"responses":[{"data":{...}}]}. The first
					// response's data object is re-serialized and passed on, and any other shape
					// throws and ends in the catch blocks.
					JSONObject joData = joResult.getJSONArray("responses").getJSONObject(0).getJSONObject("data");

					String charge = joData.toString();

					testRequestCharge2(charge);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Looper.myLooper().quitSafely();
				Looper.loop();

			}

		}.start();
	}

	/**
	 * This request code ties the payment result in onActivityResult back to this launch.
	 */
	private final int REQUEST_CODE_PAYMENT = 97;

	private void testRequestCharge2(String charge) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		// The target activity is addressed by class name under this app's package at run time, and
		// the charge JSON goes in the extra it reads.
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// Any result other than RESULT_OK, such as a cancelled payment, is ignored.
				String result = data.getExtras().getString("pay_result");
				YCDebug.println(result);
			}
		}
	}

}
