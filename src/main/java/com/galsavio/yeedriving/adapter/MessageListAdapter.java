/*
 * Shows each MessageModel in the public listData as a row with an unread marker, title, send time
 * and content. A new row is inflated for every position.
 */
package com.galsavio.yeedriving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.MessageModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	public ArrayList<MessageModel> listData;

	public MessageListAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = new ArrayList<MessageModel>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_message_list, null);
		MessageModel data = listData.get(position);

		View vIsread = YCViewHolder.get(view, R.id.View_MessageItem_isread);
		TextView tvTitle = YCViewHolder.get(view,
				R.id.TextView_MessageItem_title);
		TextView tvTime = YCViewHolder.get(view, R.id.TextView_MessageItem_time);
		TextView tvContent = YCViewHolder.get(view,
				R.id.TextView_MessageItem_content);

		// isRead
		Integer isread = data.getIsread();
		// Only an isread of exactly 1 hides the marker; null or any other value counts as unread.
		// INVISIBLE keeps the space the marker takes in the row.
		if (isread != null && isread == 1) {
			vIsread.setVisibility(View.INVISIBLE);
		} else {
			vIsread.setVisibility(View.VISIBLE);
		}

		// title
		String title = data.getTitle();
		// Empty fields are skipped rather than cleared. This relies on each row being freshly
		// inflated, so it starts with the layout's own text.
		if (!YCTool.isStringNull(title)) {
			tvTitle.setText(title);
		}

		// time
		String time = data.getSendTime();
		if (!YCTool.isStringNull(time)) {
			tvTime.setText(time);
		}

		// content
		String content = data.getContent();
		if (!YCTool.isStringNull(content)) {
			tvContent.setText(content);
		}

		return view;
	}
}
