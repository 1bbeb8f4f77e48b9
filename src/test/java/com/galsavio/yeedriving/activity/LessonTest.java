/*
 * Shared helpers for the lesson tests, built on AppTest's signIn, server and waitFor. They read
 * lesson rows from the server data and turn them into LessonModel with fastjson. They name the
 * activities a screen started, and drive CalendarView and the hour grid by taps. They also route
 * QR check-in: a trainer's generated code is saved as a PNG, its path goes in a system property,
 * and the capture activity's result is delivered back to the scanning activity.
 */
package com.galsavio.yeedriving.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.widget.CalendarView;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Calendar;

/** Helpers of the lesson tests. */
public abstract class LessonTest extends AppTest {


	protected static JSONObject row(int leid) {
		// Looks up the server's lesson row with this leid in its lessons collection.
		return server.data().find(server.data().lessons, "leid", leid);
	}

	/** The lesson as the app reads it from the server. */
	protected static LessonModel lesson(int leid) {
		// Serialising the row and parsing it back gives a separate model, so tests can change it
		// without changing the row.
		return JSON.parseObject(row(leid).toJSONString(), LessonModel.class);
	}


	protected static String nextStarted(Activity a) {
		// Robolectric's getNextStartedActivity takes the intent off the queue, so each call
		// reports the next started activity.
		String name = shadowOf(a).getNextStartedActivity().getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** Picks a day of this month or the next (going there first, until lesson leid is in); true for the next. */
	protected static boolean pickDay(LessonSelectActivity select, LocalDate day, int leid) {
		// Only the month number is compared, so the day must be in this month or the next.
		boolean nextMonth = day.getMonthValue() != LocalDate.now().getMonthValue();
		if (nextMonth) {
			select.findViewById(R.id.calendarRight).performClick();
			// The given lesson appearing in the manager shows that the next month's lessons have
			// arrived.
			waitFor(() -> YeedrivingApplication.lessonManager.getLessonByLessonId(leid) != null);
		}
		tapDay((CalendarView) select.findViewById(R.id.calendar), day);
		return nextMonth;
	}

	private static void tapDay(CalendarView calendar, LocalDate day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(day.getYear(), day.getMonthValue() - 1, 1);
		// The cell index is the first of the month's offset from Sunday plus the day minus one.
		// For a month starting on a Wednesday, day 10 gives index 3 + 9 = 12, row 1, column 5.
		int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.getDayOfMonth() - 1;
		// The view's height counts as 6.6 rows: 0.6 for the header and six week rows. x is the
		// centre of the column.
		float row = calendar.getHeight() / 6.6f, x = (index % 7 + 0.5f) * calendar.getWidth() / 7f;
		float y = row * 0.6f + (index / 7 + 0.5f) * row;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap on that cell.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the hour cell of this period in the lesson grid. */
	protected static void tapPeriod(AdapterView<?> grid, int period) {
		int i = 0;
		// Searches the adapter for the cell whose period matches; the found position is used as
		// both position and id.
		while (((LessonModel) grid.getAdapter().getItem(i)).getPeriod() != period) {
			i++;
		}
		grid.performItemClick(null, i, i);
	}

	/** Trainer 1's check-in code goes to the PNG the scanner reads; then learner 1 signs in. */
	protected static void trainerShowsCodeThenLearnerSignsIn() throws IOException {
		// Trainer 1 signs in first so the code screen shows that trainer's code.
		signIn("13900000001", "123456");
		QRCodeCreateActivity qr = Robolectric.buildActivity(QRCodeCreateActivity.class).setup().get();
		ImageView code = (ImageView) qr.findViewById(R.id.ImageView_QRCodeCreateActivity_qrcode);
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		// PNG is lossless, so the quality argument does not change the image.
		File png = File.createTempFile("checkin", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("yeedriving.scan.file", png.getPath());
		// The learner signs in afterwards, so the scans that follow are the learner's.
		signIn("13800000001", "123456");
	}

	protected static void scan(Activity scanning) {
		Intent started = shadowOf(scanning).getNextStartedActivityForResult().intent;
		// The capture activity is built from the intent the screen started for a result, then its
		// result is handed back to that screen.
		deliverResult(Robolectric.buildActivity(CaptureActivity.class, started).setup().get(), scanning, started);
	}

	protected static void deliverResult(Activity from, Activity to, Intent started) {
		// Robolectric matches the result to the pending request by the started intent, then calls
		// the receiver's onActivityResult with the sender's code and data.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
