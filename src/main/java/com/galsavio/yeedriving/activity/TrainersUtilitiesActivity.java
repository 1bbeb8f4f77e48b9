/*
 * Shows a trainer's tools as a three-item icon grid and opens the screen behind the tapped item.
 * initUI fills the adapter's list before attaching it to the grid. onItemClick maps each position
 * back to those entries by the order they were added. Publishing lessons is allowed only when the
 * application-wide trainer model is flagged as verified.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.UtilitiesAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.model.TrainerModel;

import java.util.HashMap;
import java.util.Map;

public class TrainersUtilitiesActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	UtilitiesAdapter adapter;

	GridView gvUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trainers_utilities);
		initTitlebar(getString(R.string.trainers_utilities), true);

		initUI();
		initData();
	}

	private void initUI()
	{
		gvUtils = (GridView) findViewById(R.id.GridView_TrainerUtilitiesActivity_utils);

		adapter = new UtilitiesAdapter(this);

		// Filled before setAdapter so the grid has its three entries when it first binds.
		uiSetUtilities();

		gvUtils.setAdapter(adapter);
		gvUtils.setOnItemClickListener(this);


	}

	private void initData()
	{
		fillUI();
	}

	private void fillUI()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Each entry is a map with an "icon" drawable id and a "title" string. The order here is the
	 * position order onItemClick relies on, so adding or reordering entries means updating that
	 * branch chain too.
	 */
	private void uiSetUtilities()
	{
		Map<String, Object> map;

		map = new HashMap<>();
		map.put("icon", R.drawable.icon_calendar);
		map.put("title", getString(R.string.lesson_publish));
		adapter.listData.add(map);

		map = new HashMap<>();
		map.put("icon", R.drawable.icon_list);
		map.put("title", getString(R.string.lesson_managment));
		adapter.listData.add(map);

		map = new HashMap<>();
		map.put("icon", R.drawable.icon_identify);
		map.put("title", getString(R.string.verified));
		adapter.listData.add(map);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		Intent intent;
		if (adapterView == gvUtils) {
			if (position == 0) {
				// A null flag counts as unverified, so it falls to the toast rather than unboxing
				// null in the comparison.
				Integer isVerified = YeedrivingApplication.trainerModel.getIsVerified();
				if (isVerified != null && isVerified == TrainerModel.IS_VERIFIED_YES) {
					intent = new Intent(TrainersUtilitiesActivity.this, LessonSelectActivity.class);
					startActivity(intent);
				} else {
					makeToast(R.string.lesson_publish_cant);
				}
			}
			else if (position == 1) {
				intent = new Intent(TrainersUtilitiesActivity.this, LessonLogActivity.class);
				startActivity(intent);
			}
			else if (position == 2) {
				intent = new Intent(TrainersUtilitiesActivity.this, TrainerProfileEditEntryActivity.class);
				startActivity(intent);
			}
		}
	}
}
