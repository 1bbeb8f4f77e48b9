/*
 * Tests of the trainer tools grid and the lesson selection calendar. An unverified trainer is
 * refused publishing but can still open the log. A verified trainer releases, closes and reopens
 * hours of a day three days ahead. Those changes reach the server when a month arrow is pressed,
 * except a release, which the title bar button saves at once. The last test checks CalendarView
 * month stepping and DateTimeUtil's month lengths.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.utils.DateTimeUtil;
import com.galsavio.yeedriving.widget.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class LessonPublishTest extends LessonTest {

	@Test
	public void unverifiedTrainerCannotPublishButOpensTheLog() {
		signIn("13900000004", "123456");
		TrainersUtilitiesActivity tools = Robolectric.buildActivity(TrainersUtilitiesActivity.class).setup().get();
		// Three tools: position 0 publishes, position 1 opens the log.
		assertEquals(3, tools.gvUtils.getAdapter().getCount());
		tools.gvUtils.performItemClick(null, 0, 0);
		assertEquals("通过实名认证后才能发布课时", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tools).getNextStartedActivity());
		tools.gvUtils.performItemClick(null, 1, 1);
		assertEquals("LessonLogActivity", nextStarted(tools));
	}

	@Test
	public void trainerReleasesClosesAndReopensHoursSentByTheMonthButton() {
		signIn("13900000001", "123456");
		TrainersUtilitiesActivity tools = Robolectric.buildActivity(TrainersUtilitiesActivity.class).setup().get();
		tools.gvUtils.performItemClick(null, 0, 0);
		LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class,
				shadowOf(tools).getNextStartedActivity()).setup().get();
		AdapterView<?> hours = select.gvLessons;
		// The selected day's grid has one cell per hour, 24 in all, once loaded.
		waitFor(() -> YeedrivingApplication.lessonManager.lessonInDay.size() == 24);
		LocalDate today = LocalDate.now(), day = today.plusDays(3);
		// The header shows year and month joined by the Chinese unit characters.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(select, R.id.calendarCenter));
		// today's hours are past their last operable time, 18:00 the day before
		tapPeriod(hours, 23);
		assertEquals("已过该课时的可操作时间", ShadowToast.getTextOfLatestToast());

		boolean nextMonth = pickDay(select, day, 11);
		tapPeriod(hours, 6);	// no lesson: release, saved at once
		select.findViewById(R.id.Button_titlebar_rightBtn).performClick();
		// The saved release comes back as new lesson 17.
		waitFor(() -> YeedrivingApplication.lessonManager.getLessonByLessonId(17) != null);
		tapPeriod(hours, 6);	// the hour just saved: close
		tapPeriod(hours, 9);	// leid 11 open: close
		tapPeriod(hours, 16);	// leid 13 closed: open
		// Pressing the arrow that leaves the shown month sends the pending changes; if pickDay
		// moved ahead, that arrow is the left one.
		select.findViewById(nextMonth ? R.id.calendarLeft : R.id.calendarRight).performClick();
		// Lesson 11 closed (-1) marks the send as done; lesson 13 reopened is 0, and lesson 17
		// holds the picked day, period 6 and status -1.
		waitFor(() -> row(11).getIntValue("status") == -1);
		assertEquals(0, row(13).getIntValue("status"));
		assertEquals(day + " 6 -1", row(17).getString("date") + " " + row(17).get("period") + " " + row(17).get("status"));
	}

	@Test
	public void calendarMonthArithmetic() {
		// The activity is only built, never set up; it serves as the view's Context.
		CalendarView calendar = new CalendarView(Robolectric.buildActivity(LessonSelectActivity.class).get(), null);
		calendar.setCalendarData(DateTimeUtil.getDateByString("2026-01-31"));
		// Months are printed as year-month without zero padding, and stepping forward from a 31st
		// still lands on the next month.
		assertEquals("2025-12", calendar.clickLeftMonth());
		assertEquals("2026-1", calendar.clickRightMonth());
		assertEquals("2026-2", calendar.clickRightMonth());
		// A leap-year February has 29 days.
		assertEquals(29, DateTimeUtil.getDaysInMonth(2028, 2));
		assertEquals(31, DateTimeUtil.getDaysInMonth(2026, 12));
	}
}
