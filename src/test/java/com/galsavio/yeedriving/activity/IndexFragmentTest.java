/*
 * Checks the home tab of MainActivity for a guest, a signed-in learner and a signed-in trainer,
 * using the backend server's seeded data. Before each test the static fragments and the cached
 * field list are cleared, so startHome builds a fresh MainActivity whose index fragment fetches
 * everything again. Each test taps views inside the fragment, or buttons inside the latest action
 * sheet dialog, and checks the Intent that the tap started.
 */
package com.galsavio.yeedriving.activity;

import static com.galsavio.yeedriving.activity.TrainingFeildTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.FragmentAdapter;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home tab: ad and trainer taps, the field tile, the guest tiles, the signed-in rows. */
public class IndexFragmentTest extends AppTest {

	/**
	 * Both are set by startHome, and home is the view of the fragment the adapter created.
	 */
	MainActivity main;
	View home;

	/**
	 * These statics outlive a single test, so clearing them keeps a test from seeing fragments or
	 * fields left by an earlier one.
	 */
	@Before
	public void freshHome() {
		FragmentAdapter.indexFragment = null;
		FragmentAdapter.meFragment = null;
		TrainingFeildManager.listDataTrainingFeild = null;
	}

	private void startHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = FragmentAdapter.indexFragment.getView();
	}

	private void tap(int id) {
		home.findViewById(id).performClick();
	}

	private void tapSheetItem(String text) {
		// The action sheet is the latest dialog, opened by the tile tapped just before.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_ActionSheet_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Only Button children are compared, and every button whose text matches is clicked,
			// since the loop does not stop at the first.
			if (items.getChildAt(i) instanceof Button && text.equals(((Button) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void guestTilesOpenTheFieldsAndLoginOrRegisterAsTheChosenType() {
		// a guest whose stored user has no type
		UserManager guest = new UserManager();
		// A null user type saved to storage makes the home show its guest state, with the info and
		// unread rows hidden.
		YeedrivingApplication.userModel.setUserType(null);
		guest.save();
		startHome();
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout_IndexFragment_llInfomationRow).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout_IndexFragment_newMsg).getVisibility());
		tap(R.id.LinearLayout_IndexFragment_trainingFeilds);
		started(main, TrainingFeildListActivity.class);
		tap(R.id.LinearLayout_IndexFragment_imTrainer);
		tapSheetItem("去注册");
		// -1 is returned if idType is missing, so the assert also proves the extra was set.
		assertEquals(RegisterActivity.IDTYPE_TRAINER, started(main, RegisterActivity.class).getIntExtra("idType", -1));
		tap(R.id.LinearLayout_IndexFragment_imLearner);
		tapSheetItem("去登录");
		started(main, LoginActivity.class);
	}

	@Test
	public void adTapOpensItsContentAndTrainerTapOpensTheTrainerWithHisField() {
		TrainerTest.loadFields();
		startHome();
		ListView trainers = (ListView) home.findViewById(R.id.ListView_IndexFragment_topTrainers);
		// findViewById returns null until the ad image has been added, so this waits for both the
		// ad and the two trainer rows.
		waitFor(() -> trainers.getCount() == 2 && home.findViewById(R.id.ad_image) != null);
		tap(R.id.ad_image);
		// The ad's content string from the server is passed on as the action extra.
		assertEquals(server.data().ads.getJSONObject(0).getString("content"),
				started(main, WebViewActivity.class).getStringExtra("action"));
		trainers.performItemClick(null, 0, 0);
		Intent page = started(main, TrainerHomePageActivity.class);
		// Integer.valueOf is used so assertEquals compares Integer objects with equals.
		assertEquals(Integer.valueOf(1), ((TrainerModel) page.getSerializableExtra("TrainerModel")).getTid());
		assertEquals(Integer.valueOf(1), ((TrainingFeildModel) page.getSerializableExtra("TrainingFeildModel")).getTfid());
	}

	@Test
	public void signedInLearnerSeesHisInfoBarAndUnreadRow() {
		signIn("13800000001", "123456");
		startHome();
		// The unread row turns visible only after the messages have loaded.
		waitFor(() -> home.findViewById(R.id.LinearLayout_IndexFragment_newMsg).getVisibility() == View.VISIBLE);
		assertEquals("您有2条未读的重要消息", text(home, R.id.TextView_IndexFragemnt_msgNum));
		assertEquals(View.GONE, home.findViewById(R.id.RelativeLayout_IndexFragment_registerRow).getVisibility());
		assertEquals("王小明", text(home, R.id.TextView_IndexFragemnt_name));
		assertEquals("已认证学员", text(home, R.id.TextView_IndexFragment_isVerified));
		assertEquals("科目二学习中", text(home, R.id.TextView_IndexFragment_status));
		tap(R.id.LinearLayout_IndexFragment_llInfomationRow);
		started(main, LearnerProgressNewActivity.class);
		tap(R.id.LinearLayout_IndexFragment_newMsg);
		started(main, MessageListActivity.class);
	}

	@Test
	public void signedInTrainerSeesHisIntroAndOpensHisTools() {
		signIn("13900000001", "123456");
		// Waits for the trainer's verification to load before building the home, because the
		// isVerified text is read from it.
		waitFor(() -> YeedrivingApplication.trainerModel.getIsVerified() != null);
		startHome();
		waitFor(() -> home.findViewById(R.id.LinearLayout_IndexFragment_newMsg).getVisibility() == View.VISIBLE);
		assertEquals("已认证教练", text(home, R.id.TextView_IndexFragment_isVerified));
		// For a trainer the status line shows his selfIntro rather than a learning stage.
		assertEquals(server.data().trainers.getJSONObject(0).getString("selfIntro"), text(home, R.id.TextView_IndexFragment_status));
		tap(R.id.LinearLayout_IndexFragment_llInfomationRow);
		started(main, TrainersUtilitiesActivity.class);
	}
}
