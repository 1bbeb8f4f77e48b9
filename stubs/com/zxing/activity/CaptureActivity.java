// Stand-in for the camera QR scanner library, which no registry serves: reads the QR image file named by the system property yeedriving.scan.file with zxing core and returns its text in extra "result" (RESULT_OK), else RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	public static final String PROP_SCAN_FILE = "yeedriving.scan.file";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty(PROP_SCAN_FILE));
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the QR code in the image file, or null if there is no file or no readable code. */
	static String decode(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		// decodeStream, not decodeFile: the host's native decodeFile reaches into the file descriptor,
		// which Java 17 keeps closed to it
		Bitmap bitmap = null;
		try (InputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w("CaptureActivity", "can't read " + path, e);
		}
		if (bitmap == null) {
			Log.w("CaptureActivity", "no image at " + path);
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			Log.w("CaptureActivity", "no QR code read from " + path, e);
			return null;
		}
	}
}
