/*
 * Binds a list of TrainerModel entries to list rows. Each row shows an avatar, a name, a licence
 * label, a rating, an opened-lessons label and a self introduction. Callers fill the public
 * listData list, and getView reads the entry at each position and fills one row from it.
 * fillOpenedLessons is static, so other screens can colour and word an opened-lessons label the
 * same way without an adapter instance.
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
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainerListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	/**
	 * Callers fill this list directly. It starts empty rather than null, and getCount, getItem and
	 * getView all read it without copying.
	 */
	public ArrayList<TrainerModel> listData;

	public TrainerListAdapter(Context ctx) {
		mContext = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		listData = new ArrayList<TrainerModel>();
	}

	/**
	 * A count above zero gives green text with the count, while null, zero or a negative count
	 * gives red text and the "no lessons" string.
	 */
	public static void fillOpenedLessons(Context mContext, TextView tvOpendLessons, Integer openedLessons) {
		String openedLessonTxt;
		if (openedLessons!=null && openedLessons>0) {
			tvOpendLessons.setTextColor(mContext.getResources().getColor(R.color.theme_green));
			// For openedLessons 3, every "${count}" in the string resource becomes "3".
			openedLessonTxt = mContext.getString(R.string.opened_lessons_yes).replace("${count}", ""+openedLessons);
		} else {
			tvOpendLessons.setTextColor(mContext.getResources().getColor(R.color.theme_red));
			openedLessonTxt = mContext.getString(R.string.opened_lessons_no);
		}
		tvOpendLessons.setText(openedLessonTxt);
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
		// The position doubles as the id, so ids follow list order and not any trainer field.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from the layout, and the passed convertView is replaced
        // rather than reused.
        convertView = layoutInflater.inflate(R.layout.item_trainer_list, null);
        TrainerModel trainerModel = listData.get(position);

		ImageView ivAvatar = YCViewHolder.get(convertView,
				R.id.ImageView_TrainerItem_avatar);
		TextView tvName = YCViewHolder.get(convertView,
				R.id.TextView_TrainerItem_trainerName);
		TextView tvType = YCViewHolder.get(convertView,
				R.id.TextView_TrainerItem_trainerType);
		RatingBar rbScore = YCViewHolder.get(convertView,
				R.id.RatingBar_TrainerItem_score);
		TextView tvDescription = YCViewHolder.get(convertView,
				R.id.TextView_TrainerItem_description);
		

		String avatarUrl = trainerModel.getAvatarurl();
		if (YCTool.isStringNull(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.default_avatar_jpg;
		} else {
			avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
		}
		ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar);
		tvName.setText(trainerModel.getRealname());
		Integer licence = trainerModel.getTrainingLicenceType();
		// Any licence value other than the C2 constant shows the C1 label, and a null licence
		// clears the text.
		if (licence != null ) {
			String licenceType;
			if (licence == TrainerModel.TRAINING_LICENCE_TYPE_C2) {
				licenceType = mContext.getString(R.string.license_type_c2);
			} else {
				licenceType = mContext.getString(R.string.license_type_c1);
			}
			tvType.setText(licenceType);
		} else {
			tvType.setText("");
		}
		TextView tvOpendLessons = YCViewHolder.get(convertView, R.id.TextView_TrainerItem_openedLessons);
		fillOpenedLessons(mContext, tvOpendLessons, trainerModel.getOpenedLessons());
		rbScore.setRating(trainerModel.getRating());

		String description = trainerModel.getSelfIntro();
		// A null introduction shows as empty text.
		if (description != null) {
			tvDescription.setText(description);
		} else {
			tvDescription.setText("");
		}
		return convertView;
	}
}
