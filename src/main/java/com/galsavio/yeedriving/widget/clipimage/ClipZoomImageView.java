package com.galsavio.yeedriving.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The picture of the image clipper, under a ClipImageBorderView. The picture is first scaled to
 * cover the frame's square and centred; then it can be zoomed with two fingers (up to four times
 * that scale, never below it), dragged with one, and turned by a quarter with rotate(). It always
 * covers the square, so clip() gives a square bitmap of picture only.
 */
public class ClipZoomImageView extends ImageView implements OnScaleGestureListener,
		View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float SCALE_MAX_TIMES = 4.0f;

	/** The scale that makes the picture just cover the square; the smallest allowed. */
	private float initScale = 1.0f;
	private boolean once = true;

	private final float[] matrixValues = new float[9];
	private final Matrix mScaleMatrix = new Matrix();
	private final ScaleGestureDetector mScaleGestureDetector;

	private float mLastX;
	private float mLastY;
	private int lastPointerCount;

	/** Horizontal space between the view's edges and the square, in px. */
	private int mHorizontalPadding;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);
	}

	/** Horizontal space between the view's edges and the square, in px. */
	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	private int getSquareSide() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	private int getVerticalPadding() {
		return (getHeight() - getSquareSide()) / 2;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/** After the first layout: scale the picture to cover the square and centre it. */
	@Override
	public void onGlobalLayout() {
		if (!once) {
			return;
		}
		Drawable d = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (d == null || width == 0 || height == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		int side = getSquareSide();
		initScale = Math.max(side * 1.0f / dw, side * 1.0f / dh);

		mScaleMatrix.reset();
		mScaleMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
		mScaleMatrix.postScale(initScale, initScale, width / 2f, height / 2f);
		setImageMatrix(mScaleMatrix);
		once = false;
	}

	/** The current scale of the picture, whatever its rotation. */
	public final float getScale() {
		mScaleMatrix.getValues(matrixValues);
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];
		return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
	}

	/** The picture's bounds on the view, as the matrix places it. */
	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mScaleMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();
		float maxScale = initScale * SCALE_MAX_TIMES;
		if ((scale < maxScale && scaleFactor > 1.0f) || (scale > initScale && scaleFactor < 1.0f)) {
			if (scaleFactor * scale < initScale) {
				scaleFactor = initScale / scale;
			}
			if (scaleFactor * scale > maxScale) {
				scaleFactor = maxScale / scale;
			}
			mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			checkBorder();
			setImageMatrix(mScaleMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);

		// The drag follows the centre of all fingers; a change in their number restarts it.
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		if (pointerCount != lastPointerCount) {
			mLastX = x;
			mLastY = y;
		}
		lastPointerCount = pointerCount;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mScaleMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	/** Turns the picture a quarter clockwise about the view's centre. */
	public void rotate() {
		if (getDrawable() == null) {
			return;
		}
		mScaleMatrix.postRotate(90, getWidth() / 2f, getHeight() / 2f);
		checkBorder();
		setImageMatrix(mScaleMatrix);
	}

	/** The part of the picture inside the square, as a bitmap of the square's size on screen. */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		int side = getSquareSide();
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, getVerticalPadding(), side, side);
	}

	/** Moves the picture so it covers the square again, after a drag, zoom or turn. */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		float deltaX = 0;
		float deltaY = 0;
		int width = getWidth();
		int height = getHeight();
		int verticalPadding = getVerticalPadding();

		if (rect.width() >= width - 2 * mHorizontalPadding) {
			if (rect.left > mHorizontalPadding) {
				deltaX = -rect.left + mHorizontalPadding;
			}
			if (rect.right < width - mHorizontalPadding) {
				deltaX = width - mHorizontalPadding - rect.right;
			}
		} else {
			deltaX = width / 2f - rect.centerX();
		}
		if (rect.height() >= height - 2 * verticalPadding) {
			if (rect.top > verticalPadding) {
				deltaY = -rect.top + verticalPadding;
			}
			if (rect.bottom < height - verticalPadding) {
				deltaY = height - verticalPadding - rect.bottom;
			}
		} else {
			deltaY = height / 2f - rect.centerY();
		}
		mScaleMatrix.postTranslate(deltaX, deltaY);
	}
}
