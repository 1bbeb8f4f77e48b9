/*
 * Tests booking lessons: the per-day and consecutive-hour rules of LessonManager, the hour-picking
 * screen that returns its choices to NewLessonActivity, and locking hours on the backend. Helpers
 * inherited from LessonTest pick a day, tap a period, hand the picker's result back and read a
 * lesson row from the server. Learners sign in through AppTest, and the last test uses two
 * learners in turn to show that a locked hour stays with its first holder.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.manager.LessonManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.utils.DateTimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class LessonBookingTest extends LessonTest {

	@Test
	public void learnerPicksHoursOfATrainerAndLocksThem() {
		signIn("13800000001", "123456");
		NewLessonActivity book = bookWithTrainer1();
		assertEquals("可约课时 5 节", text(book, R.id.TextView_TrainerItem_openedLessons));
		// Before anything is chosen, this button opens the hour picker rather than submitting.
		book.btnAddLesson.performClick();
		Intent pick = shadowOf(book).getNextStartedActivity();
		LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class, pick).setup().get();
		// The day grid has 24 hour slots, and tapping before they arrive would hit an empty grid.
		waitFor(() -> YeedrivingApplication.lessonManager.lessonInDay.size() == 24);
		pickDay(select, LocalDate.now().plusDays(2), 8);
		// the day of the learner's own lesson 7 is marked, though the user model is read back from storage
		assertTrue(YeedrivingApplication.lessonManager.dayWithTrainersLessons
				.contains(DateTimeUtil.getDateByString(LocalDate.now().plusDays(2).toString())));
		// 09:00 that day is the learner's own lesson 7, counted among the day's lessons
		tapPeriod(select.gvLessons, 10);
		// The toast counts 2 of 3 because the learner's own lesson that day is already counted.
		assertEquals("已选择2/3节课", ShadowToast.getTextOfLatestToast());
		tapPeriod(select.gvLessons, 15);
		assertEquals("已选择3/3节课", ShadowToast.getTextOfLatestToast());
		// at the day's limit another hour is refused, and a chosen one can still be given back
		tapPeriod(select.gvLessons, 11);
		assertEquals("每天最多只能预约3节课时", ShadowToast.getTextOfLatestToast());
		// Tapping 15 twice removes the hour and picks it again, leaving the count at 3 of 3.
		tapPeriod(select.gvLessons, 15);
		tapPeriod(select.gvLessons, 15);
		assertEquals("已选择3/3节课", ShadowToast.getTextOfLatestToast());
		// The right title button confirms the choice, and deliverResult hands the picker's result
		// back to the booking screen.
		select.findViewById(R.id.Button_titlebar_rightBtn).performClick();
		deliverResult(select, book, pick);

		assertEquals(2, book.lvLesson.getAdapter().getCount());
		// Once hours are chosen the same button turns into submit.
		assertEquals("提交", book.btnAddLesson.getText().toString());
		book.btnAddLesson.performClick();
		// The screen finishes itself once the lock succeeds.
		waitFor(book::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Rows 8 and 10 are now locked (status 1) for learner 1, while row 9 is left open (status
		// 0).
		assertEquals("1 1 1 1 0", row(8).get("status") + " " + row(8).get("lid") + " " + row(10).get("status") + " "
				+ row(10).get("lid") + " " + row(9).get("status"));
	}

	@Test
	public void threeADayNoThreeInARowAndTheLastOperableTime() {
		LessonManager manager = new LessonManager();
		List<String> said = new ArrayList<>();
		// onFailure is overridden, so value stays null and every message the manager reports,
		// counts as well as refusals, lands in said.
		Result callback = new Result() {
			@Override
			public void onFailure(String errorReason) {
				said.add(errorReason);
			}
		};
		assertTrue(manager.addALesson(hour(8), callback));
		assertTrue(manager.addALesson(hour(10), callback));
		// Refused because 8, 9 and 10 would be three hours in a row.
		assertFalse(manager.addALesson(hour(9), callback));
		assertTrue(manager.addALesson(hour(12), callback));
		// Refused because three hours are already chosen that day, so said.get(3), the fourth
		// message, is the 3 of 3 count.
		assertFalse(manager.addALesson(hour(14), callback));
		assertEquals("已选择3/3节课", said.get(3));
		assertEquals(3, manager.lessonSelected.size());
		// 18:00 the day before: 15 hours before a 09:00 lesson, 6 before one at midnight
		assertEquals(15 * 3600000L, hour(9).getStartTime().getTime() - hour(9).getLastOperableTime().getTime());
		assertEquals(6 * 3600000L, hour(0).getStartTime().getTime() - hour(0).getLastOperableTime().getTime());
	}

	@Test
	public void anUnpaidLearnerCannotBookAndTheStandInRefusesALessonAnotherLearnerLocked() {
		signIn("13800000001", "123456");
		// Learner 1 locks hour 8 first, so it is taken before the second learner tries.
		YeedrivingApplication.lessonManager.lessonSelected.add(lesson(8));
		Result first = new Result();
		YeedrivingApplication.lessonManager.lockLessons(first);
		assertEquals("ok", first.await());

		signIn("13800000002", "123456");
		bookWithTrainer1().btnAddLesson.performClick();
		// Learner 2 has not paid, so the add button only shows this toast and opens nothing.
		assertEquals("同学，还没有交学费哦！", ShadowToast.getTextOfLatestToast());
		// The selection is added directly to get past the screen's payment check, and the server
		// then refuses the hour.
		YeedrivingApplication.lessonManager.lessonSelected.add(lesson(8));
		Result second = new Result();
		YeedrivingApplication.lessonManager.lockLessons(second);
		assertTrue(second.await().endsWith("该课时已被其他学员预约"));
		// Hour 8 still belongs to learner 1 after the refusal.
		assertEquals(1, row(8).getIntValue("lid"));
	}

	/** The booking screen as the trainer page opens it */
	private static NewLessonActivity bookWithTrainer1() {
		Result loaded = new Result();
		// Loads trainer 1 into TrainerManager.trainerModelForQuery, which is then passed along as
		// the TrainerModel extra.
		new TrainerManager().requestOneTrainerInfo(1, loaded);
		assertEquals("ok", loaded.await());
		Intent fromTrainerPage = new Intent().putExtra("from", NewLessonActivity.FROM_TRAINER_HOMEPAGE).putExtra("TrainerModel", TrainerManager.trainerModelForQuery);
		return Robolectric.buildActivity(NewLessonActivity.class, fromTrainerPage).setup().get();
	}

	/**
	 * Only date and period are set; the fixed date keeps the computed times independent of today.
	 */
	private static LessonModel hour(int period) {
		LessonModel l = new LessonModel();
		l.setDate("2026-03-02");
		l.setPeriod(period);
		return l;
	}
}
