/*
 * Robolectric tests for the trainer list, the trainer home page with its booking checks, and the
 * trainer chooser, using the list, intent and field helpers from TrainingFeildTest. Static state
 * is shared between the app and the tests. The loaded field list is cleared before each test and
 * loaded again by loadFields where a test needs it. TrainerManager.trainerModelForQuery is cleared
 * and awaited by page. The app's learnerModel is changed between taps to walk the booking checks
 * one at a time, because each tap reads the model again.
 */
package com.galsavio.yeedriving.activity;

import static com.galsavio.yeedriving.activity.TrainingFeildTest.field;
import static com.galsavio.yeedriving.activity.TrainingFeildTest.names;
import static com.galsavio.yeedriving.activity.TrainingFeildTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.manager.page.IndexPageManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.TagModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.widget.TagCloudLinkView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Trainer list, trainer page and its booking checks, trainer chooser. */
public class TrainerTest extends AppTest {

	@Before
	public void nothingLoaded() {
		// Static, so a list loaded by an earlier test would otherwise leak in. Tests that need the
		// field card or the field for a booking call loadFields.
		TrainingFeildManager.listDataTrainingFeild = null;
	}

	/** The field list, as the splash screen loads it. */
	static void loadFields() {
		Result fields = new Result();
		// Runs the same request the splash screen runs, and blocks until its callback reports
		// "ok".
		YeedrivingApplication.trainingFeildManager.requestTrainingFeildList(fields);
		assertEquals("ok", fields.await());
	}


	/** A recommended trainer as Home lists him (0: tid 1 in field 1, 1: tid 2 in field 2). */
	static TrainerModel homeTrainer(int index) {
		Result home = new Result();
		// getDefaultData fills the static IndexPageManager.bestTrainers, and the index picks from
		// that list.
		new IndexPageManager().getDefaultData(home);
		assertEquals("ok", home.await());
		return IndexPageManager.bestTrainers.get(index);
	}

	/** The trainer page as Home opens it without a field, once the trainer's own data is in. */
	private static TrainerHomePageActivity page(TrainerModel trainer) {
		// Cleared so the wait below fires on this page's own fetch, not on a model left by an
		// earlier page.
		TrainerManager.trainerModelForQuery = null;
		Intent intent = new Intent().putExtra("TrainerModel", trainer);
		TrainerHomePageActivity page = Robolectric.buildActivity(TrainerHomePageActivity.class, intent).setup().get();
		waitFor(() -> TrainerManager.trainerModelForQuery != null);
		return page;
	}

	private static String book(TrainerHomePageActivity page) {
		// Cleared first, so a click that shows no toast returns null rather than an older text.
		ShadowToast.reset();
		page.findViewById(R.id.Button_TrainerHomePageActivity_appointment).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void trainerListSplitsTrialTrainersByLicenceAndBooksATrial() {
		// In the trial-lesson mode, trainers are split by licence across the tab bar; the second
		// tab holds 张教练 alone, and a row click starts a trial booking with that trainer, tid 2.
		Intent intent = new Intent().putExtra("mode", TrainerListActivity.LISTMODE_EXPERIENCE);
		TrainerListActivity screen = Robolectric.buildActivity(TrainerListActivity.class, intent).setup().get();
		View view = screen.getWindow().getDecorView();
		// trainer 3 (C2) gives no trial lessons
		assertEquals(List.of("李教练"), names(view, R.id.ListView_TrainerListActivity_trainerList));
		((ViewGroup) screen.findViewById(R.id.YCTabBar_TrainerListActivity_tabbar)).getChildAt(1).performClick();
		assertEquals(List.of("张教练"), names(view, R.id.ListView_TrainerListActivity_trainerList));
		((ListView) screen.findViewById(R.id.ListView_TrainerListActivity_trainerList)).performItemClick(null, 0, 0);
		Intent booking = started(screen, NewLessonActivity.class);
		assertEquals(NewLessonActivity.FROM_EXPERIENCE, booking.getIntExtra("from", -1));
		assertEquals(Integer.valueOf(2), ((TrainerModel) booking.getSerializableExtra("TrainerModel")).getTid());
	}

	@Test
	public void trainerPageShowsProfileFieldTagsOnceAndFirstComments() {
		loadFields();
		TrainerHomePageActivity screen = page(homeTrainer(0));
		View view = screen.getWindow().getDecorView();
		ListView comments = (ListView) screen.findViewById(R.id.ListView_TrainerHomePageActivity_commentList);
		// Two comments load, fewer than the page of three, which is also why the "all comments"
		// button stays hidden.
		waitFor(() -> comments.getCount() == 2);
		assertEquals("侧方停车还要多练，教练很专业。", ((CommentModel) comments.getItemAtPosition(0)).getContent());
		assertEquals("李教练", text(view, R.id.TextView_TrainerHomePageActivity_name));
		List<String> tags = new ArrayList<>();
		for (TagModel tag : ((TagCloudLinkView) screen.findViewById(R.id.TagCloudLinkView_TrainerHomePageActivity_tags)).getTags()) {
			tags.add(tag.getTagName());
		}
		assertEquals(List.of("耐心", "准时", "专业"), tags);
		// the field card comes from the loaded list, as the intent has no field
		assertEquals("东郊训练场", text(view, R.id.TextView_TrainingFeildItem_name));
		// fewer than a page of three: no "all comments"
		assertEquals(View.GONE, screen.findViewById(R.id.Button_TrainerHomePageActivity_allComments).getVisibility());

		screen.findViewById(R.id.LinearLayout_TrainerHomePageActivity_belong).performClick();
		// The field row opens the field page for tfid 1, and a comment row opens that comment
		// read-only, with its leid of 2.
		assertEquals(Integer.valueOf(1), field(started(screen, TrainingFeildActivity.class)).getTfid());
		comments.performItemClick(null, 0, 0);
		Intent comment = started(screen, CommentEditActivity.class);
		assertEquals(false, comment.getBooleanExtra("editable", true));
		assertEquals(2, comment.getIntExtra("leid", 0));
	}

	@Test
	public void bookingAsksForSignInThenALearnerWhoPaidIsVerifiedAppliedAndAField() {
		// no field list loaded: the trainer's field is unknown
		TrainerModel trainer = homeTrainer(0);
		// a guest whose stored user has no type
		UserManager guest = new UserManager();
		// Clearing the type and saving it makes the page treat the user as a guest, so the first
		// check asks for sign-in.
		YeedrivingApplication.userModel.setUserType(null);
		guest.save();
		TrainerHomePageActivity screen = page(trainer);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Button_TrainerHomePageActivity_appointment).getVisibility());
		assertEquals("请先登录", book(screen));
		signIn("13800000002", "123456");
		// Kept by reference: each setter below changes the model that the next tap checks, passing
		// one check so the following one shows.
		LearnerModel learner = YeedrivingApplication.learnerModel;
		assertEquals("同学，还没有交学费哦！", book(screen));
		learner.setIsPaid(1);
		assertEquals("同学，还没通过实名认证吧？", book(screen));
		learner.setIsVerified(1);
		assertEquals("我们正在为您报名，还请稍安勿躁。报名后才可以约课哦", book(screen));
		learner.setIsApplied(1);
		// All learner checks pass, but without a loaded field list the trainer's field is unknown,
		// so the booking stops with a request failure.
		assertEquals("数据请求失败，请稍后再试", book(screen));

		signIn("13900000003", "123456");
		// Signed in as a trainer, the page hides the booking button altogether.
		assertEquals(View.GONE, page(trainer).findViewById(R.id.Button_TrainerHomePageActivity_appointment).getVisibility());
	}

	@Test
	public void bookingChecksTheLevelAndLicenceThenOpensTheBooking() {
		loadFields();
		signIn("13800000001", "123456");
		LearnerModel learner = YeedrivingApplication.learnerModel;
		// trainer 2 teaches in a level-3 field; the learner hasn't passed level 2
		assertEquals("需要先通过科目二考试才能约三级场地的课", book(page(homeTrainer(1))));
		TrainerHomePageActivity screen = page(homeTrainer(0));
		learner.setIsLevel1Pass(0);
		assertEquals("需要先通过科目一考试", book(screen));
		learner.setIsLevel1Pass(1);
		learner.setIsLevel2Pass(1);
		assertEquals("您已通过科目二，无需再约二级场地的课", book(screen));
		learner.setIsLevel2Pass(0);
		learner.setLicenceType(LearnerModel.LICENCE_TYPE_C2);
		assertEquals("您报考的是C2，该教练培训的是C1，不能预约", book(screen));
		learner.setLicenceType(LearnerModel.LICENCE_TYPE_C1);

		// Every check passes: no toast is shown, and the booking screen starts with trainer 1 and
		// the trainer's field, tfid 1, from the loaded list.
		assertNull(book(screen));
		Intent booking = started(screen, NewLessonActivity.class);
		assertEquals(NewLessonActivity.FROM_TRAINER_HOMEPAGE, booking.getIntExtra("from", -1));
		assertEquals(Integer.valueOf(1), ((TrainerModel) booking.getSerializableExtra("TrainerModel")).getTid());
		assertEquals(Integer.valueOf(1), field(booking).getTfid());
	}

	@Test
	public void aTrainerWithoutLicenceTypeIsInNoTabAndNoMatch() {
		// Removing tid 1's licence type: the list still loads both trainial-mode trainers, but tid
		// 1 matches neither tab, the chooser for field 1 offers nobody, and the booking check
		// refuses him.
		server.data().find(server.data().trainers, "tid", 1).remove("trainingLicenceType");
		Intent intent = new Intent().putExtra("mode", TrainerListActivity.LISTMODE_EXPERIENCE);
		TrainerListActivity list = Robolectric.buildActivity(TrainerListActivity.class, intent).setup().get();
		waitFor(() -> list.trainerListPageManager.listDataTrainerList.size() == 2);
		assertEquals(0, list.lvTrainerList.getCount());
		((ViewGroup) list.findViewById(R.id.YCTabBar_TrainerListActivity_tabbar)).getChildAt(1).performClick();
		assertEquals(List.of("张教练"), names(list.getWindow().getDecorView(), R.id.ListView_TrainerListActivity_trainerList));

		loadFields();
		signIn("13800000001", "123456");
		assertEquals(0, chooseTrainer().lvTrainerList.getCount());
		TrainerHomePageActivity screen = page(homeTrainer(0));
		// refused as a mismatch; the model shows an unset type as C1
		assertEquals("您报考的是C1，该教练培训的是C1，不能预约", book(screen));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static ChooseTrainerActivity chooseTrainer() {
		// requestCode 4 is echoed back in the result; tfid 1 limits the chooser to that field's
		// trainers.
		Intent intent = new Intent().putExtra("requestCode", 4).putExtra("tfid", 1);
		ChooseTrainerActivity screen = Robolectric.buildActivity(ChooseTrainerActivity.class, intent).setup().get();
		waitFor(() -> screen.trainingFeildManager.listDataTrainerList.size() > 0);
		return screen;
	}

	@Test
	public void trainerChooserOffersTheLearnersLicenceTypeAndReturnsThePick() {
		signIn("13800000001", "123456");
		ChooseTrainerActivity screen = chooseTrainer();
		// Only trainers matching the learner's licence type are listed; picking one sets RESULT_OK
		// with the request code and the chosen trainer.
		assertEquals(List.of("李教练"), names(screen.getWindow().getDecorView(), R.id.ListView_ChooseTrainerActivity_list));
		screen.lvTrainerList.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("requestCode", 0));
		assertEquals(Integer.valueOf(1), ((TrainerModel) shadowOf(screen).getResultIntent().getSerializableExtra("TrainerModel")).getTid());

		YeedrivingApplication.learnerModel.setLicenceType(LearnerModel.LICENCE_TYPE_C2);
		// Switching the app's learner to C2 changes the offer on the next chooser, which lists 赵教练
		// instead.
		assertEquals(List.of("赵教练"), names(chooseTrainer().getWindow().getDecorView(), R.id.ListView_ChooseTrainerActivity_list));
		// a learner with no licence type yet is offered nobody
		signIn("13800000002", "123456");
		assertEquals(0, chooseTrainer().lvTrainerList.getCount());
	}
}
