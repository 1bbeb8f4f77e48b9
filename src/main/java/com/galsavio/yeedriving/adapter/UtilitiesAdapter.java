/*
 * Feeds a grid of tool cells from listData: getCount, getItem and getView all index that list, and
 * getView inflates item_utilities and fills its icon and title from the map at that position.
 */
package com.galsavio.yeedriving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Grid cells of the trainer's tools; each item of listData holds "icon" (a drawable id) and
 * "title" (a string).
 */
public class UtilitiesAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	/**
	 * Public so callers fill it directly; positions in the grid follow its order.
	 */
	public ArrayList<Map<String, Object>> listData;

	public UtilitiesAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_utilities, null);
		Map<String, Object> data = listData.get(position);

		ImageView ivIcon = YCViewHolder.get(view, R.id.ImageView_UtilitiesItem_icon);
		TextView tvTitle = YCViewHolder.get(view, R.id.TextView_UtilitiesItem_title);

		// The value must be an Integer drawable id; a missing "icon" unboxes null and throws.
		ivIcon.setImageResource((Integer) data.get("icon"));
		tvTitle.setText((String) data.get("title"));
		return view;
	}
}
