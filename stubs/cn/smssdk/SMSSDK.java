// Stand-in for the SMS verification-code SDK, which no registry serves: no SMS is sent; a random 4-digit code per phone number is logged (System.out, android.util.Log, lastCode) and a submitted code is checked against it.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * appKey and appSecret are ignored here; the real SDK uses them to register the app with its
	 * service.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
		Log.d(TAG, "initialized");
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	/** Makes a new code for the number and logs it, as if sent by SMS. */
	public static void getVerificationCode(String country, String phone) {
		if (phone == null || !phone.matches("\\d{5,20}")) {
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("bad phone number: " + phone));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		String line = "SMS code for +" + country + " " + phone + ": " + code;
		System.out.println(line);
		Log.i(TAG, line);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/** Checks the code against the last one made for the number; a matched code is used up. */
	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			String expected = codes.get(phone);
			ok = expected != null && expected.equals(code);
			if (ok) {
				codes.remove(phone);
			}
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code for " + phone));
		}
	}

	/** The last code made for the number and not yet used, or null (for runs and tests). */
	public static String lastCode(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	/** Tells every handler, from a background thread as a network answer would come. */
	private static void answer(final int event, final int result, final Object data) {
		final List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		new Thread(new Runnable() {
			public void run() {
				for (EventHandler h : copy) {
					h.afterEvent(event, result, data);
				}
			}
		}, "SMSSDK").start();
	}
}
