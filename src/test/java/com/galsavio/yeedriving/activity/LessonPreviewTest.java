/*
 * Tests of the lesson detail screen. They cover what a learner and a trainer each see and when
 * cancelling is allowed or only a call is offered. They also cover QR check-in with the checks
 * applied to a scanned code, and rating a finished lesson. Lessons are built from server rows by
 * lesson() and sometimes changed before being put in the intent: trainer id, date and period. That
 * reaches the screen's rules without touching the stored data. Outcomes are read from toasts, the
 * dialog's right-button label, the activity result and the server rows.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.manager.LessonManager;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.widget.YCDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonPreviewTest extends LessonTest {

	private static LessonPreviewActivity preview(LessonModel lesson) {
		// The lesson travels as the serializable "LessonModel" extra, the same key the log uses
		// when it opens a lesson.
		return Robolectric.buildActivity(LessonPreviewActivity.class, new Intent().putExtra("LessonModel", lesson)).setup().get();
	}

	private static YCDialog cancelDialog(LessonPreviewActivity page) {
		// Cancel opens a YCDialog. Its right button's label tells which branch was taken: a
		// confirm to cancel, or an offer to call.
		page.btnCancel.performClick();
		return (YCDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void learnerSeesTheLessonReadsTheRulesAndCancelsDaysAhead() {
		signIn("13800000001", "123456");
		LessonModel ofAGoneTrainer = lesson(7);
		// No trainer 99 exists on the server, so the screen shows a toast instead of trainer
		// details.
		ofAGoneTrainer.setTid(99);
		preview(ofAGoneTrainer);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("教练不存在", ShadowToast.getTextOfLatestToast());
		LessonPreviewActivity page = preview(lesson(7));
		// Trainer details load asynchronously; the trainer's name appearing marks the load as
		// done.
		waitFor(() -> text(page, R.id.TextView_TrainerItem_trainerName).equals("李教练"));
		assertEquals("东郊训练场", text(page, R.id.TextView_TrainingFeildItem_name));
		assertEquals("09:00", text(page, R.id.TextView_LessonPreviewActivity_timeStart));
		// The learner viewing their own lesson sees no learner section.
		assertEquals(View.GONE, page.llLearnerLayout.getVisibility());
		page.btnRule.performClick();
		Intent rules = shadowOf(page).getNextStartedActivity();
		// The rules page is handed its HTML in the "action" extra.
		assertTrue(rules.getStringExtra("action").contains("<title>约课规则</title>"));

		YCDialog dialog = cancelDialog(page);
		assertEquals("确定取消", dialog.btnRight.getText().toString());
		// Confirming cancels the booking. The page finishes with RESULT_OK, and the server row
		// goes back to status 0 with no learner id.
		dialog.btnRight.performClick();
		waitFor(page::isFinishing);
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(0, row(7).getIntValue("status"));
		assertFalse(row(7).containsKey("lid"));
	}

	@Test
	public void learnerCancelsOnlyMoreThanTwelveHoursAheadATrainerSeesTheLearnerAndIsOfferedTheCall() {
		signIn("13800000001", "123456");
		// hoursAhead truncates to the hour. 14 therefore gives a start 13 to 14 hours away,
		// allowing a cancel, while 12 gives at most 12 hours, leaving only a call.
		assertEquals("确定取消", cancelDialog(preview(hoursAhead(14))).btnRight.getText().toString());
		assertEquals("拨打电话", cancelDialog(preview(hoursAhead(12))).btnRight.getText().toString());
		// As trainer 1 the same lesson shows the learner section, not the trainer one. Cancelling
		// only offers a call and leaves status 1.
		signIn("13900000001", "123456");
		LessonPreviewActivity page = preview(lesson(7));
		waitFor(() -> text(page, R.id.TextView_LearnerItem_name).equals("王小明"));
		assertEquals(View.GONE, page.llTrainerLayout.getVisibility());
		assertEquals("拨打电话", cancelDialog(page).btnRight.getText().toString());
		assertEquals(1, row(7).getIntValue("status"));
		// For a trainer the check-in button opens the code screen instead of the scanner.
		page.btnCheckin.performClick();
		assertEquals("QRCodeCreateActivity", nextStarted(page));
	}

	@Test
	public void learnerScansTheTrainersCodeOnTheLessonPage() throws Exception {
		trainerShowsCodeThenLearnerSignsIn();
		LessonPreviewActivity page = preview(lesson(6));
		// The check-in button is shown only once the lesson has loaded as one the learner can
		// check in to.
		waitFor(() -> page.btnCheckin.getVisibility() == View.VISIBLE);
		page.btnCheckin.performClick();
		scan(page);
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, row(6).getIntValue("status"));
		assertEquals(1, row(6).getIntValue("checkIn"));
		assertEquals("已签到", text(page, R.id.TextView_LessonPreviewActivity_checkinTime));
		// After the check-in the button is hidden and the date area reads as checked in.
		assertEquals(View.GONE, page.btnCheckin.getVisibility());
		// the page shows the server's checked-in lesson, which the learner may now rate
		assertEquals(View.VISIBLE, page.btnComment.getVisibility());

		// the month list takes the server's lesson too
		TrainerModel trainer = new TrainerModel();
		// tfid is set along with tid, the trainer fields the month query here is run with.
		trainer.setTid(1);
		trainer.setTfid(1);
		// A separate LessonManager, not the application's, so its month cache starts empty.
		LessonManager month = new LessonManager();
		month.setTrainer(trainer);
		// Two days ahead may fall in the next month; the query uses that day's own year and month.
		LocalDate day = LocalDate.now().plusDays(2);
		Result loaded = new Result(), checkedIn = new Result();
		month.getLessonsInMonth(day.getYear(), day.getMonthValue(), loaded);
		assertEquals("ok", loaded.await());
		// Checking in lesson 7 must update the already loaded month entry with the server's
		// status.
		month.doCheckIn(lesson(7), checkedIn);
		assertEquals("ok", checkedIn.await());
		assertEquals(Integer.valueOf(LessonModel.STATUS_END_APPOINTMENT_NORMAL), month.getLessonByLessonId(7).getStatus());
	}

	@Test
	public void aCodeOverAMinuteOffOfAnotherTrainerOrFarAwayOrALessonOverAnHourAwayIsRefused() {
		signIn("13800000001", "123456");
		long now = System.currentTimeMillis();
		// A code made 61 s ago is past the one-minute limit.
		assertEquals("签到码已失效，请让教练刷新签到码或检查手机时间", checkInWith(6, code(1, now - 61000, 30.541626)));
		// Lesson 7 starts more than an hour away, so even a fresh, nearby code is refused.
		assertEquals("上课前1小时起才能签到", checkInWith(7, code(1, now, 30.541626)));
		// the location stand-in puts the learner at 30.541626, 114.369718; 30.5 is 4.6 km south
		assertEquals("请在本课教练身边扫描教练的签到码", checkInWith(6, code(2, now, 30.541626)));
		// Same trainer and time, but latitude 30.5 puts the code far from the learner.
		assertEquals("请在本课教练身边扫描教练的签到码", checkInWith(6, code(1, now, 30.5)));
		// No refused code changed either lesson on the server.
		assertEquals(1, row(6).getIntValue("status"));
		assertEquals(1, row(7).getIntValue("status"));
	}

	private static String code(int tid, long time, double latitude) {
		// The check-in code is JSON holding trainer id, creation time in ms and position;
		// longitude is fixed and only latitude varies between cases.
		return "{\"tid\":" + tid + ",\"time\":" + time + ",\"longitude\":114.369718,\"latitude\":" + latitude + "}";
	}

	/** The toast a learner sees after scanning this code on the lesson's page. */
	private static String checkInWith(int leid, String code) {
		LessonPreviewActivity page = preview(lesson(leid));
		page.btnCheckin.performClick();
		Intent scanner = shadowOf(page).getNextStartedActivityForResult().intent;
		// Clearing toasts first makes the wait below end on this scan's toast, not on one left by
		// an earlier case.
		ShadowToast.reset();
		shadowOf(page).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void learnerRatesAFinishedLessonWithTheSelectedTagsOnly() {
		signIn("13800000001", "123456");
		// Lesson 3 is a finished lesson, so the rate button shows once the trainer has loaded.
		LessonPreviewActivity page = preview(lesson(3));
		waitFor(() -> text(page, R.id.TextView_TrainerItem_trainerName).length() > 0);
		assertEquals(View.VISIBLE, page.btnComment.getVisibility());
		page.btnComment.performClick();
		// The editor is built from the exact intent the page started for a result, so its result
		// can be routed back.
		Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
		CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, started).setup().get();
		// Tags load asynchronously; more than two children means the list is in.
		waitFor(() -> edit.tcTags.getChildCount() > 2);
		// Tapping child 1 selects the tag at index 1 of the tag list, whose name is kept to check
		// against the server.
		edit.tcTags.getChildAt(1).performClick();
		String picked = edit.tcTags.getTags().get(1).getTagName();
		// 8 characters plus 150 makes 158; the counter shows 140/140, so input is capped at 140.
		edit.etContent.setText("倒车入库讲得清楚" + "很".repeat(150));
		assertEquals("140/140", edit.tvLimit.getText().toString());
		edit.rbScore.setRating(4);
		edit.btnSubmit.performClick();
		waitFor(edit::isFinishing);

		// The server stores rating 4, the comment text and exactly one tag, the tapped one, so
		// unselected tags are not sent.
		assertEquals(4f, row(3).getFloatValue("rating"), 0);
		assertTrue(row(3).getJSONArray("comments").getJSONObject(0).getString("content").startsWith("倒车入库讲得清楚"));
		assertEquals(1, row(3).getJSONArray("tags").size());
		assertEquals(picked, row(3).getJSONArray("tags").getJSONObject(0).getString("tagName"));
		// Returning the editor's result makes the page show the comment and hide the rate button.
		deliverResult(edit, page, started);
		waitFor(() -> page.llCommentLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.btnComment.getVisibility());
		assertTrue(text(page, R.id.TextView_CommentItem_comment).startsWith("倒车入库讲得清楚"));
	}

	private static LessonModel hoursAhead(int hours) {
		// The start is the current hour plus the offset: at 10:40 with 12 it is 22:00 the same
		// day, 11 h 20 min ahead. Late in the day the date rolls over.
		LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(hours);
		LessonModel l = lesson(7);
		// LocalDate's ISO text sets the lesson's date, and the hour becomes its period.
		l.setDate(start.toLocalDate().toString());
		l.setPeriod(start.getHour());
		return l;
	}
}
