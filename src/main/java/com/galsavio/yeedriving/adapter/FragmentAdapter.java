/*
 * Supplies the two pages of a pager: the index fragment at TAB_INDEX and the me fragment at
 * TAB_ME, which are also their array positions.
 */
package com.galsavio.yeedriving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galsavio.yeedriving.activity.IndexFragment;
import com.galsavio.yeedriving.activity.MeFragment;

public class FragmentAdapter extends FragmentPagerAdapter {

	public final static int TAB_INDEX = 0;
	public final static int TAB_ME = 1;
	
	/**
	 * These are static, so the first adapter creates the fragments and every later adapter in the
	 * same process reuses the same instances.
	 */
	public static IndexFragment indexFragment;
	public static MeFragment meFragment;
	
	public Fragment[] fragments;

	private final int COUNT = 2;

	
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
		if(indexFragment == null){
			indexFragment = new IndexFragment();
		}
		if(meFragment == null){
			meFragment = new MeFragment();
		}
		fragments = new Fragment[] { indexFragment, meFragment };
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
