/*
 * Turns each LessonModel in the public listData into a row showing the lesson's year, its
 * month-day and its one-hour time slot. A new row is inflated for every position.
 */
package com.galsavio.yeedriving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.YCViewHolder;

import java.util.ArrayList;

public class LessonListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	public ArrayList<LessonModel> listData;

	public LessonListAdapter(Context context) {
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
		View view = layoutInflater.inflate(R.layout.item_lesson_list, null);
		LessonModel data = listData.get(position);
		TextView tvYear = YCViewHolder.get(view,
				R.id.TextView_LessonListItem_year);
		TextView tvMonthAndDay = YCViewHolder.get(view,
				R.id.TextView_LessonListItem_monthAndDay);
		TextView tvStartTime = YCViewHolder.get(view,
				R.id.TextView_LessonListItem_startTime);
		TextView tvEndTime = YCViewHolder.get(view,
				R.id.TextView_LessonListItem_endTime);
		
		String date = data.getDate();
		// The date must have at least three dash-separated parts in year-month-day order. The
		// first part fills the year view, and the second and third are rejoined as month-day. With
		// fewer parts the array indexing throws.
		if(!YCTool.isStringNull(date)){
			String[] dateParts = date.split("-");
			String year = dateParts[0];
			String month = dateParts[1];
			String day = dateParts[2];
			tvYear.setText(year);
			tvMonthAndDay.setText(month + "-" + day);
		}
		
		Integer period = data.getPeriod();
		// The period is an hour of the day, zero-padded to two digits. Period 7 shows 07:00 and "
		// - 07:59", and period 14 shows 14:00 and " - 14:59". With no period, both time views keep
		// their layout text.
		if(period != null){
			String s;
			if(period < 10){
				s = "0" + period;
			}else{
				s = "" + period;
			}
			tvStartTime.setText(s + ":00");
			tvEndTime.setText(" - " + s + ":59");
		}

		return view;
	}
}
