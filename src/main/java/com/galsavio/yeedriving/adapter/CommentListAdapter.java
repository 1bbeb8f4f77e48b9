/*
 * Renders each comment as a list row showing the commenter's avatar, name, text, star score and
 * creation time. The public listData list is the only data source: getCount reports its size,
 * getItem and getView index into it, and getItemId is just the position. Every getView call
 * inflates a fresh row and fills it from the CommentModel at that position. Strings that
 * YCTool.isStringNull rejects become empty text, so a missing value never reaches a view.
 */
package com.galsavio.yeedriving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	public ArrayList<CommentModel> listData;

	public CommentListAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = new ArrayList<CommentModel>();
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
		View view = layoutInflater.inflate(R.layout.item_comment_list, null);
		CommentModel data = listData.get(position);
		ImageView ivAvatar = YCViewHolder.get(view,
				R.id.ImageView_CommentItem_avatar);
		TextView tvName = YCViewHolder.get(view,
				R.id.TextView_CommentItem_name);
		TextView tvComment = YCViewHolder.get(view,
				R.id.TextView_CommentItem_comment);
		RatingBar rbScore = YCViewHolder.get(view,
				R.id.RatingBar_CommentItem_score);
		TextView tvTime = YCViewHolder.get(view,
				R.id.TextView_CommentItem_time);

		String avatarUrl = data.getAvatar();
		if(YCTool.isStringNull(avatarUrl)){
			avatarUrl = "drawable://" + R.drawable.default_avatar_jpg;
		}else{
			avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
		}
		ImageLoader.getInstance().displayImage(
				avatarUrl,ivAvatar);
		
		String name = data.getName();
		if (YCTool.isStringNull(name)) {
			name = "";
		}
		tvName.setText(name);

		String content = data.getContent();
		if (YCTool.isStringNull(content)) {
			content = "";
		}
		tvComment.setText(content);

		Float rating = data.getRating();
		// A comment with no rating shows a full five-star score rather than an empty bar.
		rbScore.setRating(rating == null ? 5 : rating);

		String createTime = data.getCreateTime();
		if (YCTool.isStringNull(createTime)) {
			createTime = "";
		}
		tvTime.setText(createTime);

		return view;
	}
}
