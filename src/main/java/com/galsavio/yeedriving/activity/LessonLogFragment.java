/*
 * Shows one list of lessons inside LessonLogActivity's pager, either upcoming or history depending
 * on its mode argument. The host activity sets the list data, and the fragment redraws when the
 * lesson-log broadcast reaches its receiver, which is registered only between onResume and
 * onPause. Tapping a lesson opens its preview or, in selector mode, starts a QR scan. The scan
 * result is checked for clock drift, lesson start time and trainer id before a check-in request
 * goes through LessonPreviewManager. Pull-to-refresh and load-more are passed back to the host
 * activity.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.LessonLogAdapter;
import com.galsavio.yeedriving.base.BaseFragment;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.manager.page.LessonPreviewManager;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.receiver.LessonLogReceiver;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.pulltorefresh.PullToRefreshLayout;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;

import org.json.JSONObject;

public class LessonLogFragment extends BaseFragment implements LessonLogReceiver.LessonLogReceiverCallBack,
        AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener
{
    final public static int MODE_APPOINTMENT = 0;
    final public static int MODE_HISTORY = 1;

    final public static int REQEUST_CODE_SCAN_QRCODE = 0x210;

    ListView lvLessonList;
    PullToRefreshLayout pullToRefreshLayout;

    public LessonLogAdapter adapter;
    LessonLogReceiver receiver;

    /**
     * Set in onAttach by casting the host, so this fragment works only inside LessonLogActivity;
     * any other host throws ClassCastException.
     */
    LessonLogActivity activity;

    int mode = MODE_APPOINTMENT;

    View rlNewAppointment;
    LessonPreviewManager lessonPreviewManager;

    /**
     * Set by LessonLogActivity.fillUI, on the upcoming-page fragment only.
     */
    boolean isSelector = false;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (LessonLogActivity) activity;
    }

    public LessonLogFragment()
    {
    }

    public LessonLogFragment(int mode)
    {
        this.mode = mode;
        // kept in the arguments, which the framework hands to the fragment it recreates
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        setArguments(arguments);
    }

    @Override
    protected int setContentView()
    {
        return R.layout.fragment_lesson_log;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        receiver = new LessonLogReceiver(this);
        // Read before initUI, which checks mode.
        mode = getArguments().getInt("mode");

        initUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts are handled only while the fragment
        // is resumed; one sent while it is paused is missed until the next reload.
        getActivity().registerReceiver(receiver, new IntentFilter(YCConstant.BROADCAST_LESSON_LOG));

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        rlNewAppointment = View.inflate(getActivity(), R.layout.layout_new_appointment, null);
        lvLessonList = (ListView) layout.findViewById(R.id.ListViewNoScroll_LessonLogFragment_lessonList);

        if (YeedrivingApplication.isLearner() && mode == MODE_APPOINTMENT)
        {
        }

        adapter = new LessonLogAdapter(getActivity());
        lvLessonList.setAdapter(adapter);
        lvLessonList.setOnItemClickListener(this);

        pullToRefreshLayout = (PullToRefreshLayout) layout
                .findViewById(R.id.PullToRefreshLayout_LessonLogFragment_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDataReady()
    {
        // Both indicators are closed because either gesture ends in the same activity reload; the
        // null check skips them if initUI hasn't set the layout yet.
        if (pullToRefreshLayout != null)
        {
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // position indexes listData directly, which holds because no header views are added to the
        // list.
        LessonModel data = adapter.listData.get(position);

        if (isSelector)
        {
            // Kept in a field because the scan result arrives later in onActivityResult, which
            // checks against this lesson.
            selectedLesson = data;
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, REQEUST_CODE_SCAN_QRCODE);
        }
        else
        {
            Intent intent = new Intent(activity, LessonPreviewActivity.class);
            intent.putExtra("LessonModel", data);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        activity.onRefresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
        activity.onLoadmore();
    }

    String scanResult;
    LessonModel selectedLesson = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan is accepted only if it holds the lesson trainer's "tid" and a "time" in epoch
        // milliseconds; a code that can't be read is refused like an expired one.
        if (resultCode == Activity.RESULT_OK && requestCode == REQEUST_CODE_SCAN_QRCODE)
        {
            Bundle bundle = data.getExtras();
            scanResult = bundle.getString("result");
            try
            {
                JSONObject joResult = new JSONObject(scanResult);
                int tid = joResult.getInt("tid");
                long time = joResult.getLong("time");

                // Checks run in order: scan time against this device's clock, then the lesson's
                // start time, then the trainer id. The first check that fails shows its own
                // message and stops.
                if (!checkTime(time))
                {
                    makeToast(R.string.time_error);
                }
                else
                {
                    if (!checkLessonTime())
                    {
                        makeToast(R.string.checkin_error);
                        return;
                    }
                    if (!selectedLesson.getTid().equals(tid))
                    {
                        makeToast(R.string.location_error);
                        return;
                    }

                    makeToast(getString(R.string.doing) + getString(R.string.check_in));
                    // A new manager is made for each check-in, bound to the selected lesson.
                    lessonPreviewManager = new LessonPreviewManager(selectedLesson);
                    lessonPreviewManager.doCheckIn(selectedLesson, new ViewCallBack()
                    {
                        @Override
                        public void onSuccess()
                        {
                            makeToast(getString(R.string.check_in) + getString(R.string.success));
                            // The model is marked as checked in locally before the host activity
                            // is closed.
                            selectedLesson.setCheckIn(LessonModel.CHECKIN_OK);
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(String errorMsg)
                        {
                            makeToast(errorMsg);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                makeToast(R.string.time_error);
            }
        }
    }

    /**
     * Tolerance for checkTime, in milliseconds.
     */
    final private long ONE_MINUTE = 60 * 1000;

    /**
     * Valid when the two clocks differ by at most one minute either way: a code stamped 45 000 ms
     * ago gives 45 000 ≤ 60 000 and passes, while one 61 000 ms ahead is refused.
     */
    private boolean checkTime(long trainerTime)
    {
        boolean isValid = false;
        long myTime = System.currentTimeMillis();
        if (Math.abs(myTime - trainerTime) <= ONE_MINUTE)
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * True when the lesson starts less than an hour from now, and for any start already past,
     * since the difference is then negative. For example, a start 30 minutes away gives 1 800 000
     * < 3 600 000. A null selectedLesson gives false.
     */
    private boolean checkLessonTime()
    {
        boolean inTime = false;

        if (selectedLesson != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedLesson.getStartTime());
            long lessonTime = calendar.getTimeInMillis();
            long myTime = System.currentTimeMillis();
            if (lessonTime - myTime < 60 * 60 * 1000)
            {
                inTime = true;
            }
        }
        return inTime;
    }
}
