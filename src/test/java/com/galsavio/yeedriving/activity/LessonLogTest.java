/*
 * Robolectric tests of the lesson log screen, the learner progress screen and check-in through the
 * log. The log has two pages, upcoming lessons and past lessons. Each test signs in through
 * inherited helpers and drives activities through their lifecycle. It then polls with waitFor
 * until asynchronous loads land, and asserts on list contents, started intents, toasts or the
 * server's stored lesson rows. The open, page and leids helpers read back what each page shows as
 * lesson ids, in adapter order, so expectations compare exact sequences.
 */
package com.galsavio.yeedriving.activity;

import static com.galsavio.yeedriving.adapter.LessonLogFragmentAdapter.MODE_APPOINTMENT;
import static com.galsavio.yeedriving.adapter.LessonLogFragmentAdapter.MODE_HISTORY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.widget.YCDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Robolectric measure and lay out views for real, which the log's pages
 * need before they can be read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonLogTest extends LessonTest {

	/** Laid out before the first load answers, as on a device: the pages exist after the first layout. */
	private static ActivityController<LessonLogActivity> open(Intent intent) {
		// visible() comes before resume(), unlike setup(), which resumes first. The window is
		// therefore attached and laid out before resume starts the first load.
		return Robolectric.buildActivity(LessonLogActivity.class, intent).create().start().postCreate(null).visible().resume();
	}

	private static LessonLogFragment page(LessonLogActivity log, int index) {
		// The MODE_APPOINTMENT and MODE_HISTORY constants double as page indexes into the fragment
		// adapter.
		return (LessonLogFragment) log.fragmentAdapter.getItem(index);
	}

	private static List<Integer> leids(LessonLogFragment page) {
		// An empty result means the page has not loaded yet, which is how the waitFor conditions
		// below detect the first answer.
		List<Integer> leids = new ArrayList<>();
		ListView list = page.lvLessonList;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			leids.add(((LessonModel) list.getAdapter().getItem(i)).getLeid());
		}
		return leids;
	}

	@Test
	public void logListsUpcomingAndPastOpensALessonAndShowsACancelOnResume() {
		signIn("13800000001", "123456");
		ActivityController<LessonLogActivity> controller = open(new Intent());
		LessonLogActivity log = controller.get();
		// Both pages are checked only after the upcoming page has at least one row.
		waitFor(() -> !leids(page(log, MODE_APPOINTMENT)).isEmpty());
		// Upcoming lessons 6 and 7 in that order; the past page's order is taken as the adapter
		// gives it, not re-sorted here.
		assertEquals(List.of(6, 7), leids(page(log, MODE_APPOINTMENT)));
		assertEquals(List.of(3, 4, 2, 1), leids(page(log, MODE_HISTORY)));

		// Position 1 is the second upcoming row, lesson 7, and the started intent must carry that
		// lesson as the "LessonModel" extra.
		page(log, MODE_APPOINTMENT).lvLessonList.performItemClick(null, 1, 1);
		assertEquals(Integer.valueOf(7), ((LessonModel) shadowOf(log).getNextStartedActivity()
				.getSerializableExtra("LessonModel")).getLeid());

		Result cancelled = new Result();
		// Cancels lesson 7 through the lesson manager directly, not through the UI; await blocks
		// until the callback reports "ok".
		YeedrivingApplication.lessonManager.unlockLesson(cancelled, lesson(7));
		assertEquals("ok", cancelled.await());
		// Pausing and resuming makes the log load again, so the upcoming page drops to the single
		// lesson 6.
		controller.pause().resume();
		waitFor(() -> leids(page(log, MODE_APPOINTMENT)).size() == 1);
		assertEquals(List.of(6), leids(page(log, MODE_APPOINTMENT)));

		// recreated, as after a rotation: the pages come back and fill again
		LessonLogActivity again = controller.recreate().get();
		// Four past rows on the recreated activity show its pages filled again, before the
		// upcoming page is checked.
		waitFor(() -> leids(page(again, MODE_HISTORY)).size() == 4);
		assertEquals(List.of(6), leids(page(again, MODE_APPOINTMENT)));
	}

	@Test
	public void progressShowsTheSubjectsAppliesForAnExamAndOpensBookingAndLessons() {
		signIn("13800000001", "123456");
		// Labels come from the signed-in learner's progress: applied, the first subject passed,
		// the third subject still named plainly.
		LearnerProgressNewActivity progress = Robolectric.buildActivity(LearnerProgressNewActivity.class).setup().get();
		assertEquals("报名成功", progress.itemApply.textView1.getText().toString());
		assertEquals("科目一已经通过", progress.item1.textView1.getText().toString());
		assertEquals("科目三", progress.item3.textView1.getText().toString());

		// The second subject's apply button opens a YCDialog; its right button sends the exam
		// application, stored by the server as one test with level 2 for learner 1.
		progress.item2.button2.performClick();
		((YCDialog) ShadowDialog.getLatestDialog()).btnRight.performClick();
		waitFor(() -> server.data().tests.size() == 1);
		assertEquals(2, server.data().tests.getJSONObject(0).getIntValue("testLevel"));
		assertEquals(1, server.data().tests.getJSONObject(0).getIntValue("lid"));
		// The same dialog's right button is relabelled once the server's answer arrives.
		waitFor(() -> ((YCDialog) ShadowDialog.getLatestDialog()).btnRight.getText().toString().equals("朕知道了"));

		progress.item2.button1.performClick();
		// The second subject's booking button passes level 2 to the started activity.
		assertEquals(2, shadowOf(progress).getNextStartedActivity().getIntExtra("level", 0));
		progress.btnMyLessons.performClick();
		assertEquals("LessonLogActivity", nextStarted(progress));
		progress.btnScan.performClick();
		// The scan button opens the log in selector mode, the mode the next test starts with.
		assertTrue(shadowOf(progress).getNextStartedActivity().getBooleanExtra("isSelector", false));
	}

	@Test
	public void learnerPicksTheLessonInTheLogAndScansTheTrainersCode() throws Exception {
		trainerShowsCodeThenLearnerSignsIn();
		// With isSelector set, tapping a row starts the scanner for a result instead of opening
		// the lesson.
		LessonLogActivity log = open(new Intent().putExtra("isSelector", true)).get();
		waitFor(() -> !leids(page(log, MODE_APPOINTMENT)).isEmpty());
		// a code of another trainer, made just now, is refused
		page(log, MODE_APPOINTMENT).lvLessonList.performItemClick(null, 0, 0);
		// A code naming trainer 2 with the current time is refused, and lesson 6 keeps status 1.
		Intent scanner = shadowOf(log).getNextStartedActivityForResult().intent;
		String code = "{\"tid\":2,\"time\":" + System.currentTimeMillis() + "}";
		shadowOf(log).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
		assertEquals("请在本课教练身边扫描教练的签到码", ShadowToast.getTextOfLatestToast());
		assertEquals(1, row(6).getIntValue("status"));

		page(log, MODE_APPOINTMENT).lvLessonList.performItemClick(null, 0, 0);
		// The second attempt runs the real capture activity on the PNG saved by
		// trainerShowsCodeThenLearnerSignsIn.
		scan(log);
		// After a successful check-in the log finishes itself, and the server row moves to status
		// 2 with checkIn 1.
		waitFor(log::isFinishing);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, row(6).getIntValue("status"));
		assertEquals(1, row(6).getIntValue("checkIn"));
	}
}
