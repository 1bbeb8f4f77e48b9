/*
 * Lists training fields under two tabs, level 2 and level 3, and opens a field's detail screen on
 * tap. initData asks the shared TrainingFeildManager to load the list. On success the static
 * result is split by training level into two lists, and the adapter is pointed at the one for the
 * selected tab. Tab changes only swap which list the adapter shows, without a new request.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.TrainingFeildListAdapter;
import com.galsavio.yeedriving.base.BaseFragment;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCTabBar;

import java.util.ArrayList;

public class TrainingFeildListFragment extends BaseFragment implements AdapterView.OnItemClickListener, YCTabBar.YCTabBarCallback
{
	ListView lvFeildList;
	TrainingFeildListAdapter adapter;
	YCTabBar tabBar;

	ArrayList<TrainingFeildModel> listDataLevel2;
	ArrayList<TrainingFeildModel> listDataLevel3;

	@Override
	protected int setContentView()
	{
		return R.layout.fragment_training_feild_list;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Starting with empty lists means a tab switch before the load finishes shows an empty
		// list, not a null one.
		listDataLevel2 = new ArrayList<>();
		listDataLevel3 = new ArrayList<>();

		initUI();
		initData();
	}

	private void initUI()
	{
		lvFeildList = (ListView) layout.findViewById(R.id.ListView_TrainingFeildListFragment_feildList);
		adapter = new TrainingFeildListAdapter(getActivity());
		lvFeildList.setAdapter(adapter);
		lvFeildList.setOnItemClickListener(this);

		tabBar = (YCTabBar) layout.findViewById(R.id.YCTabBar_TrainingFeildListFragment_tabbar);
		tabBar.setYCTabBarCallback(this);
		// Tabs are added level 2 first, so index 0 means level 2 and any other index means level
		// 3, both here and in onSuccess.
		tabBar.addTabItemNoIcon(getString(R.string.training_level2));
		tabBar.addTabItemNoIcon(getString(R.string.training_level3));
	}

	private void initData()
	{
		YeedrivingApplication.trainingFeildManager.requestTrainingFeildList(new ViewCallBack()
		{
			@Override
			public void onSuccess()
			{
				// Fresh lists on every success, so a repeated load does not add duplicates; fields
				// with a null or other level are left out of both.
				listDataLevel2 = new ArrayList<>();
				listDataLevel3 = new ArrayList<>();
				for (TrainingFeildModel element: TrainingFeildManager.listDataTrainingFeild) {
					Integer level = element.getTraininglevel();
					if (level != null) {
						if (level == TrainingFeildModel.TRAINING_LEVEL_2) {
							listDataLevel2.add(element);
						}
						else if (level == TrainingFeildModel.TRAINING_LEVEL_3) {
							listDataLevel3.add(element);
						}
					}
				}
				// After loading, the selected tab's list is shown.
				adapter.listData = (tabBar.getCurrentSelectedIndex() == 0) ? listDataLevel2 : listDataLevel3;
				fillUI();
			}

			@Override
			public void onFailure(String errorMsg)
			{
				// Once the screen is gone the fragment has no activity to show it with.
				if (getActivity() != null) {
					makeToast(getString(R.string.training_feild_list_failed) + ":\n" + errorMsg);
				}
			}
		});
	}

	private void fillUI()
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// position indexes the list the adapter currently shows, which is the selected tab's list.
		TrainingFeildModel data = adapter.listData.get(position);

		Intent intent = new Intent(getActivity(), TrainingFeildActivity.class);
		intent.putExtra("TrainingFeildModel", data);
		startActivity(intent);
	}

	@Override
	public void selectedYCTabBarIndex(int index)
	{
		// Swaps the adapter's list by reference; both lists belong to this fragment and are
		// replaced whole on the next load.
		adapter.listData = (index == 0) ? listDataLevel2 : listDataLevel3;
		adapter.notifyDataSetChanged();
	}
}
