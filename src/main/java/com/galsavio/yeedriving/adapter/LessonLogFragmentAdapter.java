package com.galsavio.yeedriving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galsavio.yeedriving.activity.LessonLogFragment;

/**
 * Two pages built from LessonLogFragment in appointment and history mode, at positions 0 and 1.
 */
public class LessonLogFragmentAdapter extends FragmentPagerAdapter {

	public final static int MODE_APPOINTMENT = 0;
	public final static int MODE_HISTORY = 1;

	public Fragment[] fragments;

	private final int COUNT = 2;

	public LessonLogFragmentAdapter(FragmentManager fm) {
		super(fm);
		fragments = new Fragment[] { new LessonLogFragment(MODE_APPOINTMENT),
				new LessonLogFragment(MODE_HISTORY) };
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
