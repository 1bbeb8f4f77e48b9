/*
 * Shows a learner's progress through enrollment and four exam subjects, built once from the
 * application-wide learner model when the screen is created. Each of the five ProgressItem rows is
 * put in mode 0, 1 or 2 from a status field, and a row's buttons get this activity as click
 * listener only when the row is in an action state. onClick tells views apart by reference and
 * either opens another screen or, for exam buttons, shows a confirmation dialog. Accepting that
 * dialog sends the exam request through the page manager and shows a success dialog when the
 * request succeeds.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.page.LearnerProgressPageManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.ProgressItem;
import com.galsavio.yeedriving.widget.YCDialog;

public class LearnerProgressNewActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Rows for subjects one to four, in order; each is filled by the matching fillLvN method.
     */
    ProgressItem item1;
    ProgressItem item2;
    ProgressItem item3;
    ProgressItem item4;

    /**
     * Enrollment row; in mode 1 its two buttons lead to identity verification and to payment.
     */
    ProgressItem itemApply;

    Button btnMyLessons;
    Button btnScan;

    LearnerModel learnerModel;

    /**
     * Sends exam applications; it is created in onCreate before initData, so it exists before any
     * button can be clicked.
     */
    LearnerProgressPageManager pageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learner_progress_new);

        pageManager = new LearnerProgressPageManager();

        initTitlebar(getString(R.string.learner_progress), true);
        // initUI must run before initData, since the fill methods write into the views it looks
        // up.
        initUI();
        initData();
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        item1 = (ProgressItem) findViewById(R.id.ProgressItem_LearnerProgressNewActivity_lv1);
        item2 = (ProgressItem) findViewById(R.id.ProgressItem_LearnerProgressNewActivity_lv2);
        item3 = (ProgressItem) findViewById(R.id.ProgressItem_LearnerProgressNewActivity_lv3);
        item4 = (ProgressItem) findViewById(R.id.ProgressItem_LearnerProgressNewActivity_lv4);
        itemApply = (ProgressItem) findViewById(R.id.ProgressItem_LearnerProgressNewActivity_apply);

        btnMyLessons = (Button) findViewById(R.id.Button_LearnerProgressNewActivity_myLessons);
        btnMyLessons.setOnClickListener(this);

        btnScan = (Button) findViewById(R.id.Button_LearnerProgressNewActivity_scan);
        btnScan.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Read once from the application-wide field; nothing here reloads it on resume, so changes
        // made on other screens show only when this activity is created again. It must be
        // non-null, since every fill method calls it without a check.
        learnerModel = YeedrivingApplication.learnerModel;
        fillUI();
    }

    private void fillUI()
    {
        fillApply();
        fillLv1();
        fillLv2();
        fillLv3();
        fillLv4();
    }

    private void fillApply()
    {
        // Only exactly 1 counts as applied; null or any other value shows the two-step enrollment
        // buttons.
        Integer isApply = learnerModel.getIsApplied();
        if (isApply != null && isApply == 1)
        {
            itemApply.setMode(2);
            itemApply.textView1.setText("报名成功");
            itemApply.textView2.setText("终于可以开始学车啦！");
        }
        else
        {
            itemApply.setMode(1);
            itemApply.button1.setText("去实名认证");
            itemApply.button2.setText("去交学费");

            // Listeners are set only in this branch, so in the applied mode these buttons send no
            // clicks here.
            itemApply.button1.setOnClickListener(this);
            itemApply.button2.setOnClickListener(this);

            Integer isVerified = learnerModel.getIsVerified();
            // Each step is disabled on its own: a verified learner who hasn't paid keeps only the
            // payment button active.
            if (isVerified != null && isVerified == LearnerModel.IS_VERIFIED_YES)
            {
                itemApply.button1.setEnabled(false);
                itemApply.button1.setText("已实名认证");
                itemApply.button1.setTextColor(res.getColor(R.color.theme_green));
            }

            Integer isPaid = learnerModel.getIsPaid();
            if (isPaid != null && isPaid == LearnerModel.IS_PAID_YES)
            {
                itemApply.button2.setEnabled(false);
                itemApply.button2.setText("正在报名中");
                itemApply.button2.setTextColor(res.getColor(R.color.theme_green));
            }
        }
    }

    private void fillLv1()
    {
        Integer lv1pass = learnerModel.getIsLevel1Pass();
        // Three states: null or -1 shows the subject intro (mode 0), 1 shows passed (mode 2), and
        // any other value, for example 0, shows the exam-application button (mode 1).
        if (lv1pass == null || lv1pass == -1)
        {
            item1.setMode(0);
            item1.textView1.setText("科目一");
            item1.textView2.setText("理论知识，要认真学习啊！");
        }
        else
        {
            if (lv1pass == 1)
            {
                item1.setMode(2);
                item1.textView1.setText("科目一已经通过");
                item1.textView2.setText("现在赶紧快乐地约课吧");
            }
            else
            {
                item1.setMode(1);
                // Subject one has no lesson booking, so the left button is hidden and only the
                // right one is wired.
                item1.button1.setVisibility(View.GONE);
                item1.button2.setText("申请考试");
                item1.button2.setOnClickListener(this);
            }
        }
    }

    private void fillLv2()
    {
        // Same three-state rule as fillLv1; here the not-passed state also offers booking a
        // subject-two lesson.
        Integer lv2pass = learnerModel.getIsLevel2Pass();
        if (lv2pass == null || lv2pass == -1)
        {
            item2.setMode(0);
            item2.textView1.setText("科目二");
            item2.textView2.setText("倒库、直角转弯、曲线行驶、侧方停车、坡道停车");
        }
        else
        {
            if (lv2pass == 1)
            {
                item2.setMode(2);
                item2.textView1.setText("科目二已经通过");
                item2.textView2.setText("加油加油！继续把科目三给拿下");
            }
            else
            {
                item2.setMode(1);
                item2.button1.setText("去约课");
                item2.button1.setOnClickListener(this);
                item2.button2.setText("申请考试");
                item2.button2.setOnClickListener(this);
            }
        }
    }

    private void fillLv3()
    {
        // Same rule and buttons as fillLv2, for subject three.
        Integer lv3pass = learnerModel.getIsLevel3Pass();
        if (lv3pass == null || lv3pass == -1)
        {
            item3.setMode(0);
            item3.textView1.setText("科目三");
            item3.textView2.setText("科目三俗称路考或大路考，在指定的训练道路上进行");
        }
        else
        {
            if (lv3pass == 1)
            {
                item3.setMode(2);
                item3.textView1.setText("科目三已经通过");
                item3.textView2.setText("驾照马上就要到手啦！");
            }
            else
            {
                item3.setMode(1);
                item3.button1.setText("去约课");
                item3.button1.setOnClickListener(this);
                item3.button2.setText("申请考试");
                item3.button2.setOnClickListener(this);
            }
        }
    }

    private void fillLv4()
    {
        // Same as fillLv1: no booking button for subject four.
        Integer lv4pass = learnerModel.getIsLevel4Pass();
        if (lv4pass == null || lv4pass == -1)
        {
            item4.setMode(0);
            item4.textView1.setText("科目四");
            item4.textView2.setText("安全文明驾驶考试，对自己将来实际驾驶是很有帮助的。");
        }
        else
        {
            if (lv4pass == 1)
            {
                item4.setMode(2);
                item4.textView1.setText("科目四已经通过");
                item4.textView2.setText("驾照已经到手了吧？好开心吧？");
            }
            else
            {
                item4.setMode(1);
                item4.button1.setVisibility(View.GONE);
                item4.button2.setText("申请考试");
                item4.button2.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by reference, and a row's buttons reach here only if its fill method
        // set this listener, so each branch matches a state shown on screen. item1.button1 and
        // item4.button1 have no branch; their fill methods hide them.
        if (v == btnMyLessons)
        {
            Intent intent = new Intent(this, LessonLogActivity.class);
            startActivity(intent);
        }
        else if (v == itemApply.button1)
        {
            Intent intent = new Intent(this, LearnerProfileEditEntryActivity.class);
            startActivity(intent);
        }
        else if (v == itemApply.button2)
        {
            Intent intent = new Intent(this, YeedrivingPaymentActivity.class);
            startActivity(intent);
        }
        else if (v == item1.button2)
        {
            showExamDialog(1);
        }
        else if (v == item2.button1)
        {
            Intent intent = new Intent(this, NewLessonActivity.class);
            // The level extra tells the booking screen which subject to book: 2 here, 3 in the
            // subject-three branch.
            intent.putExtra("from", NewLessonActivity.FROM_LEARNER_LESSON_LOG);
            intent.putExtra("level", 2);
            startActivity(intent);
        }
        else if (v == item2.button2)
        {
            showExamDialog(2);
        }
        else if (v == item3.button1)
        {
            Intent intent = new Intent(this, NewLessonActivity.class);
            intent.putExtra("from", NewLessonActivity.FROM_LEARNER_LESSON_LOG);
            intent.putExtra("level", 3);
            startActivity(intent);
        }
        else if (v == item3.button2)
        {
            showExamDialog(3);
        }
        else if (v == item4.button2)
        {
            showExamDialog(4);
        }
        else if (v == btnScan)
        {
            // Opens the same lesson log as btnMyLessons, but in selector mode, where tapping a
            // lesson starts the check-in scanner.
            Intent intent = new Intent(this, LessonLogActivity.class);
            intent.putExtra("isSelector", true);
            startActivity(intent);
        }

    }

    /**
     * Sends the exam request for level, which is 1 to 4 from onClick; success opens the
     * confirmation dialog, and failure toasts the message passed to the callback.
     */
    private void applyExam(final int level)
    {
        pageManager.applyExcam(level, new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                showSuccessDialog();
            }

            @Override
            public void onFailure(String errorMsg)
            {
                makeToast(errorMsg);
            }
        });
    }

    /**
     * level is final so the accept listener can pass it to applyExam; the dialog is dismissed
     * right after the request is sent, not when the request returns.
     */
    private void showExamDialog(final int level)
    {
        final YCDialog dialog = new YCDialog(this);
        dialog.setMessage(
                "注意事项：1，驾考期间所有考试都安排在工作日(周一至周五)期间，请合理安排时间。2，客服中心收到考试申请后，替你在就近的时间向交管局约考。由于目前阶段约考需要客服中心人工操作，约考结果会延后告知你，请注意接收APP推送通知。",
                "即将申请科目" + level + "考试约考服务");
        dialog.setRightButtonText("我要考试");
        dialog.setRightButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applyExam(level);
                dialog.dismiss();
            }
        });
        dialog.setLeftButtonText("先不考");
        dialog.setLeftButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dialog with only the right button, which just dismisses it.
     */
    private void showSuccessDialog()
    {
        final YCDialog dialog = new YCDialog(this);
        dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
        dialog.setMessage("稍后将会有工作人员与您联系，请保持手机畅通。请不要重复提交考试申请哦！", "申请考试成功");
        dialog.setRightButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonText("朕知道了");
        dialog.show();
    }
}
