package com.galsavio.yeedriving.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.utils.LocationHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The trainer's check-in code: a QR image of {tid, time, longitude, latitude} that a learner scans
 * in LessonPreviewActivity or LessonLogFragment.
 */
public class QRCodeCreateActivity extends BaseActivity implements BDLocationListener {

	/**
	 * A scan accepts a code whose time is at most one minute off, so a new code is made every
	 * half minute.
	 */
	private final long RENEW_INTERVAL = 30 * 1000;

	ImageView ivQRCode;
	LocationHelper locationHelper;

	/**
	 * The handler is created with the activity on the main thread, so renewRunnable also runs
	 * there.
	 */
	Handler handler = new Handler();
	/**
	 * A location can arrive after onPause. This flag keeps that late answer from scheduling a
	 * renewal.
	 */
	boolean isShowing = false;

	/**
	 * Each renewal asks for the location again; the code is drawn when it arrives.
	 */
	Runnable renewRunnable = new Runnable() {
		@Override
		public void run() {
			locationHelper.startGetLocation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_create);
		initTitlebar(getString(R.string.qrcode_checkin), true);

		ivQRCode = (ImageView) findViewById(R.id.ImageView_QRCodeCreateActivity_qrcode);
		locationHelper = new LocationHelper(getApplicationContext(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		progressShow(getString(R.string.creating_qrcode), true);
		locationHelper.startGetLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No renewals while the code is off screen; onResume makes a fresh one.
		isShowing = false;
		handler.removeCallbacks(renewRunnable);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		progressHide();

		JSONObject joCode = new JSONObject();
		// The code carries the signed-in user's rid, the trainer's id for a trainer.
		joCode.put("tid", YeedrivingApplication.userModel.getRid());
		// The phone's clock in milliseconds. A scanner compares it against its own clock.
		joCode.put("time", System.currentTimeMillis());
		joCode.put("longitude", location.getLongitude());
		joCode.put("latitude", location.getLatitude());

		try {
			// The code is two thirds of the screen width, e.g. 720 pixels on a 1080-pixel-wide
			// screen.
			int size = res.getDisplayMetrics().widthPixels * 2 / 3;
			ivQRCode.setImageBitmap(createQRCode(joCode.toJSONString(), size));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// Removing first means at most one renewal is ever pending, even if two location answers
		// arrive close together.
		handler.removeCallbacks(renewRunnable);
		if (isShowing) {
			handler.postDelayed(renewRunnable, RENEW_INTERVAL);
		}
	}

	/**
	 * Draws the text as a black-on-white QR code of about size x size pixels.
	 */
	private Bitmap createQRCode(String content, int size) throws WriterException {
		// The JSON is plain ASCII, so the default encoding serves and no charset marker is added.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so (x, y) is at y * width + x.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
