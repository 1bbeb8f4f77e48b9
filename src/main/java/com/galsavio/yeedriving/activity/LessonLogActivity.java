/*
 * Lists the learner's lessons on two pages, upcoming and past, fetched through a LessonLogManager
 * each time the screen resumes. On success the manager's two lists are handed to the pager's
 * fragments and a BROADCAST_LESSON_LOG broadcast is sent, which the fragments use to redraw. In
 * selector mode the tab bar is hidden, the pager stays on the upcoming page, and that page's
 * fragment is told to start a check-in scan when a lesson is tapped.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.LessonLogFragmentAdapter;
import com.galsavio.yeedriving.base.BaseFragmentActivity;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.manager.page.LessonLogManager;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCTabBar;
import com.galsavio.yeedriving.widget.YCViewPager;

public class LessonLogActivity extends BaseFragmentActivity implements YCTabBar.YCTabBarCallback
{
    YCTabBar tabbar;
    YCViewPager viewPager;
    LessonLogFragmentAdapter fragmentAdapter;

    int currentPage = 1;
    /**
     * Every request asks for page currentPage with 100 items.
     */
    final int pageSize = 100;

    /**
     * Static, so it is shared by all instances and replaced each time onCreate runs.
     */
    public static LessonLogManager logManager;

    boolean isSelector = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_log);

        isSelector = getIntent().getBooleanExtra("isSelector", false);

        initTitlebar(getString(R.string.lesson_log), true);
        logManager = new LessonLogManager();

        initUI();
    }

    boolean isFirstIn = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstIn)
        {
            isFirstIn = false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so returning from
        // another screen shows fresh lists.
        initData();
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        tabbar = (YCTabBar) findViewById(R.id.YCTabBar_LearnerLessonLogActivity_tabbar);
        tabbar.addTabItemNoIcon(getString(R.string.appointment_maked));
        tabbar.addTabItemNoIcon(getString(R.string.appointment_history));
        tabbar.setYCTabBarCallback(this);
        if (isSelector)
        {
            tabbar.setVisibility(View.GONE);
        }

        fragmentAdapter = new LessonLogFragmentAdapter(getSupportFragmentManager());

        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // Keeps neighbouring pages in memory; with only two pages, both stay alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(LessonLogFragmentAdapter.MODE_APPOINTMENT, false);
    }

    private void initData()
    {
        logManager.getLessonListByPage(currentPage, pageSize, new ViewCallBack()
        {
            @Override
            public void onConnectionStart()
            {
                super.onConnectionStart();
                progressShow(getString(R.string.loading_msg), true);
            }

            @Override
            public void onConnectionFinished()
            {
                super.onConnectionFinished();
                progressHide();
            }

            @Override
            public void onSuccess()
            {
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg)
            {
                makeToast(errorMsg);
            }
        });
    }

    private void fillUI()
    {
        // Fragments are taken from the adapter by page constant, and the lists are set on their
        // adapters before the broadcast, so the receivers redraw with the new data.
        LessonLogFragment fragment1 = (LessonLogFragment) fragmentAdapter.getItem(LessonLogFragmentAdapter.MODE_APPOINTMENT);
        fragment1.isSelector = isSelector;
        LessonLogFragment fragment2 = (LessonLogFragment) fragmentAdapter.getItem(LessonLogFragmentAdapter.MODE_HISTORY);
        fragment1.adapter.listData = logManager.getFutureLessons();
        fragment2.adapter.listData = logManager.getPastLessons();

        Intent intent = new Intent(YCConstant.BROADCAST_LESSON_LOG);
        sendBroadcast(intent);
    }

    public void onRefresh()
    {
        currentPage = 1;
        initData();
    }

    public void onLoadmore()
    {
        // Also goes back to page 1, so a load-more reloads the same first 100 lessons as a
        // refresh.
        currentPage = 1;
        initData();
    }

    @Override
    public void selectedYCTabBarIndex(int index)
    {
        // Tab 0 maps to the upcoming page and tab 1 to history; other indices are ignored.
        if (index == 0)
        {
            viewPager.setCurrentItem(LessonLogFragmentAdapter.MODE_APPOINTMENT);
        }
        else if (index == 1)
        {
            viewPager.setCurrentItem(LessonLogFragmentAdapter.MODE_HISTORY);
        }
    }
}
