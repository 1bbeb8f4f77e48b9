package com.galsavio.yeedriving.widget.clipimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The frame of the image clipper, drawn over the ClipZoomImageView: a square as wide as the view
 * less the horizontal padding on each side, centred vertically, with a white border; the area
 * outside the square is dimmed.
 */
public class ClipImageBorderView extends View {

	/** Horizontal space between the view's edges and the square, in px. */
	private int mHorizontalPadding;
	/** Border width of the square, in px. */
	private final int mBorderWidth;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int side = width - 2 * mHorizontalPadding;
		int verticalPadding = (height - side) / 2;

		// the dimmed outside: left, right, top and bottom of the square
		mPaint.setColor(Color.parseColor("#aa000000"));
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, mHorizontalPadding, height, mPaint);
		canvas.drawRect(width - mHorizontalPadding, 0, width, height, mPaint);
		canvas.drawRect(mHorizontalPadding, 0, width - mHorizontalPadding, verticalPadding, mPaint);
		canvas.drawRect(mHorizontalPadding, height - verticalPadding, width - mHorizontalPadding, height, mPaint);

		// the square's border
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mHorizontalPadding, verticalPadding, width - mHorizontalPadding,
				height - verticalPadding, mPaint);
	}

	/** Horizontal space between the view's edges and the square, in px. */
	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
		invalidate();
	}
}
