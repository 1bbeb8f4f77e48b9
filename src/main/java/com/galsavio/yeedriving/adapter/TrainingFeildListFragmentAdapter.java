/*
 * Supplies the two pages of a view pager: the map fragment at index 0 and the list fragment at
 * index 1, matching MODE_MAP and MODE_LIST.
 */
package com.galsavio.yeedriving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galsavio.yeedriving.activity.TrainingFeildListFragment;
import com.galsavio.yeedriving.activity.TrainingFeildMapFragment;

public class TrainingFeildListFragmentAdapter extends FragmentPagerAdapter {

	private final int COUNT = 2;
	public static final int MODE_MAP = 0;
	public static final int MODE_LIST = 1;
	
	/**
	 * Both fragments are created once with the adapter, so getItem hands back the same instances
	 * every time. An id other than 0 or 1 throws an index exception.
	 */
	public Fragment fragments[] = {
			new TrainingFeildMapFragment(),
			new TrainingFeildListFragment()
		};
	
	public TrainingFeildListFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int id) {
		return fragments[id];
	}

	@Override
	public int getCount() {
		return COUNT;
	}

}
