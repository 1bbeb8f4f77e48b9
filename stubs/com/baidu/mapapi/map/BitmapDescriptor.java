// Stand-in for the Baidu map SDK, which no registry serves: a marker or window picture, a drawable resource or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDescriptor {
	final int resId;
	Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	void showIn(ImageView view) {
		if (bitmap != null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
		} else if (resId != 0) {
			view.setImageResource(resId);
		}
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
