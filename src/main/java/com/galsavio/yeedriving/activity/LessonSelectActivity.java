/*
 * Lets a trainer open or close lesson slots, or a learner pick lessons, on a month calendar above
 * a grid that shows one day's lessons. All lesson state lives in the shared
 * YeedrivingApplication.lessonManager. Month requests fill its day lists, which are drawn as
 * calendar points, and getLessonsInDay fills lessonInDay, which the grid shows. Lesson taps change
 * the manager and the lesson's local status. Pending changes are sent through submitChangedLesson
 * when the month changes, when a day is clicked, on save, and when a trainer goes back. A learner
 * returns RESULT_OK with lessonSelected kept, or RESULT_CANCELED after clearing it.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.LessonSelectAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.DateTimeUtil;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.CalendarView;
import com.galsavio.yeedriving.widget.CalendarView.OnCalendarClickListener;
import com.galsavio.yeedriving.widget.GridViewNoScroll;
import com.galsavio.yeedriving.widget.YCDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择课时页面。
 * 学员选好课时后以RESULT_OK返回调用方，放弃时以RESULT_CANCELED返回。
 */

@SuppressWarnings("deprecation")
public class LessonSelectActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Help widgets: llHelp holds vHelp, the legend for the user's role inflated in initUI, and
	 * btnHelp shows or hides it through showHelp.
	 */
	Button btnHelp;
	LinearLayout llHelp;
	View vHelp;
	TextView tvHelp1, tvHelp2, tvHelp3;
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	/**
	 * A yyyy-MM-dd formatter, used only for the range toast and the debug log of a clicked date.
	 */
	private SimpleDateFormat format;
	GridViewNoScroll gvLessons;
	LessonSelectAdapter lessonSelectAdapter;
	/**
	 * Request code for LessonPreviewActivity, and the only code onActivityResult acts on.
	 */
	public static final int REQUEST_CODE_LESSONPREVIEW = 100;
	/**
	 * Created on first use in showDialogGoBack and reused after that.
	 */
	YCDialog dialogGoBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_select);

		// 初始化传递数据
		TrainerModel trainer = (TrainerModel) getIntent()
				.getSerializableExtra("TrainerModel");
		// A trainer passed in the intent takes priority. Otherwise the manager uses the
		// application's own trainerModel, so the lessons loaded later belong to that trainer.
		if (trainer != null) {
			YeedrivingApplication.lessonManager.setTrainer(trainer);
		} else {
			YeedrivingApplication.lessonManager.setTrainer(YeedrivingApplication.trainerModel);
		}

		// 初始化标题
		initTitlebar(YeedrivingApplication.userModel.getUserType() == 1 ? "发布课时"
				: "选择课时", true);
		// User type 1 gets the publish title and every other type gets the select title. Back is
		// routed through onClick so goBack can submit changes or warn before leaving.
		btnTitlebarBack.setOnClickListener(this);

		// 初始化UI
		initUI();
		// initUI must run first, because initData's callback writes to lessonSelectAdapter and
		// calendar, which initUI creates.
		initData();
	}

	private void initUI() {
		// 小图标说明
		llHelp = (LinearLayout) findViewById(R.id.LinearLayout_LessonSelectActivity_helpLayout);
		btnHelp = (Button) findViewById(R.id.Button_LessonSelectActivity_help);
		btnHelp.setText(getString(R.string.view) + getString(R.string.help));
		btnHelp.setOnClickListener(this);

		// Trainers save with the right button and learners confirm their choice with it. Each role
		// also gets its own legend layout.
		if (YeedrivingApplication.isTrainer()) {
			setTitlebarRightButton("保存", this);
			vHelp = LayoutInflater.from(this).inflate(
					R.layout.layout_lessonhelp_trainer, null);
		} else {
			setTitlebarRightButton("选好了", this);
			vHelp = LayoutInflater.from(this).inflate(
					R.layout.layout_lessonhelp_learner, null);
		}

		tvHelp1 = (TextView) vHelp
				.findViewById(R.id.TextView_LessonHelpLayout_sample1);
		tvHelp1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvHelp2 = (TextView) vHelp
				.findViewById(R.id.TextView_LessonHelpLayout_sample2);
		tvHelp2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvHelp3 = (TextView) vHelp
				.findViewById(R.id.TextView_LessonHelpLayout_sample3);
		tvHelp3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// Clearing first leaves the container holding a single legend view.
		llHelp.removeAllViews();
		llHelp.addView(vHelp);

		// 日历
		initCalendarView();

		// 列表
		gvLessons = (GridViewNoScroll) findViewById(R.id.GridViewNoScroll_LessonSelectActivity_lessons);
		lessonSelectAdapter = new LessonSelectAdapter(this);
		gvLessons.setAdapter(lessonSelectAdapter);
		// Lesson taps go to onItemClick, which checks that the adapter view is gvLessons.
		gvLessons.setOnItemClickListener(this);
	}

	/** 填充数据 */
	private void initData() {
		// 初始化课时数据
		Calendar c = Calendar.getInstance();// 获得当前时间
		c.setTime(new Date());
		// 月份从0-11（代表1-12），需加1
		final int month = c.get(Calendar.MONTH) + 1;
		final int year = c.get(Calendar.YEAR);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		// The whole current month is requested first. Only when it arrives is today's list taken
		// from it and the grid and points refreshed. For example, if today is day 15, the month is
		// loaded and then getLessonsInDay(15) runs.
		YeedrivingApplication.lessonManager.getLessonsInMonth(year, month,
				new ViewCallBack() {
					public void onSuccess() {
						// 刷新下方列表
						YeedrivingApplication.lessonManager.getLessonsInDay(day);
						lessonSelectAdapter
								.setData(YeedrivingApplication.lessonManager.lessonInDay);
						fillDayPoints();
					}

					@Override
					public void onFailure(String errorMsg) {
						// On failure only the error is shown. The grid and points are not set from
						// this request.
						makeToast(errorMsg);
					}
				});

		// 填充UI
		fillUI();
	}

	/** 填充UI数据 */
	private void fillUI() {
	}

	/** 在日历上标记点 */
	private void fillDayPoints() {
		// The gray, red and green points come from the manager's lists of days with opened, locked
		// and trainer lessons. invalidate redraws the calendar with them.
		calendar.setGrayPointDay(YeedrivingApplication.lessonManager.dayWithOpenedLessons);
		calendar.setRedPointDay(YeedrivingApplication.lessonManager.dayWithLockedLessons);
		calendar.setGreenPointDay(YeedrivingApplication.lessonManager.dayWithTrainersLessons);
		calendar.invalidate();
	}

	private void initCalendarView() {
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 单选

		calendar.requestFocus();// 获取焦点
		calendar.requestFocusFromTouch();
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);

		// 默认显示日历
		// The calendar opens on today's month, the month initData loads. The header below is
		// taken from whatever month the calendar shows.
		calendar.setCalendarData(new Date());
		// getYearAndmonth returns year and month joined by a dash. The two parts form the header,
		// and the arrow handlers parse the same parts to ints for the month request.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		// 点击左方按钮
		calendarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending changes of the month left are sent before the next month's request
				// clears them.
				submitChangedLesson(null);
				// clickLeftMonth moves the calendar and returns the new year-month. On success
				// only the day points are refreshed, so the grid keeps showing the day selected
				// before.
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
				YeedrivingApplication.lessonManager.getLessonsInMonth(Integer.parseInt(ya[0]), Integer.parseInt(ya[1]), new ViewCallBack(){
					@Override
					public void onSuccess() {
						fillDayPoints();
					}

					@Override
					public void onFailure(String errorMsg) {
						makeToast(errorMsg);
					}});
				calendar.invalidate();
			}
		});
		// 点击右方按钮
		calendarRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the left button: submit pending changes, then move forward a month
				// and reload its points.
				submitChangedLesson(null);
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
				YeedrivingApplication.lessonManager.getLessonsInMonth(Integer.parseInt(ya[0]), Integer.parseInt(ya[1]), new ViewCallBack(){
					@Override
					public void onSuccess() {
						fillDayPoints();
					}

					@Override
					public void onFailure(String errorMsg) {
						makeToast(errorMsg);
					}});
				calendar.invalidate();
			}
		});

		// 日期点击
		calendar.setOnItemClickListener(new OnCalendarClickListener() {
			@Override
			public void OnCalendarItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				// Single selection is set in initCalendarView, so the else branch handles clicks
				// and the range toast needs select-more mode.
				if (calendar.isSelectMore())
					Toast.makeText(
							getApplicationContext(),
							format.format(selectedStartDate) + "到"
									+ format.format(selectedEndDate),
							Toast.LENGTH_SHORT).show();
				else {// 单选
					Calendar c = Calendar.getInstance();
					c.setTime(downDate);
					// Only the day of the month is taken from downDate, so the lookup relies on
					// whichever month the manager loaded last.
					final int day = c.get(Calendar.DAY_OF_MONTH);
					YeedrivingApplication.lessonManager.getLessonsInDay(day);
					lessonSelectAdapter
							.setData(YeedrivingApplication.lessonManager.lessonInDay);
					YCDebug.Print(this,
							"点击的日期：" + format.format(downDate));
					// Submission starts after the grid has switched to the clicked day. On success
					// the grid is set again from lessonInDay.
					submitChangedLesson(null);
				}
			}
		});
		calendar.invalidate();
	}

	/**
	 * Sends the manager's pending lesson changes while a progress dialog is shown.
	 * doFinishCallback may be null. When it is given, it is invoked from onSuccess and from
	 * onConnectionFinished.
	 */
	private void submitChangedLesson(final DoFinishCallback doFinishCallback) {
		// 向服务器提交变更的课时
		YeedrivingApplication.lessonManager
				.submitChangedLessons(new ViewCallBack() {
					@Override
					public void onConnectionStart() {
						super.onConnectionStart();
						progressShow(
								getString(R.string.on_submitting_pls_wait),
								false);
					}

					@Override
					public void onSuccess() {
						if (doFinishCallback != null)
							doFinishCallback.doFinish();
						// The day's grid takes the server's lessons in place of the placeholders.
						lessonSelectAdapter.setData(YeedrivingApplication.lessonManager.lessonInDay);
						// 刷新日历
						calendar.invalidate();
					}

					@Override
					public void onFailure(String errorMsg) {
						makeToast(errorMsg);
					}

					@Override
					public void onConnectionFinished() {
						super.onConnectionFinished();
						// Hides the progress dialog that onConnectionStart showed.
						progressHide();
						if (doFinishCallback != null)
							doFinishCallback.doFinish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The right button makes trainers submit without leaving. Learners leave with RESULT_OK,
		// and lessonSelected is kept for the caller.
		if (v == btnTitlebarBack) {
			goBack();
		} else if (v == btnTitlebarRight) {
			if (YeedrivingApplication.isTrainer())
				submitChangedLesson(null);
			else {
				setResult(RESULT_OK);
				finish();
			}
		} else if (v == btnHelp) {
			showHelp();
		}
	}

	@Override
	public void onBackPressed() {
		// System back takes the same path as the titlebar back button.
		goBack();
	}

	private void goBack() {
		// A trainer waits for the submission. The callback's doFinish reaches finish through its
		// super call.
		if (YeedrivingApplication.userModel.getUserType() == 1) {
			// 教练，确保异步提交完成再退出
			submitChangedLesson(new DoFinishCallback() {
				@Override
				public void doFinish() {
					super.doFinish();
				}
			});
		} else {
			// 学员保存所选课时
			if (YeedrivingApplication.lessonManager.lessonSelected.size() > 0) {
				// A learner with at least one selected lesson is asked to save or abandon. With
				// none selected, the activity finishes without setting a result.
				showDialogGoBack();
			} else {
				// 无操作，直接退出
				finish();
			}
		}
	}

	/** (学员)选择完课时，用户点返回时的提醒 */
	private void showDialogGoBack() {
		// The left button abandons: it clears lessonSelected and returns RESULT_CANCELED. The
		// right button keeps the selection and returns RESULT_OK.
		if (dialogGoBack == null) {
			dialogGoBack = new YCDialog(this);
			dialogGoBack.setMessage(getString(R.string.lessons_not_saved), null);
			dialogGoBack.setLeftButtonText(getString(R.string.abandon));
			dialogGoBack.setLeftButtonClickListener(new OnClickListener() {
				public void onClick(View view) {
					// 取消选中的课时
					YeedrivingApplication.lessonManager.lessonSelected.clear();
					dialogGoBack.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			dialogGoBack.setRightButtonText(getString(R.string.save));
			dialogGoBack.setRightButtonClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialogGoBack.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		dialogGoBack.show();
	}

	/** 判断课时是否过时 */
	private boolean canOperate(LessonModel lesson) {
		// A lesson can be changed until its last operable time. Once that time is before now, a
		// toast is shown and returning false stops the tap.
		if (lesson.getLastOperableTime().before(new Date())) {
			makeToast(getString(R.string.past_lesson));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView == gvLessons) {
			LessonModel lesson = (LessonModel) adapterView
					.getItemAtPosition(position);
			// For trainers, a null status is handled together with closed, so either one can be
			// opened.
			Integer status = lesson.getStatus();

			// 根据学员/教练，判断状态、响应操作
			if (YeedrivingApplication.userModel.getUserType() == 1) {
				// Trainer taps cycle a slot: null or closed becomes open, open becomes closed, and
				// booked or ended lessons open the preview. The manager records each change, and
				// the local status is set so the grid redraws before submission.
				if (status == null || status == LessonModel.STATUS_CLOSED_APPOINTMENT) {
					// 未开放的课时，可添加
					if (canOperate(lesson)) {
						YeedrivingApplication.lessonManager.createOrOpenLesson(lesson);
						lesson.setStatus(LessonModel.STATUS_CAN_APPOINTMENT);
						lessonSelectAdapter.notifyDataSetChanged();
					}
				} else if (status == LessonModel.STATUS_CAN_APPOINTMENT) {
					// 已开放，可关闭
					if (canOperate(lesson)) {
						// 关闭课时
						YeedrivingApplication.lessonManager.closeLesson(lesson);
						lesson.setStatus(LessonModel.STATUS_CLOSED_APPOINTMENT);
						// 刷新UI
						lessonSelectAdapter.notifyDataSetChanged();
					}
				} else if (status == LessonModel.STATUS_MAKED_APPOINTMENT
						|| status == LessonModel.STATUS_END_APPOINTMENT_NORMAL
						|| status == LessonModel.STATUS_END_APPOINTMENT_TIMEOUT
						|| status == LessonModel.STATUS_END_APPOINTMENT_EMPTY) {
					// 其他状态，查看课时详情
					Intent i = new Intent(this, LessonPreviewActivity.class);
					i.putExtra("LessonModel", lesson);
					startActivityForResult(i, REQUEST_CODE_LESSONPREVIEW);
				}
			} else {
				// 学员可选任意空课时，查看自己的课时
				// 判断是否属于自己的课程
				if (status != null && (lesson.getLid() == -1
						|| lesson.getLid().equals(
								YeedrivingApplication.userModel.getRid()))) {
					// Reached only for lessons that have a status and a lid of -1 or equal to the
					// learner's rid. An open lesson toggles its selection, and booked or ended
					// ones open the preview.
					if (status == LessonModel.STATUS_CAN_APPOINTMENT) {
						// 选择课时
						if (!lesson.isSelected && YeedrivingApplication.lessonManager
								.isLessonListReachesLimit()) {
							// The limit blocks only new selections. Deselecting still works when
							// the list is full.
							makeToast(R.string.lesson_sum_reaches_limit);
							return;
						}
						// The boolean from addALesson decides whether the lesson is marked
						// selected. Its later outcome is reported through addLessonCallback.
						if (lesson.isSelected) {
							// 删除该课时
							YeedrivingApplication.lessonManager
									.removeALesson(lesson);
							lesson.isSelected = false;
						} else {
							// 添加该课时
							if (YeedrivingApplication.lessonManager.addALesson(
									lesson, addLessonCallback))
								lesson.isSelected = true;
						}
						// 刷新UI
						lessonSelectAdapter.notifyDataSetChanged();
					} else if (status == LessonModel.STATUS_MAKED_APPOINTMENT
							|| status == LessonModel.STATUS_END_APPOINTMENT_NORMAL
							|| status == LessonModel.STATUS_END_APPOINTMENT_TIMEOUT) {
						// 查看课时详情
						Intent i = new Intent(this, LessonPreviewActivity.class);
						i.putExtra("LessonModel", lesson);
						startActivityForResult(i, REQUEST_CODE_LESSONPREVIEW);
					}
				}
			}
		}
	}

	/**
	 * Shared by every addALesson call. Success needs no UI work because the grid was already
	 * refreshed after the tap. Failures show a toast.
	 */
	private ViewCallBack addLessonCallback = new ViewCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(String errorMsg) {
			makeToast(errorMsg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LESSONPREVIEW:
			// A RESULT_OK preview returns the lesson. Its date picks the day to reload from the
			// manager, and the grid and points are refreshed. Other results change nothing.
			if (resultCode == RESULT_OK) {
				LessonModel lesson = (LessonModel) data
						.getSerializableExtra("LessonModel");
				if (lesson != null) {
					int day = DateTimeUtil.getDayInInt(lesson.getDate());
					YeedrivingApplication.lessonManager.getLessonsInDay(day);
					lessonSelectAdapter
							.setData(YeedrivingApplication.lessonManager.lessonInDay);
					fillDayPoints();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 显示/隐藏帮助 */
	private void showHelp() {
		String viewHelp = getString(R.string.view) + getString(R.string.help);
		String clickToHide = getString(R.string.click_to_hide);
		// Switches between GONE and VISIBLE and swaps the button text. An INVISIBLE layout is left
		// as it is.
		if (llHelp.getVisibility() == LinearLayout.GONE) {
			llHelp.setVisibility(LinearLayout.VISIBLE);
			btnHelp.setText(clickToHide);
		} else if (llHelp.getVisibility() == LinearLayout.VISIBLE) {
			llHelp.setVisibility(LinearLayout.GONE);
			btnHelp.setText(viewHelp);
		}
	}

	/**
	 * An inner class, so its default doFinish can finish this activity. The subclass in goBack
	 * keeps that behaviour through super.
	 */
	public abstract class DoFinishCallback {
		public void doFinish() {
			finish();
		}
	}
}
