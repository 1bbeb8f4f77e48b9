package com.galsavio.yeedriving.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The ListView that goes inside a PullToRefreshLayout: it can be pulled down when its first row is
 * fully shown at the top, and pulled up when its last row is fully shown at the bottom (an empty
 * list both ways).
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// getChildAt(0) is the first visible row, not adapter row 0, so the position must also be
		// 0; a top at or below the padding means the row is fully shown.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// Children hold only the visible rows, so the last one's index is counted from the first
		// visible position.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
	}
}
