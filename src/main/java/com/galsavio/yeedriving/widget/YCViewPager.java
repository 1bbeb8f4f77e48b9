package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager that holds the fragments of a screen. Pages change only through setCurrentItem (the
 * tab bar or a title bar button); a swipe is left to the page itself, so a map or a list inside a
 * page gets every touch.
 */
public class YCViewPager extends ViewPager {

	public YCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
