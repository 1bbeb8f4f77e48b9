package com.galsavio.yeedriving.utils;

import android.util.SparseArray;
import android.view.View;

// keeps the views of a list item found once in the item's tag
public class YCViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The item's tag is taken over. Any other tag object set on the view makes this cast
		// throw.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// An id that is not found caches null, so the lookup runs again on the next call.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
