/*
 * Binds TrainingFeildModel entries from the public listData list to list rows, each showing an
 * image, a name, a distance and an address. getView reads the entry at the position, falls back to
 * a bundled default image when no image address is set, and shows empty text for a blank name or
 * address.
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
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainingFeildListAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater layoutInflater;
	/**
	 * Callers fill this list directly, and it starts empty, so getCount is 0 until entries are
	 * added.
	 */
	public ArrayList<TrainingFeildModel> listData;
	
	public TrainingFeildListAdapter(Context ctx) {
		mContext = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		listData = new ArrayList<TrainingFeildModel>();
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
		// The position is returned as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and does not reuse the passed convertView.
		convertView = layoutInflater.inflate(R.layout.item_trainingfeild_list, null);
		TrainingFeildModel trainingFeildModel = listData.get(position);
		
		ImageView ivAvatar = YCViewHolder.get(convertView, R.id.ImageView_TrainingFeildItem_avatar);
		TextView tvName = YCViewHolder.get(convertView, R.id.TextView_TrainingFeildItem_name);
		TextView tvDistance = YCViewHolder.get(convertView, R.id.TextView_TrainingFeildItem_distance);
		TextView tvAddress = YCViewHolder.get(convertView, R.id.TextView_TrainingFeildItem_address);
		
		String avatarUrl = trainingFeildModel.getTfimage();
		if (YCTool.isStringNull(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.default_image;
		} else {
			avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
		}
		ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar);
		String name = trainingFeildModel.getTfname();
		if (YCTool.isStringNull(name)) {
			name = "";
		}
		tvName.setText(name);
		// The distance is shown with a metre suffix, so 350 is displayed as "350m".
		tvDistance.setText(trainingFeildModel.getDistance()+"m");
		String address = trainingFeildModel.getTfaddress();
		// A blank address shows as empty text, the same as a blank name.
		if (YCTool.isStringNull(address)) {
			address = "";
		}
		tvAddress.setText(address);
		return convertView;
	}
}
