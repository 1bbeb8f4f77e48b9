package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.widget.YCActionSheet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the clip is drawn
public class UserProfileEditEntryActivityTest extends AppTest {

	private UserProfileEditEntryActivity profile;
	private JSONObject user;

	@Before
	public void openProfile() {
		signIn("13800000002", "123456");
		// This is the server's live record, so the assertions below see what the screen's requests
		// changed.
		user = server.data().find(server.data().users, "phoneNumber", "13800000002");
		profile = Robolectric.buildActivity(UserProfileEditEntryActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/** Presses the item of the action sheet now showing (items and dividers alternate). */
	private static void pickInSheet(int index) {
		// The latest dialog must be the action sheet, or the click would land in some other
		// dialog.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof YCActionSheet);
		((ViewGroup) sheet.findViewById(R.id.LinearLayout_ActionSheet_items)).getChildAt(index * 2).performClick();
	}

	/** Hands the activity's result back to the profile screen that started it. */
	private void giveBack(Intent started, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		// Robolectric does not route results between activities. This delivers the child's result
		// under the request the profile started.
		shadowOf(profile).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void nicknameThroughTheFieldEditorAndGenderThroughTheSheet() {
		assertEquals("新学员", text(R.id.TextView_UserProfileEditEntryActivity_nickName));
		profile.findViewById(R.id.Button_UserProfileEditEntryActivity_nickName).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		// The editor is built from the intent the profile started, so it gets the same extras.
		YCFieldEditorActivity editor = Robolectric.buildActivity(YCFieldEditorActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.EditText_LXFieldEditorActivity_text)).setText("小明同学今天去学车了呀 ");
		editor.findViewById(R.id.Button_titlebar_rightBtn).performClick();
		giveBack(started, editor);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The trailing space is dropped and the rest is cut to 10 characters: 11 characters go in
		// and 10 are stored.
		assertEquals("小明同学今天去学车了", user.getString("nickname"));
		assertEquals("小明同学今天去学车了", text(R.id.TextView_UserProfileEditEntryActivity_nickName));

		profile.findViewById(R.id.Button_UserProfileEditEntryActivity_gender).performClick();
		// Item 1 sits at child 2 because a divider follows each item.
		pickInSheet(1);
		waitFor(() -> "女".equals(text(R.id.TextView_UserProfileEditEntryActivity_gender)));
		// The server stores 女 as gender 2.
		assertEquals(2, user.getIntValue("gender"));
	}

	@Test
	public void avatarFromTheAlbumIsClippedSavedAsJpegAndUploaded() throws Exception {
		File picked = new File(profile.getCacheDir(), "album.png");
		// A 900×600 picture is not square, so the clip has to crop it.
		Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		profile.findViewById(R.id.ImageView_UserProfileEditEntryActivity_avatar).performClick();
		pickInSheet(1);
		Intent started = shadowOf(profile).getNextStartedActivity();
		PhotographOrAlbumActivity photo = Robolectric.buildActivity(PhotographOrAlbumActivity.class, started).setup().get();
		// The picker screen starts the album pick for a result.
		Intent album = shadowOf(photo).getNextStartedActivityForResult().intent; // ACTION_PICK
		// The album answers with a file URI to the PNG written above.
		shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ViewGroup clip = (ViewGroup) photo.findViewById(R.id.ClipImageLayout_PhotographOrAlbumActivity_clipImage);
		// Waits until the clip layout has both children and the image has been laid out. A
		// rotation before that would have nothing to turn.
		waitFor(() -> clip.getChildCount() == 2 && clip.getChildAt(0).getWidth() > 0);
		photo.findViewById(R.id.Button_PhotographOrAlbumActivity_rotate).performClick();
		photo.findViewById(R.id.Button_PhotographOrAlbumActivity_save).performClick();
		assertTrue(photo.isFinishing());

		// The path of the saved file comes back in the "text" extra.
		File saved = new File(shadowOf(photo).getResultIntent().getStringExtra("text"));
		byte[] bytes = Files.readAllBytes(saved.toPath());
		// FF D8 opens every JPEG, so the file was re-encoded even though a PNG was picked.
		assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		Bitmap clipped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The 900×600 source came out square.
		assertEquals(clipped.getWidth(), clipped.getHeight());
		int centre = clipped.getPixel(clipped.getWidth() / 2, clipped.getHeight() / 2);
		// The centre stays blue through the rotation and the crop.
		assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);

		giveBack(started, photo);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = user.getString("avatarUrl");
		assertTrue(avatar.endsWith(".jpg")); // the server stored a JPEG
		// The server also keeps a thumbnail under the stored name.
		assertNotNull(server.data().image("thumbnail/" + avatar));
	}

	@Test
	public void anAlbumPickWithoutAFilePathClosesThePickerWithAHint() {
		profile.findViewById(R.id.ImageView_UserProfileEditEntryActivity_avatar).performClick();
		pickInSheet(1);
		Intent started = shadowOf(profile).getNextStartedActivity();
		PhotographOrAlbumActivity photo = Robolectric.buildActivity(PhotographOrAlbumActivity.class, started).setup().get();
		Intent album = shadowOf(photo).getNextStartedActivityForResult().intent;
		// a gallery whose provider has no "_data" column
		Uri picked = Uri.parse("content://gallery.example/picked/7");
		RoboCursor cursor = new RoboCursor();
		// There is no "_data" column, so the picked item cannot be turned into a file path.
		cursor.setColumnNames(Arrays.asList("_id", "_display_name"));
		cursor.setResults(new Object[][] {{7, "IMG_0007.jpg"}});
		shadowOf(photo.getContentResolver()).setCursor(picked, cursor);
		shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("获取图片路径失败", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
		// The cursor is closed on this failing path too.
		assertTrue(cursor.isClosed());
	}

	@Test
	public void anAvatarFileThatCannotBeReadFailsTheUpload() {
		profile.findViewById(R.id.ImageView_UserProfileEditEntryActivity_avatar).performClick();
		pickInSheet(1);
		Intent started = shadowOf(profile).getNextStartedActivity();
		// This file is never created.
		String gone = new File(profile.getCacheDir(), "YDgone.jpg").getAbsolutePath();
		// The result is built as the picker would send it. Copying the requestCode makes the
		// profile treat it as an avatar result.
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("text", gone)
				.putExtra("requestCode", started.getIntExtra("requestCode", 0)));
		assertEquals("上传失败:\n获取图片路径失败", ShadowToast.getTextOfLatestToast());
		// The avatar spinner is hidden again after the failure.
		assertEquals(View.GONE, profile.findViewById(R.id.ProgressBar_UserProfileEditEntryActivity_avatar).getVisibility());
		assertNull(user.getString("avatarUrl"));
	}
}
