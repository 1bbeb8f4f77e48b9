package com.galsavio.yeedriving.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.FragmentAdapter;
import com.galsavio.yeedriving.base.BaseFragmentActivity;
import com.galsavio.yeedriving.widget.YCTabBar;
import com.galsavio.yeedriving.widget.YCViewPager;

/**
 * Main screen after the splash: the Home and Me tabs in a pager, switched by the tab bar below.
 */
public class MainActivity extends BaseFragmentActivity implements YCTabBar.YCTabBarCallback {

	YCTabBar tabbar;
	YCViewPager viewPager;
	FragmentAdapter fragmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initTitlebar(null, false);

		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// Tabs are added in the order of the adapter's positions, TAB_INDEX then TAB_ME.
		tabbar = (YCTabBar) findViewById(R.id.YCTabBar_MainActivity_tabbar);
		tabbar.addTabItem(getString(R.string.index), R.drawable.tab_index_n, R.drawable.tab_index_s);
		tabbar.addTabItem(getString(R.string.me), R.drawable.tab_me_n, R.drawable.tab_me_s);
		tabbar.setYCTabBarCallback(this);

		// The pager must be in the content view before the adapter creates the fragments, since
		// BaseFragment inflates its layout against it.
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());

		viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
		viewPager.setAdapter(fragmentAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
		// rebuilds either page.
		viewPager.setOffscreenPageLimit(2);
		// false: the first page is shown without a scroll animation.
		viewPager.setCurrentItem(FragmentAdapter.TAB_INDEX, false);
		// A page reached by swiping selects its tab; selecting the tab calls back with the page
		// already current, so nothing moves twice.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This keeps the tab bar in step with swipes. Pages and tabs share the same
				// indexes.
				tabbar.setSelectedItem(position);
			}
		});
	}

	@Override
	public void selectedYCTabBarIndex(int index) {
		// An index that is neither tab is ignored.
		if (index == FragmentAdapter.TAB_INDEX) {
			viewPager.setCurrentItem(FragmentAdapter.TAB_INDEX);
		} else if (index == FragmentAdapter.TAB_ME) {
			viewPager.setCurrentItem(FragmentAdapter.TAB_ME);
		}
	}
}
