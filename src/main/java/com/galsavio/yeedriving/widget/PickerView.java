package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll picker drawn on a canvas: the items form a column, the selected one sits in
 * the middle in large dark text, the others fade and shrink with their distance from it. Dragging
 * moves the column; on release it settles on the nearest item and tells the PickerViewCallBack.
 */
public class PickerView extends View {

	/** Told the text of the item that ends up in the middle. */
	public interface PickerViewCallBack {
		void onPickerViewSelect(String text);
	}

	/** Rows shown in the view's height: the selected one and two on each side. */
	private static final int VISIBLE_ROWS = 5;
	/** Settling speed: pixels moved per frame at most, and the frame time. */
	private static final float SETTLE_STEP_DP = 4;
	private static final long SETTLE_FRAME_MS = 10;

	private final List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private PickerViewCallBack mCallBack;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMaxTextSize;
	private float mMinTextSize;
	private final int mSelectedColor = Color.rgb(0x33, 0x33, 0x33);
	private final int mOtherColor = Color.rgb(0x99, 0x99, 0x99);

	/** How far the column is dragged from the selected item, in pixels (down is positive). */
	private float mMoveLen = 0;
	private float mLastDownY;
	private final float mSettleStep;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mSettleTask = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(mMoveLen) <= mSettleStep) {
				mMoveLen = 0;
				invalidate();
				performSelect();
				return;
			}
			mMoveLen -= mMoveLen > 0 ? mSettleStep : -mSettleStep;
			invalidate();
			mHandler.postDelayed(this, SETTLE_FRAME_MS);
		}
	};

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mSettleStep = SETTLE_STEP_DP * getResources().getDisplayMetrics().density;
	}

	/**
	 * Shows these items. The second item starts in the middle (the first if there is only one):
	 * ChooseExpDialog reads 2 years when its picker was not moved. The callback is told the
	 * item now in the middle.
	 */
	public void setData(List<String> datas) {
		mHandler.removeCallbacks(mSettleTask);
		mDataList.clear();
		if (datas != null) {
			mDataList.addAll(datas);
		}
		mCurrentSelected = mDataList.size() > 1 ? 1 : 0;
		mMoveLen = 0;
		invalidate();
		performSelect();
	}

	public void setOnSelectListener(PickerViewCallBack callBack) {
		mCallBack = callBack;
	}

	private void performSelect() {
		if (mCallBack != null && mCurrentSelected < mDataList.size()) {
			mCallBack.onPickerViewSelect(mDataList.get(mCurrentSelected));
		}
	}

	private float rowHeight() {
		return getHeight() / (float) VISIBLE_ROWS;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMaxTextSize = rowHeight() * 0.6f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty() || getHeight() == 0) {
			return;
		}
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			float itemCenterY = centerY + (i - mCurrentSelected) * row + mMoveLen;
			if (itemCenterY < -row || itemCenterY > getHeight() + row) {
				continue;
			}
			// 1 in the middle, 0 at half the view's height away.
			float closeness = Math.max(0f, 1f - Math.abs(itemCenterY - centerY) / centerY);
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * closeness);
			boolean inMiddle = Math.abs(itemCenterY - centerY) < row / 2f;
			mPaint.setColor(inMiddle ? mSelectedColor : mOtherColor);
			mPaint.setAlpha((int) (80 + 175 * closeness));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(i), centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mSettleTask);
			mLastDownY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			moveSelectionWithDrag();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.post(mSettleTask);
			break;
		}
		return true;
	}

	/**
	 * Whenever the drag passes half a row the next item becomes the selected one and the offset is
	 * counted from it; at the ends of the list the column stops.
	 */
	private void moveSelectionWithDrag() {
		float row = rowHeight();
		if (row <= 0) {
			return;
		}
		while (mMoveLen > row / 2f) {
			if (mCurrentSelected == 0) {
				mMoveLen = Math.min(mMoveLen, row / 2f);
				break;
			}
			mCurrentSelected--;
			mMoveLen -= row;
		}
		while (mMoveLen < -row / 2f) {
			if (mCurrentSelected == mDataList.size() - 1) {
				mMoveLen = Math.max(mMoveLen, -row / 2f);
				break;
			}
			mCurrentSelected++;
			mMoveLen += row;
		}
	}
}
