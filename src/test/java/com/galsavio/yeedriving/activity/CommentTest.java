/*
 * Drives the comment list and the read-only comment screen against the backend server's data,
 * adding older rated lessons of trainer 1 where a test needs more rows. Each test builds
 * activities with Robolectric, then polls widget state or CommentManager.getOneLesson through
 * waitFor until the asynchronous loads have landed, and only then checks what is shown. The
 * read-only helper clears CommentManager.getOneLesson before each open so that its wait ends on
 * the lesson just requested.
 */
package com.galsavio.yeedriving.activity;

import static com.galsavio.yeedriving.activity.TrainingFeildTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.manager.CommentManager;
import com.galsavio.yeedriving.widget.TagCloudLinkView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

/** Trainer's comments: the list (from the trainer page) and one comment read-only. */
public class CommentTest extends AppTest {

	/** Adds this many older lessons of trainer 1, rated and commented by learner 1. */
	private static void addRatedLessons(int count) {
		// Each pass gives its lesson and comment the same leid, 100 + i, and a date 10 + i days
		// back, so a count of 2 adds leids 100 and 101, dated 10 and 11 days ago.
		for (int i = 0; i < count; i++) {
			String day = LocalDate.now().minusDays(10 + i).toString();
			JSONObject comment = JSONObject.parseObject("{userType: 0, content: '旧课', createTime: '" + day + " 10:00:00'}");
			JSONObject lesson = JSONObject.parseObject("{tid: 1, tfid: 1, lid: 1, period: 9, status: 2, checkIn: 1, rating: 3, tags: []}");
			comment.put("leid", 100 + i);
			lesson.put("leid", 100 + i);
			lesson.put("date", day);
			lesson.put("comments", new JSONArray().fluentAdd(comment));
			server.data().lessons.add(lesson);
		}
	}

	/** A comment opened read-only as the lists open it, once its lesson is in. */
	private static View view(Intent intent) {
		// Cleared first because the static field keeps the previous open's lesson, and the wait
		// below would otherwise pass at once.
		CommentManager.getOneLesson = null;
		View screen = Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get().getWindow().getDecorView();
		waitFor(() -> CommentManager.getOneLesson != null);
		return screen;
	}

	@Test
	public void allCommentsFromTheTrainerPageOpenOneReadOnly() {
		// The wait for three rows below counts this lesson together with the comments the server
		// already holds.
		addRatedLessons(1);
		Intent intent = new Intent().putExtra("TrainerModel", TrainerTest.homeTrainer(0));
		TrainerHomePageActivity page = Robolectric.buildActivity(TrainerHomePageActivity.class, intent).setup().get();
		View all = page.findViewById(R.id.Button_TrainerHomePageActivity_allComments);
		// The all-comments button only turns visible after the trainer's comments arrive, so
		// clicking earlier would test nothing.
		waitFor(() -> all.getVisibility() == View.VISIBLE);
		all.performClick();
		CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, started(page, CommentListActivity.class)).setup().get();
		ListView comments = (ListView) screen.findViewById(R.id.ListView_CommentListActivity_commentList);
		waitFor(() -> comments.getCount() == 3);
		// Opens row 1 with a null view, which is enough for the list's item click listener.
		comments.performItemClick(null, 1, 1);

		View comment = view(started(screen, CommentEditActivity.class));
		assertEquals("李教练讲解很细，倒库一次就过了。", text(comment, R.id.EditText_CommentEditActivity_text));
		assertFalse(comment.findViewById(R.id.EditText_CommentEditActivity_text).isEnabled());
		assertEquals("王小明", text(comment, R.id.TextView_CommentEditActivity_name));
		assertEquals(View.GONE, comment.findViewById(R.id.Button_CommentEditActivity_submit).getVisibility());
		assertEquals(2, ((TagCloudLinkView) comment.findViewById(R.id.TagCloudLinkView_CommentEditActivity_tags)).getTags().size());
	}

	@Test
	public void commentListLoadsFiftyAPageMoreOnLoadMoreAndTheFirstAgainOnRefresh() {
		// With the comments already held this makes 53 in all, so the first page is capped at 50
		// and loading more appends the last 3.
		addRatedLessons(51);
		CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("tid", 1)).setup().get();
		ListView comments = (ListView) screen.findViewById(R.id.ListView_CommentListActivity_commentList);
		waitFor(() -> comments.getCount() > 0);
		assertEquals(50, comments.getCount());
		// Calls the pull listener methods directly with the activity's layout instead of
		// performing a drag gesture.
		screen.onLoadMore(screen.pullToRefreshLayout);
		waitFor(() -> comments.getCount() > 50);
		assertEquals(53, comments.getCount());
		screen.onRefresh(screen.pullToRefreshLayout);
		// A refresh reloads only the first page, so the count drops from 53 back to 50.
		waitFor(() -> comments.getCount() < 53);
		assertEquals(50, comments.getCount());
	}

	@Test
	public void aLessonWithoutLearnerCommentShowsNoneAfterOneWithIt() {
		// The same Intent is reused; putExtra replaces leid each time while editable stays false.
		Intent intent = new Intent().putExtra("editable", false);
		assertEquals("李教练讲解很细，倒库一次就过了。", text(view(intent.putExtra("leid", 1)), R.id.EditText_CommentEditActivity_text));
		// lesson 3: rated, no comment
		server.data().find(server.data().lessons, "leid", 3).put("rating", 4);
		// Lesson 3 has a rating but no learner comment, so the text field must be empty.
		assertEquals("", text(view(intent.putExtra("leid", 3)), R.id.EditText_CommentEditActivity_text));
	}
}
