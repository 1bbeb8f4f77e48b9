/*
 * Lays out one day as 24 hour slots and colors each slot by the lesson in it and by who is
 * viewing. The constructor fills listData with placeholder lessons for periods 0 to 23. setData
 * then overwrites the slot for each incoming lesson's period; both go through getIndexByPeriod and
 * the indexInGrid table. getView formats each slot's hours, strikes through slots whose start has
 * passed, and picks a GridUiStatus. setStatus turns that status into a background and text color.
 */
package com.galsavio.yeedriving.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.YCViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class LessonSelectAdapter extends BaseAdapter {

	private enum GridUiStatus {
		RED, GREEN, GRAY, WHITE, SELECT,
	}

	UserModel userModel = null;

	Context mContext;
	LayoutInflater layoutInflater;
	ArrayList<LessonModel> listData;

	/**
	 * Maps a period to its list position as 4 × (period mod 6) + period / 6. So positions 0 to 3
	 * hold periods 0, 6, 12 and 18, and period 13 sits at position 6.
	 */
	int[] indexInGrid = new int[] { 0, 4, 8, 12, 16, 20, 1, 5, 9, 13,
			17, 21, 2, 6, 10, 14, 18, 22, 3, 7, 11, 15, 19, 23 };

	public LessonSelectAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = new ArrayList<LessonModel>();

		initGrids();
	}

	/**
	 * Each lesson replaces whatever is in its period's slot, so a later lesson with the same
	 * period wins, and slots not mentioned keep their earlier content. Lessons without a period
	 * are skipped. A period outside 0 to 23 would index past indexInGrid and throw. A null list
	 * does nothing and does not refresh the view.
	 */
	public void setData(ArrayList<LessonModel> data) {
		if (data != null) {
			for (LessonModel element : data) {
				getIndexByPeriod(element);
			}
			notifyDataSetChanged();
		}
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
		View view = layoutInflater.inflate(R.layout.item_lesson_select, null);
		LessonModel data = listData.get(position);

		LinearLayout llBackground = YCViewHolder.get(view,
				R.id.LinearLayout_LessonSelect_background);
		TextView tvTimeStart = YCViewHolder.get(view,
				R.id.TextView_LessonSelect_timeStart);
		TextView tvTimeEnd = YCViewHolder.get(view,
				R.id.TextView_LessonSelect_timeEnd);

		// period is unboxed here, which works because every entry has one: placeholders are given
		// periods and setData skips lessons without one.
		Integer period = data.getPeriod();
		String strPeriod;
		if (period < 10) {
			strPeriod = "0" + period;
		} else {
			strPeriod = "" + period;
		}
		String strTimeStart = " " + strPeriod + ":00 ";
		String strTimeEnd = " -" + strPeriod + ":59 ";
		tvTimeStart.setText(strTimeStart);
		tvTimeEnd.setText(strTimeEnd);

		// 当前时间已过，不可再操作的时间段为，中间画删除线
		if (data != null) {
			Date now = new Date();
			Date timeStart = data.getStartTime();
			boolean canOperate = now.before(timeStart);
			if (!canOperate) {
				tvTimeStart.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				tvTimeEnd.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

		if (userModel == null) {
			userModel = YeedrivingApplication.userModel;
		}
		Integer status = data.getStatus();
		// For user type 1, booked, normally ended and missed slots are red; open and ended-empty
		// slots are white; closed slots and slots with no status are gray.
		if (userModel.getUserType() == 1) {
			if (status == null || status == LessonModel.STATUS_CLOSED_APPOINTMENT) {
				setStatus(GridUiStatus.GRAY, llBackground, tvTimeStart,
						tvTimeEnd);
			} else if (status == LessonModel.STATUS_CAN_APPOINTMENT) {
				setStatus(GridUiStatus.WHITE, llBackground, tvTimeStart,
						tvTimeEnd);
			} else if (status == LessonModel.STATUS_MAKED_APPOINTMENT) {
				setStatus(GridUiStatus.RED, llBackground, tvTimeStart,
						tvTimeEnd);
			} else if (status == LessonModel.STATUS_END_APPOINTMENT_NORMAL) {
				setStatus(GridUiStatus.RED, llBackground, tvTimeStart,
						tvTimeEnd);
			} else if (status == LessonModel.STATUS_END_APPOINTMENT_TIMEOUT) {
				setStatus(GridUiStatus.RED, llBackground, tvTimeStart,
						tvTimeEnd);
			} else if (status == LessonModel.STATUS_END_APPOINTMENT_EMPTY) {
				setStatus(GridUiStatus.WHITE, llBackground, tvTimeStart,
						tvTimeEnd);
			}
		} else if (status == null || status == LessonModel.STATUS_CLOSED_APPOINTMENT
				|| status == LessonModel.STATUS_END_APPOINTMENT_EMPTY) {
			setStatus(GridUiStatus.GRAY, llBackground, tvTimeStart, tvTimeEnd);
		} else if (status == LessonModel.STATUS_CAN_APPOINTMENT) {
			setStatus(data.isSelected ? GridUiStatus.SELECT : GridUiStatus.WHITE,
					llBackground, tvTimeStart, tvTimeEnd);
		} else if (status == LessonModel.STATUS_MAKED_APPOINTMENT) {
			if (data.getLid().intValue() == userModel.getRid()) {
				setStatus(GridUiStatus.GREEN, llBackground, tvTimeStart,
						tvTimeEnd);
			} else {
				setStatus(GridUiStatus.RED, llBackground, tvTimeStart,
						tvTimeEnd);
			}
		}

		return view;
	}

	private void setStatus(GridUiStatus status, LinearLayout background,
			TextView timestart, TextView timeEnd) {
		if (status == GridUiStatus.GRAY) {
			background.setBackgroundResource(R.drawable.rounded_rect_gray);
			timestart.setTextColor(mContext.getResources().getColor(
					R.color.white));
			timeEnd.setTextColor(mContext.getResources().getColor(R.color.white));
		} else if (status == GridUiStatus.WHITE) {
			background
					.setBackgroundResource(R.drawable.rounded_rect_trans_stroke_gray);
			timestart.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
			timeEnd.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
		} else if (status == GridUiStatus.SELECT) {
			background
					.setBackgroundResource(R.drawable.rounded_rect_trans_stroke_green);
			timestart.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
			timeEnd.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
		} else if (status == GridUiStatus.GREEN) {
			background.setBackgroundResource(R.drawable.rounded_rect_green);
			timestart.setTextColor(mContext.getResources().getColor(
					R.color.white));
			timeEnd.setTextColor(mContext.getResources().getColor(R.color.white));
		} else if (status == GridUiStatus.RED) {
			background.setBackgroundResource(R.drawable.rounded_rect_red);
			timestart
					.setTextColor(mContext.getResources().getColor(R.color.white));
			timeEnd.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}

	private void initGrids() {
		// The placeholders are collected in a separate list because getIndexByPeriod overwrites
		// listData during the second loop. Iterating the copy still visits all 24 originals. Since
		// indexInGrid is a permutation of 0 to 23, every slot ends up filled exactly once.
		ArrayList<LessonModel> placeholders = new ArrayList<LessonModel>();
		for (int i = 0; i < 24; i++) {
			LessonModel element = new LessonModel();
			element.setPeriod(i);
			placeholders.add(element);
			listData.add(element);
		}
		for (LessonModel element : placeholders) {
			getIndexByPeriod(element);
		}
	}

	private int getIndexByPeriod(LessonModel lesson) {
		Integer period = lesson.getPeriod();
		if (period == null) {
			return -1;
		}
		listData.set(indexInGrid[period], lesson);
		return indexInGrid[period];
	}
}
