/*
 * Hosts the training-field map and list pages in one pager and switches between them from the
 * title bar's right button. The pager starts on the map page with the button set to the list
 * label, which matches the rule in changeMode. Each switch passes false, so the page changes
 * without a scroll animation.
 */
package com.galsavio.yeedriving.activity;

import android.os.Bundle;
import android.view.View;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.TrainingFeildListFragmentAdapter;
import com.galsavio.yeedriving.base.BaseFragmentActivity;
import com.galsavio.yeedriving.widget.YCViewPager;

public class TrainingFeildListActivity extends BaseFragmentActivity implements View.OnClickListener
{
	YCViewPager viewPager;
	TrainingFeildListFragmentAdapter fragmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trainingfeild_list);
		initTitlebar(getString(R.string.training_feild), true);

		initUI();
	}

	private void initUI()
	{
		fragmentAdapter = new TrainingFeildListFragmentAdapter(getSupportFragmentManager());
		viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
		viewPager.setAdapter(fragmentAdapter);
		// Keeps up to three pages on each side of the current one in memory instead of recreating
		// them on each switch.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(TrainingFeildListFragmentAdapter.MODE_MAP, false);
		setTitlebarRightButton(getString(R.string.list), this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnTitlebarRight) {
			changeMode();
		}
	}

	/**
	 * The button text names the page a tap will switch to, not the current one.
	 */
	private void changeMode()
	{
		if (viewPager.getCurrentItem() == TrainingFeildListFragmentAdapter.MODE_MAP) {
			viewPager.setCurrentItem(TrainingFeildListFragmentAdapter.MODE_LIST, false);
			btnTitlebarRight.setText(getString(R.string.map));
		} else {
			viewPager.setCurrentItem(TrainingFeildListFragmentAdapter.MODE_MAP, false);
			btnTitlebarRight.setText(getString(R.string.list));
		}
	}
}
