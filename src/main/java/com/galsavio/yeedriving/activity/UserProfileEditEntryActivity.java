/*
 * Shows the signed-in user's avatar, nickname and gender, read from the application-wide user
 * model, and lets the user change each one. Tapping the avatar opens an action sheet that starts a
 * camera or album picker. The nickname button opens YCFieldEditorActivity. The gender sheet
 * submits its choice straight through UserManager. Child activities echo a requestCode extra, and
 * onActivityResult uses it to choose between an avatar upload and a nickname update. After any
 * successful change, initData reloads the model and fills every view again.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserProfileEditEntryActivity extends BaseActivity implements View.OnClickListener,YCActionSheet.YCActionSheetCallBack {
	
	ImageView ivAvatar;
	TextView tvNickName,tvGender;
	Button btnGender,btnNickName;
	ProgressBar pbUploadAvatar;
	
	YCActionSheet actionSheetGender,actionSheetModifyAvatar;
	
	UserModel userModel;
	UserManager userManager;
	
	/**
	 * Both codes are sent as extras as well as to startActivityForResult, because onActivityResult
	 * dispatches on the echoed extra, not on its requestCode parameter.
	 */
	private final int REQUEST_CODE_MODIFY_AVATAR=88;
	private final int REQUEST_CODE_MODIFY_NICKNAME=87;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_edit_entry);
		
		userManager=new UserManager();
		
		initTitlebar(getString(R.string.user_profile), true);
		// initUI must run before initData, because fillUI writes into the views that initUI looks
		// up.
		initUI();
		initData();
	}
	
	private void initUI(){
		ivAvatar=(ImageView) findViewById(R.id.ImageView_UserProfileEditEntryActivity_avatar);
		ivAvatar.setOnClickListener(this);
		tvGender=(TextView) findViewById(R.id.TextView_UserProfileEditEntryActivity_gender);
		tvNickName=(TextView) findViewById(R.id.TextView_UserProfileEditEntryActivity_nickName);
		btnGender=(Button) findViewById(R.id.Button_UserProfileEditEntryActivity_gender);
		btnGender.setOnClickListener(this);
		btnNickName=(Button) findViewById(R.id.Button_UserProfileEditEntryActivity_nickName);
		btnNickName.setOnClickListener(this);
		pbUploadAvatar=(ProgressBar) findViewById(R.id.ProgressBar_UserProfileEditEntryActivity_avatar);
	}

	private void initData(){
		// The shared static model is read again after each successful change, so the screen shows
		// whatever state it holds at that moment.
		userModel=YeedrivingApplication.userModel;
		fillUI();
	}
	
	private void fillUI(){
		uiFillAvatar();
		uiFillNickName();
		uiFillGender();
	}
	
	public void onClick(View v) {
		if(v==ivAvatar){
			showSelectImageActionSheet();
		}else if(v==btnNickName){
			Intent intent=new Intent(this,YCFieldEditorActivity.class);
			intent.putExtra("requestCode", REQUEST_CODE_MODIFY_NICKNAME);
			intent.putExtra("title", getString(R.string.edit)+getString(R.string.nickname));
			// YCFieldEditorActivity reads these extras as its maximum input length and as whether
			// a blank save is refused.
			intent.putExtra("limit", 10);
			intent.putExtra("canEmpty", false);
			
			String text=userModel.getNickname();
			// When YCTool.isStringNull reports the nickname as missing, the editor is sent an
			// empty string instead.
			if(YCTool.isStringNull(text))
				text="";
			
			intent.putExtra("text", text);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_NICKNAME);
		}else if(v==btnGender){
			showChooseGender();
		}
	}
	
	/**
	 * The gender and nickname updates share this callback, and on success it refreshes the whole
	 * screen.
	 */
	private ViewCallBack viewCallBack=new ViewCallBack() {
		
		@Override
		public void onSuccess() {
			makeToast(getString(R.string.modify)+getString(R.string.success));
			initData();
		}
		
		@Override
		public void onFailure(String errorMsg) {
			makeToast(errorMsg);
		}
	};

	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
		if(actionSheet==actionSheetModifyAvatar){
			Intent intent=new Intent(this,PhotographOrAlbumActivity.class);
			// Item 0 is "from photograph", any other index is gallery; this relies on the item
			// order in showSelectImageActionSheet.
			intent.putExtra("mode", index==0?PhotographOrAlbumActivity.FROM_CAMERA : PhotographOrAlbumActivity.FROM_ALBUM);
			intent.putExtra("requestCode", REQUEST_CODE_MODIFY_AVATAR);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_AVATAR);
		}else if(actionSheet==actionSheetGender){
			
			makeToast(getString(R.string.doing)+getString(R.string.submit));
			// Index 0 (the male item) maps to 1 and any other index maps to 2, matching
			// uiFillGender, where 1 shows male and any other non-zero value shows female.
			Integer gender=index==0?1:2;
			userManager.updateUserInfo("gender", gender, viewCallBack);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result but RESULT_CANCELED is treated as success; for a cancelled child data is not
		// read.
		if(resultCode!=RESULT_CANCELED){
			// The default of 0 matches neither request code, so a result without the extra is
			// ignored.
			int reqCode=data.getIntExtra("requestCode", 0);
			// For the avatar, this string is passed unchanged to uploadAvatar; for the nickname,
			// it is the trimmed input returned by the editor.
			String text=data.getStringExtra("text");
			
			
			if(reqCode==REQUEST_CODE_MODIFY_AVATAR){
				// The bar stays visible until the success or failure callback hides it.
				pbUploadAvatar.setVisibility(View.VISIBLE);
				makeToast(getString(R.string.uploading));
				userManager.uploadAvatar(text, new ViewCallBack() {
					
					@Override
					public void onSuccess() {
						makeToast(getString(R.string.upload)+getString(R.string.success));
						pbUploadAvatar.setVisibility(View.GONE);
						initData();
					}
					
					@Override
					public void onProgress(long current, long sum) {
						// Progress is only passed to the base callback; the bar is not updated per
						// step.
						super.onProgress(current, sum);
					}
					
					@Override
					public void onFailure(String errorMsg) {
						pbUploadAvatar.setVisibility(View.GONE);
						makeToast(getString(R.string.upload)+getString(R.string.failed)+":\n"+errorMsg);
					}
				});
			}else if(reqCode==REQUEST_CODE_MODIFY_NICKNAME){
				makeToast(getString(R.string.doing)+getString(R.string.edit)+getString(R.string.nickname));
				userManager.updateUserInfo("nickname", text, viewCallBack);
			}
		}
	}
	
	private void showSelectImageActionSheet(){
		
		// The sheet is built on first use and then reused, so its item order fixes what each index
		// means in onYCActionSheetItemClick.
		if (actionSheetModifyAvatar == null) {
			actionSheetModifyAvatar = new YCActionSheet(this);

			ArrayList<String> text = new ArrayList<String>();
			text.add(getString(R.string.from_photograph));
			text.add(getString(R.string.from_gallery));
			
			actionSheetModifyAvatar.addItems(text);
			actionSheetModifyAvatar.setYCActionSheetCallBack(this);
		}
		actionSheetModifyAvatar.show();
	}
	private void showChooseGender(){
		
		if (actionSheetGender == null) {
			actionSheetGender = new YCActionSheet(this);

			ArrayList<String> text = new ArrayList<String>();
			text.add(getString(R.string.male));
			text.add(getString(R.string.female));
			
			actionSheetGender.addItems(text);
			actionSheetGender.setYCActionSheetCallBack(this);
		}
		actionSheetGender.show();
	}
	
	private void uiFillAvatar(){
		String avatar=userModel.getAvatarUrl();
		
		if(YCTool.isStringNull(avatar)){
			avatar="drawable://"+R.drawable.default_user_avatar;
		}else{
			avatar=YCTool.getImageThumbUrl(avatar);
		}
		ImageLoader.getInstance().displayImage(avatar, ivAvatar);
	}
	
	
	private void uiFillNickName(){
		String nickName=userModel.getNickname();
		if(YCTool.isStringNull(nickName)){
			// An empty nickname shows the hint in gray and labels the button "add"; a set nickname
			// shows in black and the button reads "modify".
			tvNickName.setTextColor(res.getColor(R.color.text_gray));
			
			tvNickName.setText(getString(R.string.nickname_hint));
			btnNickName.setText(getString(R.string.add));
		}else {
			tvNickName.setTextColor(res.getColor(R.color.text_black));
			
			btnNickName.setText(getString(R.string.modify));
			tvNickName.setText(nickName);
		}
	}
	
	private void uiFillGender(){
		Integer gender=userModel.getGender();
		
		// Null or 0 means unset, 1 shows male, and any other value shows female; for example, 2
		// shows female.
		if(gender==null||gender==0){
			tvGender.setText(getString(R.string.please_choose));
			tvGender.setTextColor(res.getColor(R.color.text_gray));
			btnGender.setText(getString(R.string.add));
		}else{
			String transGender;
			if(gender==1)
				transGender=getString(R.string.male);
			else 
				transGender=getString(R.string.female);
			
			btnGender.setText(getString(R.string.modify));
			tvGender.setTextColor(res.getColor(R.color.text_black));
			tvGender.setText(transGender);
		}
		
	}
	
}
