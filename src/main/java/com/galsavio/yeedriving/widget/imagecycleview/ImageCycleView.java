package com.galsavio.yeedriving.widget.imagecycleview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.ADInfo;
import com.galsavio.yeedriving.utils.YCTool;

import java.util.ArrayList;

/**
 * A banner of pictures (ads, training field photos): a ViewPager of images with a row of dots
 * that marks the page shown. Once started it moves to the next page every few seconds and from the
 * last back to the first; a finger on it holds it still. The pictures are loaded by the listener,
 * from the server path each ADInfo names, and a tap on one goes to the listener too.
 */
public class ImageCycleView extends LinearLayout {

	/** Loads a picture into its page and hears taps on a page. */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(ADInfo info, int position, View imageView);
	}

	/** Time each page stays before the next one. */
	private static final long CYCLE_DELAY_MS = 3000;

	private final Context mContext;
	private final ViewPager mBannerPager;
	private final ViewGroup mGroup;
	private ImageView[] mImageViews;
	private final ArrayList<ADInfo> mInfoList = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private final ImageCycleAdapter mAdapter = new ImageCycleAdapter();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			int count = mAdapter.getCount();
			if (count > 1) {
				mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % count);
			}
			mHandler.postDelayed(this, CYCLE_DELAY_MS);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mBannerPager = (ViewPager) findViewById(R.id.pager_banner);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mBannerPager.setAdapter(mAdapter);
		mBannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	/**
	 * Shows these pictures, one page each, from the first, and starts the cycle. Each picture's
	 * path (getCoverImgUrl) is turned into a server image address for listener.displayImage.
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
		mListener = listener;
		mInfoList.clear();
		if (infoList != null) {
			mInfoList.addAll(infoList);
		}

		mGroup.removeAllViews();
		mImageViews = new ImageView[mInfoList.size()];
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		int dotMargin = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.leftMargin = dotMargin;
			params.rightMargin = dotMargin;
			dot.setLayoutParams(params);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		// A single picture needs no dots.
		mGroup.setVisibility(mImageViews.length > 1 ? View.VISIBLE : View.GONE);

		mAdapter.notifyDataSetChanged();
		mBannerPager.setCurrentItem(0, false);
		markDot(0);
		startImageCycle();
	}

	/** Starts (or restarts) moving to the next page every few seconds. */
	public void startImageCycle() {
		mHandler.removeCallbacks(mImageTimerTask);
		mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY_MS);
	}

	/** Stops the cycle, e.g. while the screen is paused. */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	private void markDot(int position) {
		if (mImageViews == null) {
			return;
		}
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(i == position ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pushImageCycle();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startImageCycle();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Pages are rebuilt when the list changes. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ADInfo info = mInfoList.get(position);
			ImageView imageView = new ImageView(mContext);
			imageView.setId(R.id.ad_image);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(info, position, v);
					}
				}
			});
			container.addView(imageView);
			if (mListener != null) {
				mListener.displayImage(YCTool.getImageUrl(info.getCoverImgUrl()), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
