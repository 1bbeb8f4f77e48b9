package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cropped to the largest circle that fits the view (used for
 * avatars). The picture fills the circle the way centerCrop fills a rectangle.
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, because the plain image would otherwise be drawn over the
		// circle.
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap == null) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		float centerX = getPaddingLeft() + contentWidth / 2f;
		float centerY = getPaddingTop() + contentHeight / 2f;

		// Scale the bitmap so its shorter side covers the circle, centred on the circle.
		float diameter = radius * 2;
		// The larger scale makes the bitmap cover the circle. A 400 x 300 bitmap in a 200-pixel
		// circle scales by 0.667 to 267 x 200, and its sides are cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// The shifts centre the scaled bitmap on the circle.
		mShaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
				centerY - bitmap.getHeight() * scale / 2f);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		// A new shader on each draw picks up a drawable changed since the last draw.
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(centerX, centerY, radius, mBitmapPaint);
	}

	/** A bitmap of the drawable: its own for a BitmapDrawable, otherwise the drawable drawn into one. */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Shapes and colours have no size of their own: draw them at the view's size.
		if (width <= 0 || height <= 0) {
			// At least 1, since createBitmap throws on a zero width or height, as happens before
			// layout.
			width = Math.max(getWidth(), 1);
			height = Math.max(getHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
