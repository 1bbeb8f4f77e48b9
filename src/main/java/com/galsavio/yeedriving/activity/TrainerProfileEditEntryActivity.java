/*
 * Shows a driving trainer's profile, lets the trainer edit each field, and submits it for
 * real-name verification. Each fillUI pass reads the data from the static
 * YeedrivingApplication.userModel and trainerModel. Every edit goes either through a child
 * activity started for a result or through an in-page dialog or action sheet, and the value is
 * sent to UserManager or TrainerManager with a callback that redraws the page. The trainer's
 * verified flag decides whether the submit button and the per-field edit buttons are shown.
 * doSubmit checks that every required field is filled before it asks for confirmation.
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
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.ChooseExpDialog;
import com.galsavio.yeedriving.widget.YCActionSheet;
import com.galsavio.yeedriving.widget.YCDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 教练资料编辑入口
 */
public class TrainerProfileEditEntryActivity extends BaseActivity implements View.OnClickListener,
																	 YCActionSheet.YCActionSheetCallBack {
	/**
	 * Tapping the avatar opens the photo-source action sheet.
	 */
	ImageView   		ivAvatar;		// 头像
	/**
	 * Visible from the moment an avatar upload starts until its callback returns, on success or on
	 * failure.
	 */
	ProgressBar 		pbAvatar;

	TextView            tvRealName;
	TextView            tvGender;
	TextView            tvWorkingExp;
	TextView            tvSelfIntroduce;
	
	TextView			tvBelong;
	TextView            tvIDCNumber;
	TextView            tvTrainerLicenceNumber;

	Button              btnRealName;
	Button              btnGender;
	Button              btnWorkingExp;
	Button              btnSelfIntroduce;

	Button              btnBelong;
	Button              btnIDCNUmber;
	Button              btnTrainerLicenceNumber;
	Button				btnSubmit;
	
	/**
	 * These sheets and the experience and submit dialogs are built lazily on first use and then
	 * reused, so onYCActionSheetItemClick can tell the sheets apart by reference.
	 */
	YCActionSheet       actionSheetUploadAvatar;
	YCActionSheet       actionSheetGender;
	ChooseExpDialog     chooseExpDialog;
	YCDialog            dialogSubmit;

	/**
	 * Both fields are reloaded from the application-wide copies at the start of each fillUI, so
	 * they hold only what the last redraw saw; doSubmit reads the application copies directly
	 * instead.
	 */
	TrainerModel trainerModel;
	UserModel userModel;
	
	UserManager userManager;
	TrainerManager trainerManager;
	/**
	 * Each code is passed to startActivityForResult and also put in the intent as the
	 * "requestCode" extra; onActivityResult dispatches on that extra as it comes back in the
	 * result data, not on its own requestCode parameter.
	 */
	private final int REQUEST_CODE_UPLOAD_AVATAR = 699;
	private final int REQUEST_CODE_REAL_NAME = 698;
	private final int REQUEST_CODE_SELF_INTRO = 697;
	private final int REQUEST_CODE_TRAINER_LICENCE = 696;
	private final int REQUEST_CODE_CHOOSE_TF = 695;
	
	/**
	 * Shared callback for single-field updates. On success it shows a modify-success toast and
	 * redraws the whole page from the application models; on failure it shows the returned
	 * message.
	 */
	private ViewCallBack viewCallBack = new ViewCallBack() {
		
		@Override
		public void onSuccess() {
			makeToast(getString(R.string.modify) + 
					  getString(R.string.success));
			fillUI();
		}
		
		@Override
		public void onFailure(String errorMsg) {
			makeToast(errorMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainer_profile_edit_entry);
		
		// Both managers must exist before initData, which calls trainerManager straight away.
		userManager = new UserManager();
		trainerManager = new TrainerManager();

		initTitlebar(getString(R.string.my_profile), true);
		
		// initUI must run before initData, because fillUI writes into the views that initUI looks
		// up.
		initUI();
		initData();
	}

	private void initUI() {
		ivAvatar = (ImageView)findViewById(R.id.ImageView_TrainerProfileEditEntryActivity_avatar);
		ivAvatar.setOnClickListener(this);
		pbAvatar = (ProgressBar)findViewById(R.id.ProgressBar_TrainerProfileEditEntryActivity_avatar);
		tvRealName = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_realName);
		tvGender = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_gender);
		tvWorkingExp = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_workingExp);
		tvSelfIntroduce = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_selfIntroduce);
		
		tvBelong = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_belongTrainingfeild);
		tvIDCNumber = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_idNumber);
		tvTrainerLicenceNumber  = (TextView)findViewById(R.id.TextView_TrainerProfileEditEntryActivity_trainerLicenceNumber);
		
		btnRealName = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_realName);
		btnGender = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_gender);
		btnWorkingExp = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_workingExp);
		btnSelfIntroduce = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_selfIntroduce);
		
		btnBelong = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_belongTrainingfeild);
		btnIDCNUmber = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_idNumber);
		btnTrainerLicenceNumber = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_trainerLicenceNumber);
		
		btnRealName.setOnClickListener(this);
		btnGender.setOnClickListener(this);
		btnWorkingExp.setOnClickListener(this);
		btnSelfIntroduce.setOnClickListener(this);
		btnBelong.setOnClickListener(this);
		btnIDCNUmber.setOnClickListener(this);
		btnTrainerLicenceNumber.setOnClickListener(this);
		btnSubmit = (Button)findViewById(R.id.Button_TrainerProfileEditEntryActivity_submit);
		btnSubmit.setOnClickListener(this);
	}

	private void initData() {
		// Draws once from whatever the application models already hold, then draws again when the
		// trainer info request succeeds; on failure the first drawing stays.
		fillUI();
		trainerManager.requestTrainerInfo(new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});
	}
	
	/**
	 * Redraws every section from the application-wide models. It runs on create, after the info
	 * request and after each successful update, so each uiSet method handles null fields on its
	 * own.
	 */
	private void fillUI() {
		userModel = YeedrivingApplication.userModel;
		trainerModel = YeedrivingApplication.trainerModel;
		
		// The submit button shows only while the verified flag is null or -1; any other value
		// hides it, which is the same rule the field buttons follow at the end of each uiSet
		// method.
		btnSubmit.setVisibility(trainerModel.getIsVerified() != null && 
								trainerModel.getIsVerified() != -1 ? 
								View.GONE :
								View.VISIBLE);
		
		uiSetAvatar();
		uiSetRealName();
		uiSetGender();
		uiSetWorkingExp();
		uiSetSelfIntro();
		uiSetTrainingFeildBelong();
		uiSetTCNumber();
	}


	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initUI; a click on any other
		// view does nothing.
		if (v == btnSubmit) {
			doSubmit();
		} else if (v == ivAvatar) {
			showUploadAvatarActionSheet();
		} else if (v == btnRealName) {
			Intent intent = new Intent(this, YCFieldEditorActivity.class);
			intent.putExtra("title", getString(R.string.real_name));
			// The editor receives a title, a "limit" value (10 here, 140 for the introduction, 20
			// for the licence number) and the current value, with null sent as an empty string.
			intent.putExtra("limit", 10);
			String strRealname = userModel.getRealname();
			if (strRealname == null) {
				strRealname = "";
			}
			intent.putExtra("text", strRealname);
			intent.putExtra("requestCode", REQUEST_CODE_REAL_NAME);
			startActivityForResult(intent, REQUEST_CODE_REAL_NAME);
		} else if (v == btnGender) {
			showChooseGender();
		} else if (v == btnWorkingExp) {
			showChooseExpDialog();
		} else if (v == btnSelfIntroduce) {
			Intent intent = new Intent(this, YCFieldEditorActivity.class);
			intent.putExtra("title", getString(R.string.self_introduce));
			intent.putExtra("limit", 140);
			String text = trainerModel.getSelfIntro();
			if (text == null) {
				text = "";
			}
			intent.putExtra("text", text);
			intent.putExtra("requestCode", REQUEST_CODE_SELF_INTRO);
			startActivityForResult(intent, REQUEST_CODE_SELF_INTRO);
		} else if (v == btnTrainerLicenceNumber) {
			Intent intent = new Intent(this, YCFieldEditorActivity.class);
			intent.putExtra("title", getString(R.string.trainer_licence));
			intent.putExtra("limit", 20);
			String text = trainerModel.gettCNumber();
			if (text == null) {
				text = "";
			}
			intent.putExtra("text", text);
			intent.putExtra("requestCode", REQUEST_CODE_TRAINER_LICENCE);
			startActivityForResult(intent, REQUEST_CODE_TRAINER_LICENCE);
		} else if (v == btnBelong) {
			Intent intent = new Intent(this, ChooseTrainingFeildActivity.class);
			intent.putExtra("requestCode", REQUEST_CODE_CHOOSE_TF);
			intent.putExtra("from", true);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_TF);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only cancellation is filtered out; every other result code goes on to the dispatch
		// below.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		
		// If the extra is missing this gives 0, which matches none of the codes from 695 to 699,
		// so the result is ignored.
		int reqCode = data.getIntExtra("requestCode", 0);
		// For the avatar this is the value handed to uploadAvatar; for the text fields it is the
		// edited text.
		String text = data.getStringExtra("text");

		if (reqCode == REQUEST_CODE_UPLOAD_AVATAR) {
			pbAvatar.setVisibility(View.VISIBLE);
			makeToast(getString(R.string.uploading));
			// The upload uses its own callback instead of the shared one, so the progress bar is
			// hidden on both outcomes and the toasts speak of uploading rather than modifying.
			userManager.uploadAvatar(text, new ViewCallBack() {
				@Override
				public void onSuccess() {
					makeToast(getString(R.string.upload) + 
							  getString(R.string.success));
					pbAvatar.setVisibility(View.GONE);
					fillUI();
				}
				
				@Override
				public void onFailure(String errorMsg) {
					pbAvatar.setVisibility(View.GONE);
					makeToast(getString(R.string.upload) + 
							  getString(R.string.failed) + ":\n" + 
							  errorMsg);
				}
			});
			
		} else if (reqCode == REQUEST_CODE_REAL_NAME) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			// realname is sent to the user record, while selfIntro, tCNumber, tfid and experience
			// go to the trainer record, which matches where the uiSet methods read each of them.
			userManager.updateUserInfo("realname", text, viewCallBack);
		} else if (reqCode == REQUEST_CODE_SELF_INTRO) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			trainerManager.updateTrainerInfo("selfIntro", text, viewCallBack);
		} else if (reqCode == REQUEST_CODE_TRAINER_LICENCE) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			trainerManager.updateTrainerInfo("tCNumber", text, viewCallBack);
		} else if (reqCode == REQUEST_CODE_CHOOSE_TF) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			// The chosen training field arrives as the "tfid" extra; if it is absent, 0 is used
			// and is still sent.
			int tfid = data.getIntExtra("tfid", 0);
			trainerManager.updateTrainerInfo("tfid", tfid, viewCallBack);
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first gap with a toast that names it, so
	 * the trainer sees one problem at a time. The confirm dialog opens only when all six checks
	 * pass; for example, a real name and gender with an experience of 0 stops at the experience
	 * check.
	 */
	private void doSubmit() {
		UserModel userModel = YeedrivingApplication.userModel;
		TrainerModel trainerModel = YeedrivingApplication.trainerModel;

		String name = userModel.getRealname();
		if (YCTool.isStringNull(name)) {
			makeToast("请填写真实姓名");
			return;
		}
		
		Integer gender = userModel.getGender();
		if (gender == null || gender == 0) {
			makeToast("性别还未填写哦");
			return;
		}
		
		Integer exp = trainerModel.getExperience();
		// Zero years counts as unset, so the experience must be at least 1.
		if (exp == null || exp < 1) {
			makeToast("从业经验还未填写哦");
			return;
		}
		
		String intro = trainerModel.getSelfIntro();
		if (YCTool.isStringNull(intro)) {
			makeToast("写点自我介绍吧");
			return;
		}
		
		// Only null fails here; the id is not checked against the cached training field list.
		Integer tfid = trainerModel.getTfid();
		if (tfid == null) {
			makeToast("请选择一个训练场吧");
			return;
		}
		
		String tcNumber = trainerModel.gettCNumber();
		if (YCTool.isStringNull(tcNumber)) {
			makeToast("教练证号码写一下吧");
			return;
		}
		
		showSubmitConfirmDialog();
	}

	private void showSubmitConfirmDialog() {
		// A new confirm dialog is made on each submit. Only the right button sends the
		// verification request, and it dismisses the dialog first.
		final YCDialog dialog = new YCDialog(this);
		dialog.setMessage("现在就提交实名认证码？", "实名认证");
		dialog.setLeftButtonText("我再想想");
		dialog.setRightButtonText("现在提交");
		dialog.setLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				makeToast(getString(R.string.doing) + getString(R.string.submit));
				// On success the follow-up hint dialog opens, and its button closes the activity;
				// on failure only a toast appears and the page stays.
				userManager.submitVerification(new ViewCallBack() {
					
					@Override
					public void onSuccess() {
						showSubmitDialog();
					}
					
					@Override
					public void onFailure(String errorMsg) {
						makeToast(errorMsg);
					}
				});
			}

		});
		dialog.show();
	}

	/**
	 * Both action sheets report here with this activity as their callback, and the branches tell
	 * them apart by identity.
	 */
	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
		if (actionSheet == actionSheetUploadAvatar) {
			Intent intent = new Intent(this, PhotographOrAlbumActivity.class);
			// Item 0 of the sheet is the camera, and any other index selects the album, in line
			// with the item order set in showUploadAvatarActionSheet.
			intent.putExtra("mode", index == 0 ? PhotographOrAlbumActivity.FROM_CAMERA : PhotographOrAlbumActivity.FROM_ALBUM);
			intent.putExtra("requestCode", REQUEST_CODE_UPLOAD_AVATAR);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_AVATAR);
		} else if (actionSheet == actionSheetGender) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			// 1: 男, 2: 女
			Integer gender = index == 0 ? 1 : 2;
			// Index 0 sends gender code 1 and any other index sends 2. uiSetGender shows 1 as male
			// and every other code as female, and doSubmit rejects null or 0.
			userManager.updateUserInfo("gender", gender, viewCallBack);
		}
	}

	private void showChooseExpDialog() {
		// The dialog and its confirm listener are created once, and later calls show the same
		// instance.
		if (chooseExpDialog == null) {
			chooseExpDialog = new ChooseExpDialog(this);
			chooseExpDialog.setRightButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The year is read before the dialog is dismissed, then sent as "experience"
					// through the shared callback.
					updateWorkingExp(chooseExpDialog.getCurrentYear());
					chooseExpDialog.dismiss();
				}
			});
		}
		chooseExpDialog.show();
	}

	private void updateWorkingExp(int years) {
		makeToast(getString(R.string.doing) + getString(R.string.submit));
		trainerManager.updateTrainerInfo("experience", years, viewCallBack);
	}

	private void showChooseGender() {
		// Item order matters: index 0 is male and index 1 is female, which matches the mapping in
		// onYCActionSheetItemClick.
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

	private void showUploadAvatarActionSheet() {
		if (actionSheetUploadAvatar == null) {
			actionSheetUploadAvatar = new YCActionSheet(this);
			ArrayList<String> text = new ArrayList<String>();
			text.add(getString(R.string.from_photograph));
			text.add(getString(R.string.from_gallery));
			actionSheetUploadAvatar.addItems(text);
			actionSheetUploadAvatar.setYCActionSheetCallBack(this);
		}
		actionSheetUploadAvatar.show();
	}

	private void showSubmitDialog() {
		if (dialogSubmit == null) {
			dialogSubmit = new YCDialog(this);
			// The hint text is split on the literal word "title": the part before it becomes the
			// dialog title and the part after it becomes the message, so the resource must contain
			// that word for message[1] to exist. For example, "Donetitlewe will review" gives the
			// title "Done" and the message "we will review".
			String[] message = getString(R.string.verification_submit_hint).split("title");
			dialogSubmit.setMessage(message[1], message[0]);
			dialogSubmit.setRightButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing the activity ends the edit flow once the verification request has
					// gone through.
					finish();
					dialogSubmit.dismiss();
				}

			});
		}
		dialogSubmit.show();
	}

	private void uiSetAvatar() {
		String avatarUrl = userModel.getAvatarUrl();

		// With no avatar, a plus icon is shown; otherwise ImageLoader loads the thumbnail URL that
		// YCTool derives from the stored URL into the view asynchronously.
		if (YCTool.isStringNull(avatarUrl)) {
			ivAvatar.setImageResource(R.drawable.icon_plus);
		} else {
			ImageLoader.getInstance().displayImage(YCTool.getImageThumbUrl(avatarUrl), ivAvatar);
		}
	}

	/**
	 * Every uiSet method follows the same pattern: an empty value shows a grey hint and an "add"
	 * button, and a present value shows black text and a "modify" button that is hidden once the
	 * trainer is verified.
	 */
	private void uiSetRealName() {
		String realname = userModel.getRealname();
		if (YCTool.isStringNull(realname)) {
			tvRealName.setText(getString(R.string.real_name_hint_trainer));
			tvRealName.setTextColor(res.getColor(R.color.text_gray));

			btnRealName.setText(getString(R.string.add));
			btnRealName.setVisibility(View.VISIBLE);
		} else {
			tvRealName.setText(realname);
			tvRealName.setTextColor(res.getColor(R.color.text_black));

			if (trainerModel.getIsVerified() != null && 
			trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
				// 已经认证过，不能设置
				btnRealName.setVisibility(View.GONE);
			} else {
				btnRealName.setText(getString(R.string.modify));
				btnRealName.setVisibility(View.VISIBLE);
			}
		}

		// This last step overrides the visibility chosen above: the button is visible only when
		// the verified flag is null or -1. For example, a flag of 0 hides the button even when the
		// name is empty, although the "add" text set above remains.
		btnRealName.setVisibility(trainerModel.getIsVerified() == null || 
								  trainerModel.getIsVerified() == -1 ? 
								  View.VISIBLE : 
								  View.GONE);
	}

	private void uiSetGender() {
		if (userModel.getGender() == null) {
			tvGender.setText(getString(R.string.please_choose));
			tvGender.setTextColor(res.getColor(R.color.text_gray));

			btnGender.setText(getString(R.string.add));
			btnGender.setVisibility(View.VISIBLE);
		} else {
			tvGender.setTextColor(res.getColor(R.color.text_black));
			// Any non-null code other than 1 is shown as female, including 0.
			tvGender.setText(getString(userModel.getGender() == 1 ? 
										 R.string.male : 
										 R.string.female));

			if (trainerModel.getIsVerified() != null && 
			trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
				// 已经认证过，不能设置
				btnGender.setVisibility(View.GONE);
			} else {
				btnGender.setText(getString(R.string.modify));
				btnGender.setVisibility(View.VISIBLE);
			}
		}
		
		// As with the real name, this line alone decides the final visibility from the verified
		// flag.
		btnGender.setVisibility(trainerModel.getIsVerified() == null || 
				  				trainerModel.getIsVerified() == -1 ? 
				  				View.VISIBLE : 
				  				View.GONE);
	}

	private void uiSetWorkingExp() {
		Integer workingExp = trainerModel.getExperience();
		if (workingExp == null) {
			tvWorkingExp.setText(getString(R.string.working_experiences_hint));
			tvWorkingExp.setTextColor(res.getColor(R.color.text_gray));

			btnWorkingExp.setText(getString(R.string.add));
			btnWorkingExp.setVisibility(View.VISIBLE);
		} else {
			// Shows the number followed by the year unit string, so 5 years appears as "5" plus
			// that unit.
			tvWorkingExp.setText(workingExp + getString(R.string.text_year));
			tvWorkingExp.setTextColor(res.getColor(R.color.text_black));

			if (trainerModel.getIsVerified() != null && 
			trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
				// 已经认证过，不能设置
				btnWorkingExp.setVisibility(View.GONE);
			} else {
				btnWorkingExp.setText(getString(R.string.modify));
				btnWorkingExp.setVisibility(View.VISIBLE);
			}
		}
		
		// The final visibility again depends only on the verified flag, whichever branch ran
		// above.
		btnWorkingExp.setVisibility(trainerModel.getIsVerified() == null || 
				  					trainerModel.getIsVerified() == -1 ? 
				  					View.VISIBLE : 
				  					View.GONE);
	}

	/**
	 * An empty or null introduction shows the hint in grey; when the introduction is present, its
	 * full text is shown as stored.
	 */
	private void uiSetSelfIntro() {
		String selfIntro = trainerModel.getSelfIntro();
		if (YCTool.isStringNull(selfIntro)) {
			tvSelfIntroduce.setText(getString(R.string.self_introduce_hint));
			tvSelfIntroduce.setTextColor(res.getColor(R.color.text_gray));

			btnSelfIntroduce.setText(getString(R.string.add));
			btnSelfIntroduce.setVisibility(View.VISIBLE);
		} else {
			tvSelfIntroduce.setText(selfIntro);
			tvSelfIntroduce.setTextColor(res.getColor(R.color.text_black));

			if (trainerModel.getIsVerified() != null && 
			trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
				// 已经认证过，不能设置
				btnSelfIntroduce.setVisibility(View.GONE);
			} else {
				btnSelfIntroduce.setText(getString(R.string.modify));
				btnSelfIntroduce.setVisibility(View.VISIBLE);
			}
		}
		
		btnSelfIntroduce.setVisibility(trainerModel.getIsVerified() == null || 
				  					   trainerModel.getIsVerified() == -1 ? 
				  					   View.VISIBLE : 
				  					   View.GONE);
	}

	private void uiSetTrainingFeildBelong() {
		// The list is a static cache on TrainingFeildManager. While it is null, only the failure
		// text is set, and the belong button keeps whatever state it already had.
		if (TrainingFeildManager.listDataTrainingFeild == null) {
			tvBelong.setText(getString(R.string.training_feild_list_failed));
		} else {
			Integer tfid = trainerModel.getTfid();
			if (tfid != null) {
				
				tvBelong.setTextColor(res.getColor(R.color.text_black));
				// The first entry with a matching id wins. If no entry matches, the text stays as
				// it was, but its colour has already been set to black.
				for (TrainingFeildModel tfModel : TrainingFeildManager.listDataTrainingFeild) {
					if (tfid.equals(tfModel.getTfid())) {
						String tfname = tfModel.getTfname();
						if (YCTool.isStringNull(tfname)) {
							tfname = "";
						}
						tvBelong.setText(tfname);
						break;
					}
				}
				if (trainerModel.getIsVerified() != null && 
				trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
					// 已经认证过，不能设置
					btnBelong.setVisibility(View.GONE);
				} else {
					btnBelong.setText(getString(R.string.modify));
					btnBelong.setVisibility(View.VISIBLE);
				}
				
			} else {
				tvBelong.setText(getString(R.string.training_feild_belong_hint));
				tvBelong.setTextColor(res.getColor(R.color.text_gray));

				btnBelong.setVisibility(View.VISIBLE);
				btnBelong.setText(getString(R.string.please_choose));
			}
			
			// Applied only when the list is loaded; as in the other uiSet methods, it settles the
			// button from the verified flag alone.
			btnBelong.setVisibility(trainerModel.getIsVerified() == null || 
									trainerModel.getIsVerified() == -1 ? 
									View.VISIBLE : 
									View.GONE);
		}
	}

	/**
	 * An empty licence number shows a grey hint and "add"; the last line then sets the button's
	 * visibility from the verified flag, like the other fields.
	 */
	private void uiSetTCNumber() {
		String tcnumber = trainerModel.gettCNumber();
		if (YCTool.isStringNull(tcnumber)) {
			tvTrainerLicenceNumber.setText(getString(R.string.id_number_hint_trainer));
			tvTrainerLicenceNumber.setTextColor(res.getColor(R.color.text_gray));

			btnTrainerLicenceNumber.setText(getString(R.string.add));
			btnTrainerLicenceNumber.setVisibility(View.VISIBLE);
		} else {
			tvTrainerLicenceNumber.setText(tcnumber);
			tvTrainerLicenceNumber.setTextColor(res.getColor(R.color.text_black));

			if (trainerModel.getIsVerified() != null && 
			trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES) {
				// 已经认证过，不能设置
				btnTrainerLicenceNumber.setVisibility(View.GONE);
			} else {
				btnTrainerLicenceNumber.setText(getString(R.string.modify));
				btnTrainerLicenceNumber.setVisibility(View.VISIBLE);
			}
		}
		
		btnTrainerLicenceNumber.setVisibility(trainerModel.getIsVerified() == null || 
		  					   trainerModel.getIsVerified() == -1 ? 
		  					   View.VISIBLE : 
		  					   View.GONE);
	}
}
