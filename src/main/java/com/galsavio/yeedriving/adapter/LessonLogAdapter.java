/*
 * Builds the rows of a lesson history list from the public listData. Each row shows the date, the
 * hour slot, the other party's name and avatar, the training field with its level, and a colored
 * status label. Which party is shown depends on the logged-in user's type, read from
 * YeedrivingApplication.userModel and cached in userModel. The training field is looked up through
 * TrainingFeildManager by the lesson's tfid. Each row is inflated fresh, so any view a branch
 * leaves unset shows the layout's own text rather than a value from another lesson.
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
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LessonLogAdapter extends BaseAdapter {

	/**
	 * Filled on the first getView call and then kept for the adapter's lifetime. If the
	 * application's userModel is later reassigned, this adapter does not see it.
	 */
	UserModel userModel = null;

	Context mContext;
	LayoutInflater layoutInflater;
	public ArrayList<LessonModel> listData;

	public LessonLogAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = new ArrayList<LessonModel>();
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
		View view = layoutInflater.inflate(R.layout.item_lesson_log, null);
		LessonModel data = listData.get(position);

		ImageView ivAvatar = YCViewHolder.get(view,
				R.id.ImageView_LessonLogItem_avatar);
		TextView tvDate = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_date);
		TextView tvStartTime = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_startTime);
		TextView tvEndTime = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_endTime);
		TextView tvName = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_name);
		TextView tvLevel = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_level);
		TextView tvTrainingfeild = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_trainingfeild);
		TextView tvStatus = YCViewHolder.get(view,
				R.id.TextView_LessonLogItem_status);

		String strDate = data.getDate();
		if (!YCTool.isStringNull(strDate)) {
			tvDate.setText(strDate);
		}

		Integer period = data.getPeriod();
		// Uses the same hour formatting as the lesson list: period 9 gives 09:00 and " - 09:59".
		if (period != null) {
			String s;
			if (period < 10) {
				s = "0" + period;
			} else {
				s = "" + period;
			}
			tvStartTime.setText(s + ":00");
			tvEndTime.setText(" - " + s + ":59");
		}

		if (userModel == null) {
			userModel = YeedrivingApplication.userModel;
		}
		String trainername = null;
		String learnername = null;
		String avatarUrl = "";
		// User type 0 sees the trainer's real name and avatar, and type 1 sees the learner's. Any
		// other type leaves the name unset and avatarUrl empty, which falls through to the default
		// avatar below.
		int usertype = userModel.getUserType();
		if (usertype == 0) {
			trainername = data.getTrainerReal();
			if (!YCTool.isStringNull(trainername)) {
				tvName.setText(trainername);
			}
			avatarUrl = data.getTrainerUrl();
		} else if (usertype == 1) {
			learnername = data.getLearnerReal();
			if (!YCTool.isStringNull(learnername)) {
				tvName.setText(learnername);
			}
			avatarUrl = data.getLearnerUrl();
		}

		if (YCTool.isStringNull(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.default_avatar_jpg;
		} else {
			avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
		}
		ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar);

		Integer tfid = data.getTfid();
		TrainingFeildModel trainingFeildModel = TrainingFeildManager
				.getTrainingField(tfid);
		// An unknown field id yields no model, so the field and level views stay as laid out. Only
		// training levels 2 and 3 have a label.
		if (trainingFeildModel != null) {
			String trainingfeildname = trainingFeildModel.getTfname();
			tvTrainingfeild.setText(trainingfeildname);
			Integer traininglevel = trainingFeildModel.getTraininglevel();
			if(traininglevel != null){
				if(traininglevel == TrainingFeildModel.TRAINING_LEVEL_2){
					tvLevel.setText(mContext.getString(R.string.training_level2));
				}else if(traininglevel == TrainingFeildModel.TRAINING_LEVEL_3){
					tvLevel.setText(mContext.getString(R.string.training_level3));
				}
			}
		}

		int status = data.getStatus();
		String strStatus = "";
		// Closed, open and ended-empty lessons get an empty status text. A normally ended lesson
		// is first set to green "checked in". If it already has a rating, the yellow "has comment"
		// label overwrites that, so the rating check must stay after the green assignment.
		if (status == LessonModel.STATUS_CLOSED_APPOINTMENT
				|| status == LessonModel.STATUS_CAN_APPOINTMENT
				|| status == LessonModel.STATUS_END_APPOINTMENT_EMPTY) {
		} else if (status == LessonModel.STATUS_MAKED_APPOINTMENT) {
			tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.theme_orange));
			strStatus = mContext.getString(R.string.status_maked_a);
		} else if (status == LessonModel.STATUS_END_APPOINTMENT_NORMAL) {
			tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.theme_green));
			strStatus = mContext.getString(R.string.checked_in);

			Float rating = data.getRating();
			if (rating != null) {
				tvStatus.setTextColor(mContext.getResources().getColor(
						R.color.theme_yellow));
				strStatus = mContext.getString(R.string.has_comment);
			}
		} else if (status == LessonModel.STATUS_END_APPOINTMENT_TIMEOUT) {
			tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.theme_red));
			strStatus = mContext.getString(R.string.status_end_noshow);
		}
		tvStatus.setText(strStatus);

		return view;
	}
}
