/*
 * Shows a learner's progress through a fixed chain of steps (verification, payment, ID card,
 * application, then study and exam for four levels) as colored blocks, and explains each step in a
 * dialog when its block is tapped. Each onResume calls requestLearnerInfo; on success the activity
 * re-reads the learner model held in YeedrivingApplication, and fillUI copies its flags into the
 * Integer fields and colors each block. Block taps reach onClick, which sends them to a per-step
 * handler that reads those cached fields, records the step in dialogStatus and shows the shared
 * dialog. The dialog's right button also reports to onClick, and clickDialogRightButton uses the
 * recorded dialogStatus to choose what to open.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;

public class LearnerProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Visual states for a block: GREEN when the step is done, ORANGE when it is open or pending,
     * RED when an earlier step is still unfinished; setBlockStatus maps each to a background and
     * an icon.
     */
    private enum BlockColor {
        GREEN, RED, ORANGE
    }

    /**
     * Which block opened the current dialog, so the shared right-button handler knows what to
     * launch; only VERIFIED, PAID and IDC lead to an action there.
     */
    private enum DialogStatus {
        VERIFIED, PAID, IDC, APPLY, LEVEL1STUDY, LEVEL1EXAM, LEVEL2STUDY, LEVEL2EXAM, LEVEL3STUDY, LEVEL3EXAM, LEVEL4STUDY, LEVEL4EXAM
    }

    // Logic

    LearnerManager learnerManager;
    /**
     * Replaced from YeedrivingApplication.learnerModel on each successful refresh; fillUI must not
     * run before it has been assigned.
     */
    LearnerModel learnerModel;
    /**
     * Created on first use in showTipDialog and then reused for every tip, so it stays null until
     * a block has been tapped.
     */
    YCDialog dialog;
    /**
     * Set by every click handler before its dialog is shown and read later by
     * clickDialogRightButton.
     */
    DialogStatus dialogStatus;

    /**
     * Flags cached by the uiSet methods. They stay null until the first successful refresh, and
     * every handler reads null as "not done".
     */
    Integer isVerified;
    Integer isPaid;
    Integer isIdc;
    Integer isApply;
    Integer isPassLevel1;
    Integer isPassLevel2;
    Integer isPassLevel3;
    Integer isPassLevel4;

    // UI

    RelativeLayout rlIsverified;
    View vIsverified;
    RelativeLayout rlPaid;
    View vPaid;
    RelativeLayout rlIdc;
    View vIdc;
    RelativeLayout rlApply;
    View vApply;

    RelativeLayout rlLevel1Study;
    View vLevel1Study;
    RelativeLayout rlLevel1Exam;
    View vLevel1Exam;
    RelativeLayout rlLevel2Study;
    View vLevel2Study;
    RelativeLayout rlLevel2Exam;
    View vLevel2Exam;
    RelativeLayout rlLevel3Study;
    View vLevel3Study;
    RelativeLayout rlLevel3Exam;
    View vLevel3Exam;
    RelativeLayout rlLevel4Study;
    View vLevel4Study;
    RelativeLayout rlLevel4Exam;
    View vLevel4Exam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI runs here, once, to bind the views and register the click listener; the data
        // itself is loaded in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learner_progress);
        learnerManager = new LearnerManager();
        initTitlebar(getString(R.string.learner_progress), true);
        initUI();
    }

    @Override
    protected void onResume() {
        // Reloading on each resume refreshes the colors after the user returns from the profile,
        // payment or lesson screens opened from this one.
        super.onResume();
        initData();
    }

    /**
     * Each step has a tappable block that gets this activity as its listener and an icon view that
     * setBlockStatus changes along with the block background.
     */
    private void initUI() {

        // Verified
        rlIsverified = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_verifyBlock);
        rlIsverified.setOnClickListener(this);
        vIsverified = findViewById(R.id.View_LearnerProgressActivity_verifyIcon);

        // Paid
        rlPaid = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_paidBlock);
        rlPaid.setOnClickListener(this);
        vPaid = findViewById(R.id.View_LearnerProgressActivity_paidIcon);

        // IDC
        rlIdc = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_idcBlock);
        rlIdc.setOnClickListener(this);
        vIdc = findViewById(R.id.View_LearnerProgressActivity_idcIcon);

        // Apply
        rlApply = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_applyBlock);
        rlApply.setOnClickListener(this);
        vApply = findViewById(R.id.View_LearnerProgressActivity_applyIcon);

        // Level1Study
        rlLevel1Study = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level1StudyBlock);
        rlLevel1Study.setOnClickListener(this);
        vLevel1Study = findViewById(R.id.View_LearnerProgressActivity_level1StudyIcon);

        // Level1Exam
        rlLevel1Exam = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level1ExamBlock);
        rlLevel1Exam.setOnClickListener(this);
        vLevel1Exam = findViewById(R.id.View_LearnerProgressActivity_level1ExamIcon);

        // Level2Study
        rlLevel2Study = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level2StudyBlock);
        rlLevel2Study.setOnClickListener(this);
        vLevel2Study = findViewById(R.id.View_LearnerProgressActivity_level2StudyIcon);

        // Level2Exam
        rlLevel2Exam = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level2ExamBlock);
        rlLevel2Exam.setOnClickListener(this);
        vLevel2Exam = findViewById(R.id.View_LearnerProgressActivity_level2ExamIcon);

        // Level3Study
        rlLevel3Study = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level3StudyBlock);
        rlLevel3Study.setOnClickListener(this);
        vLevel3Study = findViewById(R.id.View_LearnerProgressActivity_level3StudyIcon);

        // Level3Exam
        rlLevel3Exam = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level3ExamBlock);
        rlLevel3Exam.setOnClickListener(this);
        vLevel3Exam = findViewById(R.id.View_LearnerProgressActivity_level3ExamIcon);

        // Level4Study
        rlLevel4Study = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level4StudyBlock);
        rlLevel4Study.setOnClickListener(this);
        vLevel4Study = findViewById(R.id.View_LearnerProgressActivity_level4StudyIcon);

        // Level4Exam
        rlLevel4Exam = (RelativeLayout) findViewById(R.id.RelativeLayout_LearnerProgressActivity_level4ExamBlock);
        rlLevel4Exam.setOnClickListener(this);
        vLevel4Exam = findViewById(R.id.View_LearnerProgressActivity_level4ExamIcon);
    }

    /**
     * The model is assigned first from the application-wide copy; the blocks are colored only once
     * the request reports success.
     */
    private void initData() {
        learnerModel = YeedrivingApplication.learnerModel;
        learnerManager.requestLearnerInfo(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The model is read again because the request callback signals success without
                // passing data, so the refreshed model is expected in YeedrivingApplication.
                learnerModel = YeedrivingApplication.learnerModel;
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the cached flags and colors keep their previous values and only the
                // error text is shown.
                makeToast(errorMsg);
            }
        });
    }

    /**
     * The order matters: uiSetLevel1 reads isApply, set by uiSetApply, and each uiSetLevelN reads
     * the previous level's flag, set by the call before it. Reordering would color blocks from
     * stale or null flags.
     */
    private void fillUI() {
        uiSetIsVerified();
        uiSetIsPaid();
        uiSetIsIDCsubmit();
        uiSetApply();
        uiSetLevel1();
        uiSetLevel2();
        uiSetLevel3();
        uiSetLevel4();
    }

    /**
     * Handles both the step blocks and the dialog's right button, since showTipDialog registers
     * this activity as that button's listener.
     */
    @Override
    public void onClick(View v) {
        if (v == rlIsverified) {
            clickIsVerified();
        } else if (v == rlPaid) {
            clickPaid();
        } else if (v == rlIdc) {
            clickIdc();
        } else if (v == rlApply) {
            clickApply();
        } else if (v == rlLevel1Study) {
            clickLevel1Study();
        } else if (v == rlLevel1Exam) {
            clickLevel1Exam();
        } else if (v == rlLevel2Study) {
            clickLevel2Study();
        } else if (v == rlLevel2Exam) {
            clickLevel2Exam();
        } else if (v == rlLevel3Study) {
            clickLevel3Study();
        } else if (v == rlLevel3Exam) {
            clickLevel3Exam();
        } else if (v == rlLevel4Study) {
            clickLevel4Study();
        } else if (v == rlLevel4Exam) {
            clickLevel4Exam();
        } else if (v == dialog.btnRight) {
            clickDialogRightButton();
        }
    }

    /**
     * A verified learner gets a one-button confirmation. Otherwise the two-button dialog's right
     * button, labeled to go verify, leads to the profile edit screen.
     */
    private void clickIsVerified() {

        dialogStatus = DialogStatus.VERIFIED;

        if (isVerified != null && isVerified == LearnerModel.IS_VERIFIED_YES) {
            showTipDialog(getString(R.string.verified_hint_ok), true, null);
        } else {
            showTipDialog(getString(R.string.verified_hint_no), false, getString(R.string.go_verify));
        }
    }

    private void clickPaid() {

        dialogStatus = DialogStatus.PAID;

        if (isPaid != null && isPaid == LearnerModel.IS_PAID_YES) {
            showTipDialog(getString(R.string.paid_hint_ok), true, null);
        } else {
            showTipDialog(getString(R.string.paid_hint_no), false, getString(R.string.go_payment));
        }
    }

    private void clickIdc() {

        dialogStatus = DialogStatus.IDC;

        // The ID card flag counts as done only when it equals 1; null or any other value shows the
        // contact prompt.
        if (isIdc != null && isIdc == 1) {
            showTipDialog(getString(R.string.idc_hint_ok), true, null);
        } else {
            // The hint string is a format pattern filled with the contact and service number
            // stored through SpTool; the right button's label is a literal, and its action in
            // clickDialogRightButton places the call.
            String text = String.format(getString(R.string.idc_hint_no), SpTool.getContact(), SpTool.getServiceNumber());
            showTipDialog(text, false, "拨打电话");
        }
    }

    /**
     * Both outcomes use a one-button dialog, so this step never leads to an action; only the
     * message differs.
     */
    private void clickApply() {

        dialogStatus = DialogStatus.APPLY;

        if (isApply != null && isApply == 1) {
            showTipDialog(getString(R.string.apply_hint_ok), true, null);
        } else {
            showTipDialog(getString(R.string.apply_hint_no), true, null);
        }
    }

    /**
     * Level 1 needs the application flag to be non-null and non-zero. Among applied learners, only
     * a level-1 flag of exactly 1 shows the passed message, and any other value shows the study
     * hint.
     */
    private void clickLevel1Study() {

        dialogStatus = DialogStatus.LEVEL1STUDY;

        if (isApply == null || isApply == 0) {
            showTipDialog(getString(R.string.level1_study_hint_no), true, null);
        } else {
            if (isPassLevel1 == null || isPassLevel1 != 1) {
                showTipDialog(getString(R.string.level1_study_hint_yes), true, null);
            } else {
                showTipDialog(getString(R.string.level1_exam_hint_ok), true, null);
            }
        }
    }

    /**
     * Follows the same rules as clickLevel1Study; only the message for a learner who has not
     * applied differs.
     */
    private void clickLevel1Exam() {

        dialogStatus = DialogStatus.LEVEL1EXAM;

        if (isApply == null || isApply == 0) {
            showTipDialog(getString(R.string.level1_exam_hint_no), true, null);
        } else {
            if (isPassLevel1 == null || isPassLevel1 != 1) {
                showTipDialog(getString(R.string.level1_study_hint_yes), true, null);
            } else {
                showTipDialog(getString(R.string.level1_exam_hint_ok), true, null);
            }
        }
    }

    /**
     * Unlike the block colors, which need isPassLevel1 == 1, this gate only rejects null and 0.
     * With isPassLevel1 = 2 and isPassLevel2 = null, the block is RED, yet a tap opens
     * LessonLogActivity.
     */
    private void clickLevel2Study() {

        dialogStatus = DialogStatus.LEVEL2STUDY;

        if (isPassLevel1 == null || isPassLevel1 == 0) {
            showTipDialog(getString(R.string.level2_study_hint_no), true, null);
        } else if (isPassLevel2 == null || isPassLevel2 != 1) {
            // Launched directly, without a dialog, so dialogStatus is set but no right button is
            // shown for this step.
            Intent intent = new Intent(this, LessonLogActivity.class);
            startActivity(intent);
        } else {
            showTipDialog(getString(R.string.level2_study_hint_yes), true, null);
        }
    }

    /**
     * The first and last branches show tips. A learner who passed level 1 but not level 2 falls
     * into the middle branch.
     */
    private void clickLevel2Exam() {

        dialogStatus = DialogStatus.LEVEL2EXAM;

        if (isPassLevel1 == null || isPassLevel1 == 0) {
            showTipDialog(getString(R.string.level2_exam_hint_no), true, null);
        } else if (isPassLevel2 == null || isPassLevel2 != 1) {

        } else {
            showTipDialog(getString(R.string.level2_exam_hint_ok), true, null);
        }
    }

    /**
     * Level 3 study is gated on level 2 in the same way level 2 study is gated on level 1.
     */
    private void clickLevel3Study() {

        dialogStatus = DialogStatus.LEVEL3STUDY;

        if (isPassLevel2 == null || isPassLevel2 == 0) {
            showTipDialog(getString(R.string.level3_study_hint_no), true, null);
        } else if (isPassLevel3 == null || isPassLevel3 != 1) {
            Intent intent = new Intent(this, NewLessonActivity.class);
            // The extra tells NewLessonActivity which entry path opened it, using its
            // FROM_LEARNER_LESSON_LOG constant.
            intent.putExtra("from", NewLessonActivity.FROM_LEARNER_LESSON_LOG);
            startActivity(intent);
        } else {
            showTipDialog(getString(R.string.level3_study_hint_yes), true, null);
        }
    }

    private void clickLevel3Exam() {

        dialogStatus = DialogStatus.LEVEL3EXAM;

        if (isPassLevel2 == null || isPassLevel2 == 0) {
            showTipDialog(getString(R.string.level3_exam_hint_no), true, null);
        } else if (isPassLevel3 == null || isPassLevel3 != 1) {

        } else {
            showTipDialog(getString(R.string.level3_exam_hint_ok), true, null);
        }
    }

    /**
     * For a passed level 4, this study block shows the level-4 exam message, the same one
     * clickLevel4Exam shows.
     */
    private void clickLevel4Study() {

        dialogStatus = DialogStatus.LEVEL4STUDY;

        if (isPassLevel3 == null || isPassLevel3 == 0) {
            showTipDialog(getString(R.string.level4_study_hint_no), true, null);
        } else if (isPassLevel4 == null || isPassLevel4 != 1) {

        } else {
            showTipDialog(getString(R.string.level4_exam_hint_ok), true, null);
        }
    }

    private void clickLevel4Exam() {

        dialogStatus = DialogStatus.LEVEL4EXAM;

        if (isPassLevel3 == null || isPassLevel3 == 0) {
            showTipDialog(getString(R.string.level4_exam_hint_no), true, null);
        } else if (isPassLevel4 == null || isPassLevel4 != 1) {

        } else {
            showTipDialog(getString(R.string.level4_exam_hint_ok), true, null);
        }
    }

    /**
     * The four single-step uiSet methods (verification, payment, ID card, application) use two
     * colors only, GREEN when done and ORANGE otherwise, because no earlier step gates them.
     */
    private void uiSetIsVerified() {

        isVerified = learnerModel.getIsVerified();

        if (isVerified != null && isVerified == LearnerModel.IS_VERIFIED_YES) {
            setBlockStatus(BlockColor.GREEN, rlIsverified, vIsverified);
        } else {
            setBlockStatus(BlockColor.ORANGE, rlIsverified, vIsverified);
        }
    }

    private void uiSetIsPaid() {

        isPaid = learnerModel.getIsPaid();

        if (isPaid != null && isPaid == LearnerModel.IS_PAID_YES) {
            setBlockStatus(BlockColor.GREEN, rlPaid, vPaid);
        } else {
            setBlockStatus(BlockColor.ORANGE, rlPaid, vPaid);
        }
    }

    /**
     * The ID card flag counts as done only at exactly 1, the same test clickIdc uses.
     */
    private void uiSetIsIDCsubmit() {
        isIdc = learnerModel.getIsIDCardCommited();

        if (isIdc != null && isIdc == 1) {
            setBlockStatus(BlockColor.GREEN, rlIdc, vIdc);
        } else {
            setBlockStatus(BlockColor.ORANGE, rlIdc, vIdc);
        }
    }

    private void uiSetApply() {

        isApply = learnerModel.getIsApplied();

        if (isApply != null && isApply == 1) {
            setBlockStatus(BlockColor.GREEN, rlApply, vApply);
        } else {
            setBlockStatus(BlockColor.ORANGE, rlApply, vApply);
        }

    }

    /**
     * Each uiSetLevel method colors both of its level's blocks alike: GREEN when the level is
     * passed, ORANGE when its prerequisite (the application for level 1, the previous level
     * otherwise) equals 1, and RED otherwise.
     */
    private void uiSetLevel1() {

        isPassLevel1 = learnerModel.getIsLevel1Pass();

        if (isPassLevel1 != null && isPassLevel1 == 1) {
            setBlockStatus(BlockColor.GREEN, rlLevel1Study, vLevel1Study);
            setBlockStatus(BlockColor.GREEN, rlLevel1Exam, vLevel1Exam);
        } else if (isApply != null && isApply == 1) {
            setBlockStatus(BlockColor.ORANGE, rlLevel1Study, vLevel1Study);
            setBlockStatus(BlockColor.ORANGE, rlLevel1Exam, vLevel1Exam);
        } else {
            setBlockStatus(BlockColor.RED, rlLevel1Study, vLevel1Study);
            setBlockStatus(BlockColor.RED, rlLevel1Exam, vLevel1Exam);
        }
    }

    /**
     * Relies on isPassLevel1 having just been refreshed by uiSetLevel1 in the same fillUI pass.
     */
    private void uiSetLevel2() {

        isPassLevel2 = learnerModel.getIsLevel2Pass();

        if (isPassLevel2 != null && isPassLevel2 == 1) {
            setBlockStatus(BlockColor.GREEN, rlLevel2Study, vLevel2Study);
            setBlockStatus(BlockColor.GREEN, rlLevel2Exam, vLevel2Exam);
        } else if (isPassLevel1 != null && isPassLevel1 == 1) {
            setBlockStatus(BlockColor.ORANGE, rlLevel2Study, vLevel2Study);
            setBlockStatus(BlockColor.ORANGE, rlLevel2Exam, vLevel2Exam);
        } else {
            setBlockStatus(BlockColor.RED, rlLevel2Study, vLevel2Study);
            setBlockStatus(BlockColor.RED, rlLevel2Exam, vLevel2Exam);
        }
    }

    private void uiSetLevel3() {

        isPassLevel3 = learnerModel.getIsLevel3Pass();

        if (isPassLevel3 != null && isPassLevel3 == 1) {
            setBlockStatus(BlockColor.GREEN, rlLevel3Study, vLevel3Study);
            setBlockStatus(BlockColor.GREEN, rlLevel3Exam, vLevel3Exam);
        } else if (isPassLevel2 != null && isPassLevel2 == 1) {
            setBlockStatus(BlockColor.ORANGE, rlLevel3Study, vLevel3Study);
            setBlockStatus(BlockColor.ORANGE, rlLevel3Exam, vLevel3Exam);
        } else {
            setBlockStatus(BlockColor.RED, rlLevel3Study, vLevel3Study);
            setBlockStatus(BlockColor.RED, rlLevel3Exam, vLevel3Exam);
        }
    }

    private void uiSetLevel4() {
        isPassLevel4 = learnerModel.getIsLevel4Pass();

        if (isPassLevel4 != null && isPassLevel4 == 1) {
            setBlockStatus(BlockColor.GREEN, rlLevel4Study, vLevel4Study);
            setBlockStatus(BlockColor.GREEN, rlLevel4Exam, vLevel4Exam);
        } else if (isPassLevel3 != null && isPassLevel3 == 1) {
            setBlockStatus(BlockColor.ORANGE, rlLevel4Study, vLevel4Study);
            setBlockStatus(BlockColor.ORANGE, rlLevel4Exam, vLevel4Exam);
        } else {
            setBlockStatus(BlockColor.RED, rlLevel4Study, vLevel4Study);
            setBlockStatus(BlockColor.RED, rlLevel4Exam, vLevel4Exam);
        }
    }


    /**
     * Sets the block background and the icon together, so the two stay consistent: green with a
     * hook, red with a lock, orange with a question mark.
     */
    private void setBlockStatus(BlockColor blockColor, RelativeLayout background, View icon) {
        if (blockColor == BlockColor.GREEN) {
            background.setBackgroundResource(R.drawable.rounded_rect_green);
            icon.setBackgroundResource(R.drawable.icon_hook);
        } else if (blockColor == BlockColor.RED) {
            background.setBackgroundResource(R.drawable.rounded_rect_red);
            icon.setBackgroundResource(R.drawable.icon_lock_trans);
        } else if (blockColor == BlockColor.ORANGE) {
            background.setBackgroundResource(R.drawable.rounded_rect_orange);
            icon.setBackgroundResource(R.drawable.icon_question_mark);
        }
    }

    /**
     * The dialog is created once and reconfigured on every call, so each call must set the
     * message, the listener and the button mode again.
     */
    private void showTipDialog(String messageAndTitle, boolean singleButton, String rightButtonText) {

        if (dialog == null) {
            dialog = new YCDialog(this);
        }

        // The text holds the message and the title separated by "title"
        String[] msgAndTitle = messageAndTitle.split("title");
        dialog.setMessage(msgAndTitle[1],msgAndTitle[0]);

        // The right-button label is set only when one is given. One-button tips pass null and
        // leave the label unchanged.
        if (!YCTool.isStringNull(rightButtonText))
            dialog.setRightButtonText(rightButtonText);

        dialog.setRightButtonClickListener(this);
        // With true, the dialog uses SINGLE_BUTTON_LEFT. With false, it uses SINGLE_BUTTON_NO,
        // which shows the right button that leads to clickDialogRightButton.
        dialog.setSingleButton(singleButton ? YCDialog.SINGLE_BUTTON_LEFT : YCDialog.SINGLE_BUTTON_NO);
        dialog.show();
    }

    /**
     * The dialog is dismissed before the branch, so it is closed whatever dialogStatus holds,
     * including steps that launch nothing.
     */
    private void clickDialogRightButton() {
        dialog.dismiss();

        if (dialogStatus == DialogStatus.VERIFIED) {
            Intent intent = new Intent(this, LearnerProfileEditEntryActivity.class);
            startActivity(intent);
        } else if (dialogStatus == DialogStatus.PAID) {
            Intent intent = new Intent(this, YeedrivingPaymentActivity.class);
            startActivity(intent);
        } else if (dialogStatus == DialogStatus.IDC) {
            // YeedrivingApplication places the call using this activity as the context.
            YeedrivingApplication.makeACall(this);
        }
    }
}
