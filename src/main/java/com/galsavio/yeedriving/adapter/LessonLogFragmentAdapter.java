/*
 * Backs a two-page pager of LessonLogFragment instances, with appointments first and history
 * second.
 */
package com.galsavio.yeedriving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galsavio.yeedriving.activity.LessonLogFragment;

public class LessonLogFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The mode values double as page positions, because the constructor stores the appointment
	 * fragment at 0 and the history fragment at 1.
	 */
	public final static int MODE_APPOINTMENT = 0;
	public final static int MODE_HISTORY = 1;

	public Fragment[] fragments;

	private final int COUNT = 2;

	public LessonLogFragmentAdapter(FragmentManager fm) {
		super(fm);
		fragments = new Fragment[] { new LessonLogFragment(MODE_APPOINTMENT),
				new LessonLogFragment(MODE_HISTORY) };
	}

	/** Keeps the page the pager shows, which after a recreation is the fragment the framework restored. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return fragments[position] = (Fragment) super.instantiateItem(container, position);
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
