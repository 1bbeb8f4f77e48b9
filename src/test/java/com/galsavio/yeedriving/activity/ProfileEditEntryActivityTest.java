/*
 * Robolectric tests that fill in and submit the learner and the trainer verification profiles
 * through the screens' real child screens. Field editors, the training-field chooser and the
 * gallery are answered by handing their results back with receiveResult. Action-sheet items are
 * tapped by their position. Photos are written as PNG files and returned as a gallery result. Each
 * test signs in before it builds a screen, so the screen loads that account. It then checks both
 * what the screen shows and the rows that server.data() holds after the upload or the apply.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.widget.YCDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The learner's and the trainer's verification profiles, filled in and submitted from their screens. */
public class ProfileEditEntryActivityTest extends AppTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so the PNG files that
	 * photo writes never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();


	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Taps item index of the action sheet on screen (its items are buttons between dividers). */
	private static void sheet(int index) {
		// The latest dialog is the sheet that the last click opened, so sheet must be called right
		// after that click and before any other dialog appears.
		LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_ActionSheet_items);
		// Child positions count the dividers too, so button index n sits at child 2n: sheet(0)
		// clicks child 0 and sheet(1) clicks child 2.
		items.getChildAt(index * 2).performClick();
	}

	/** Types the text into the field editor the screen started, saves, and hands its result back. */
	private static void edit(Activity screen, String text) {
		// getNextStartedActivity removes the intent from the queue, so the field's button must be
		// clicked just before this, and each started screen can be answered only once.
		Intent started = shadowOf(screen).getNextStartedActivity();
		// setup runs the editor through create, start and resume, so it has read its extras and
		// filled its views before the text is typed.
		YCFieldEditorActivity editor = Robolectric.buildActivity(YCFieldEditorActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.EditText_LXFieldEditorActivity_text)).setText(text);
		editor.findViewById(R.id.Button_titlebar_rightBtn).performClick();
		// Replays the editor's own result code and intent into the screen's onActivityResult,
		// matched by the request code of the intent that started it.
		shadowOf(screen).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Chooses "from gallery" and answers PhotographOrAlbumActivity as it answers: the saved file's path. */
	private File photo(Activity screen, int rgb) throws Exception {
		// Assumes the image click just opened the photo action sheet; its second item is the
		// gallery, and the two asserts below prove that choice.
		sheet(1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotographOrAlbumActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(PhotographOrAlbumActivity.FROM_ALBUM, started.getIntExtra("mode", 0));
		// Every call passes a different rgb, so each upload has distinct bytes and the byte
		// comparison in the caller can tell the photos apart.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 6; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		// newFile fails if the name already exists, so the nanoTime suffix keeps the names apart
		// when one test saves several photos.
		File file = tmp.newFile("YD" + System.nanoTime() + ".png");
		ImageIO.write(image, "png", file);
		// The request code comes back as an extra as well, copied from the start intent (0 if that
		// extra is absent), so the screen can tell which image slot the path belongs to.
		Intent result = new Intent().putExtra("text", file.getAbsolutePath())
				.putExtra("requestCode", started.getIntExtra("requestCode", 0));
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result);
		return file;
	}

	/** Presses "现在提交" in the confirm dialog and waits for the dialog that follows a successful apply. */
	private static Dialog confirmSubmit(Activity screen, int submitButton) {
		screen.findViewById(submitButton).performClick();
		YCDialog confirm = (YCDialog) ShadowDialog.getLatestDialog();
		assertEquals("现在提交", confirm.btnRight.getText().toString());
		confirm.btnRight.performClick();
		// The successful apply replaces the confirm with a new dialog. Polling until the latest
		// dialog is no longer the confirm returns that new one, not the confirm.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		return ShadowDialog.getLatestDialog();
	}

	/** The stand-in's rows: learner 2 and trainer 4, and their accounts (uid 2 and 6). */
	private static JSONObject learner2() {
		// Zero-based, so index 1 is the second learner row and index 3 below is the fourth trainer
		// row.
		return server.data().learners.getJSONObject(1);
	}

	private static JSONObject trainer4() {
		return server.data().trainers.getJSONObject(3);
	}

	private static JSONObject user(int uid) {
		// Looks up the row in the users table whose "uid" field equals uid, for the account fields
		// that the profile screens write.
		return server.data().find(server.data().users, "uid", uid);
	}

	/** Gives the unverified learner 2 every field but the residence permit, as a local or non-local learner. */
	private static void learnerFilledIn(int isNative) {
		// Written straight into the server data before the screen opens, so the screen loads these
		// values as already saved. rPCImage is left unset on purpose.
		user(2).put("realname", "刘新");
		JSONObject l = learner2();
		l.put("licenceType", 1);
		l.put("iDCNumber", "51010420000101123X");
		l.put("isNative", isNative);
		l.put("iDCImageFront", "idc/1_front.png");
		l.put("iDCImageBack", "idc/1_back.png");
	}

	private static LearnerProfileEditEntryActivity openLearnerProfile() {
		// Signs in before the screen is built, so the screen loads this account's profile; idling
		// the main looper then runs the work that creation posted.
		signIn("13800000002", "123456");
		LearnerProfileEditEntryActivity a = Robolectric.buildActivity(LearnerProfileEditEntryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void learnerFillsInEveryFieldSubmitsAndIsOfferedToPay() throws Exception {
		LearnerProfileEditEntryActivity a = openLearnerProfile();
		// With realname still empty, the row shows this hint in place of a name.
		assertEquals("请填写真实姓名", text(a, R.id.TextView_LearnerProfileEditEntryActivity_realName));

		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_realName).performClick();
		edit(a, "刘新");
		waitFor(() -> "刘新".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_realName)));
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_licenseType).performClick();
		// The second licence item shows C2 here and is stored as licenceType 2 after the apply.
		sheet(1);
		waitFor(() -> "C2（自动挡）".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_licenseType)));
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_idNumber).performClick();
		edit(a, "51010420000101123X");
		waitFor(() -> "51010420000101123X".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_idNumber)));
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_isLocal).performClick();
		// The second item of this sheet is "non-local". It must show the residence-permit row,
		// which becomes the third upload slot.
		sheet(1);
		waitFor(() -> "非本地户籍".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_isLocal)));
		assertEquals(View.VISIBLE, visibility(a, R.id.LinearLayout_LearnerProfileEditEntryActivity_residentialPhotoLayout));

		int[] images = {R.id.ImageView_LearnerProfileEditEntryActivity_idCardFront,
				R.id.ImageView_LearnerProfileEditEntryActivity_idCardBack,
				R.id.ImageView_LearnerProfileEditEntryActivity_residentialPermitFront};
		int[] bars = {R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadIDCFront,
				R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadIDCBack,
				R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadResidentialPermit};
		String[] fields = {"iDCImageFront", "iDCImageBack", "rPCImage"};
		// For each of the three image slots: tap the image, answer the gallery, see the progress
		// bar while the upload runs, then compare the server's stored image, under that slot's
		// field name, with the file's bytes.
		for (int i = 0; i < 3; i++) {
			a.findViewById(images[i]).performClick();
			File file = photo(a, 0x336699 + i);
			// Copied into a local variable because the lambda below can capture only effectively
			// final values, and i changes on each pass.
			int bar = bars[i];
			assertEquals(View.VISIBLE, visibility(a, bar));
			waitFor(() -> visibility(a, bar) == View.GONE);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(Files.readAllBytes(file.toPath()), server.data().image(learner2().getString(fields[i])));
		}

		// The apply moves isVerified from -1 (not yet submitted) to 0 (submitted), and the server
		// rows now hold the choices made above.
		Dialog offer = confirmSubmit(a, R.id.Button_LearnerProfileEditEntryActivity_submit);
		assertEquals(0, learner2().getIntValue("isVerified"));
		assertEquals("刘新", user(2).getString("realname"));
		assertEquals(2, learner2().getIntValue("licenceType"));
		assertEquals(0, learner2().getIntValue("isNative"));
		assertEquals("资料已提交审核，现在去缴纳学费吗？",
				((TextView) offer.findViewById(R.id.TextView_alertDialog_message)).getText().toString());
		((YCDialog) offer).btnRight.performClick();
		assertEquals(YeedrivingPaymentActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMissingFieldStopsTheSubmitWithItsHint() {
		LearnerProfileEditEntryActivity learner = openLearnerProfile();
		// Nothing is filled in yet, so the first check, the real name, stops the submit with its
		// toast and no confirm dialog opens.
		learner.findViewById(R.id.Button_LearnerProfileEditEntryActivity_submit).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Every trainer field except experience is filled in on the server before sign-in, so
		// experience is the only field the submit can find missing.
		JSONObject t = trainer4();
		t.put("selfIntro", "十年教龄");
		t.put("tfid", 1);
		t.put("tCNumber", "JL510100009");
		user(6).put("realname", "周强");
		user(6).put("gender", 1);
		signIn("13900000004", "123456");
		TrainerProfileEditEntryActivity trainer = Robolectric.buildActivity(TrainerProfileEditEntryActivity.class).setup().get();
		// Waits for the loaded name so that the submit below checks the loaded data, not the empty
		// form.
		waitFor(() -> "周强".equals(text(trainer, R.id.TextView_TrainerProfileEditEntryActivity_realName)));
		trainer.findViewById(R.id.Button_TrainerProfileEditEntryActivity_submit).performClick();
		assertEquals("从业经验还未填写哦", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// A refused submit never reaches the server, so the trainer row keeps its unsubmitted
		// state.
		assertEquals(-1, t.getIntValue("isVerified"));
	}

	@Test
	public void theResidencePermitIsAskedOnlyOfANonLocalLearner() {
		// isNative 0 with no rPCImage: the permit row shows, and the submit is refused for that
		// missing photo alone.
		learnerFilledIn(0);
		LearnerProfileEditEntryActivity a = openLearnerProfile();
		waitFor(() -> "非本地户籍".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_isLocal)));
		assertEquals(View.VISIBLE, visibility(a, R.id.LinearLayout_LearnerProfileEditEntryActivity_residentialPhotoLayout));
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_submit).performClick();
		assertEquals("请上传居住证图片", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_isLocal).performClick();
		// Item 0 is "local", which hides the permit row, so the missing permit no longer blocks
		// the submit.
		sheet(0);
		waitFor(() -> "本地户籍".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_isLocal)));
		assertEquals(View.GONE, visibility(a, R.id.LinearLayout_LearnerProfileEditEntryActivity_residentialPhotoLayout));
		// The sheet just used is still the latest dialog. Keeping it lets the check below prove
		// that the submit opened a new, showing confirm dialog.
		Dialog sheet = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_submit).performClick();
		YCDialog confirm = (YCDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm != sheet && confirm.isShowing());
		assertEquals("现在提交", confirm.btnRight.getText().toString());
	}

	@Test
	public void applyMovesTheStateToSubmittedAndLocksTheFields() {
		learnerFilledIn(1);
		// isPaid 1 takes the other branch after the apply: a toast and finishing, with no payment
		// offer.
		learner2().put("isPaid", 1);
		LearnerProfileEditEntryActivity a = openLearnerProfile();
		waitFor(() -> "刘新".equals(text(a, R.id.TextView_LearnerProfileEditEntryActivity_realName)));
		assertEquals(-1, learner2().getIntValue("isVerified"));
		// a learner who has paid is not offered to pay: the page just closes
		a.findViewById(R.id.Button_LearnerProfileEditEntryActivity_submit).performClick();
		YCDialog confirm = (YCDialog) ShadowDialog.getLatestDialog();
		confirm.btnRight.performClick();
		waitFor(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// No dialog follows the confirm on this path, so it stays the latest one.
		assertSame(confirm, ShadowDialog.getLatestDialog());
		assertEquals(0, learner2().getIntValue("isVerified"));

		// Reopened with the same account, the screen loads isVerified 0 and so hides its submit
		// and edit buttons.
		LearnerProfileEditEntryActivity again = Robolectric.buildActivity(LearnerProfileEditEntryActivity.class).setup().get();
		waitFor(() -> visibility(again, R.id.Button_LearnerProfileEditEntryActivity_submit) == View.GONE);
		for (int id : new int[] {R.id.Button_LearnerProfileEditEntryActivity_realName,
				R.id.Button_LearnerProfileEditEntryActivity_licenseType,
				R.id.Button_LearnerProfileEditEntryActivity_idNumber,
				R.id.Button_LearnerProfileEditEntryActivity_isLocal}) {
			assertEquals(View.GONE, visibility(again, id));
		}
		Dialog before = ShadowDialog.getLatestDialog();
		// Once submitted, tapping an ID-card image opens no action sheet, so the latest dialog
		// does not change.
		again.findViewById(R.id.ImageView_LearnerProfileEditEntryActivity_idCardFront).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void trainerFillsInEveryFieldAndSubmits() throws Exception {
		// Renumbers field 2 to tfid 200, so the saved tfid proves the pick is taken from the
		// chosen row's model, not from its list position.
		server.data().find(server.data().fields, "tfid", 2).put("tfid", 200);
		signIn("13900000004", "123456");
		TrainerProfileEditEntryActivity a = Robolectric.buildActivity(TrainerProfileEditEntryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(R.id.ImageView_TrainerProfileEditEntryActivity_avatar).performClick();
		File avatar = photo(a, 0x2e7d32);
		// The avatar upload hides its progress bar when done, and the server stores the image
		// under the path that the user row's avatarUrl names.
		waitFor(() -> visibility(a, R.id.ProgressBar_TrainerProfileEditEntryActivity_avatar) == View.GONE);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), server.data().image(user(6).getString("avatarUrl")));

		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_realName).performClick();
		edit(a, "周强");
		waitFor(() -> "周强".equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_realName)));
		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_gender).performClick();
		// Item 0 of the gender sheet is "男", stored as gender 1.
		sheet(0);
		waitFor(() -> "男".equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_gender)));

		// years of experience: the picker starts at 2; dragging it up by one row picks 3
		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_workingExp).performClick();
		Dialog exp = ShadowDialog.getLatestDialog();
		// Runs the dialog's posted work before the picker's height is read, since the touch
		// coordinates below are derived from it.
		shadowOf(Looper.getMainLooper()).idle();
		View picker = exp.findViewById(R.id.PickerView_ChooseExpDialog_year);
		// The height is split into five rows. The touch starts at the vertical middle and moves up
		// by one row, 50 ms after the press, then lifts 10 ms later at the same spot.
		float row = picker.getHeight() / 5f, y = picker.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - row, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y - row, 0));
		shadowOf(Looper.getMainLooper()).idle();
		exp.findViewById(R.id.Button_ChooseExpDialog_ok).performClick();
		waitFor(() -> "3年".equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_workingExp)));

		// the intro takes up to 140 characters, and the editor shows all of them again
		String intro = "十年教龄，擅长倒库。".repeat(15);
		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_selfIntroduce).performClick();
		edit(a, intro);
		waitFor(() -> intro.substring(0, 140).equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_selfIntroduce)));
		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_selfIntroduce).performClick();
		Intent introEditor = shadowOf(a).getNextStartedActivity();
		YCFieldEditorActivity editor = Robolectric.buildActivity(YCFieldEditorActivity.class, introEditor).setup().get();
		assertEquals(140, text(editor, R.id.EditText_LXFieldEditorActivity_text).length());

		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_belongTrainingfeild).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		ChooseTrainingFeildActivity choose = Robolectric.buildActivity(ChooseTrainingFeildActivity.class, started).setup().get();
		ListView list = choose.findViewById(R.id.ListView_TrainerChooseTFActivity_list);
		// Waits for the three fields to load, with the renumbered field at position 1; clicking
		// that row sets the result that is replayed into the profile screen.
		waitFor(() -> list.getCount() == 3 && ((TrainingFeildModel) list.getItemAtPosition(1)).getTfid() == 200);
		list.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(started, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		waitFor(() -> "西城路考训练场".equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_belongTrainingfeild)));

		a.findViewById(R.id.Button_TrainerProfileEditEntryActivity_trainerLicenceNumber).performClick();
		edit(a, "JL510100009");
		waitFor(() -> "JL510100009".equals(text(a, R.id.TextView_TrainerProfileEditEntryActivity_trainerLicenceNumber)));

		// For a trainer, the dialog after a successful apply is a success notice titled "提交成功",
		// and its right button closes the screen.
		Dialog done = confirmSubmit(a, R.id.Button_TrainerProfileEditEntryActivity_submit);
		assertEquals("提交成功", ((TextView) done.findViewById(R.id.TextView_alertDialog_title)).getText().toString());
		((YCDialog) done).btnRight.performClick();
		assertTrue(a.isFinishing());
		JSONObject tr = trainer4();
		assertEquals(0, tr.getIntValue("isVerified"));
		assertEquals(3, tr.getIntValue("experience"));
		assertEquals(200, tr.getIntValue("tfid"));
		assertEquals("JL510100009", tr.getString("tCNumber"));
		assertEquals(1, user(6).getIntValue("gender"));

		// A new screen for the same account loads the submitted profile: submit and experience
		// buttons hidden, and the chosen field still named.
		TrainerProfileEditEntryActivity again = Robolectric.buildActivity(TrainerProfileEditEntryActivity.class).setup().get();
		waitFor(() -> visibility(again, R.id.Button_TrainerProfileEditEntryActivity_submit) == View.GONE);
		assertEquals(View.GONE, visibility(again, R.id.Button_TrainerProfileEditEntryActivity_workingExp));
		assertEquals("西城路考训练场", text(again, R.id.TextView_TrainerProfileEditEntryActivity_belongTrainingfeild));
	}
}
