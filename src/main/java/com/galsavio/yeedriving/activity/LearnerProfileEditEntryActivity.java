/*
 * Shows and edits a learner's real-name verification profile (real name, licence type, ID number,
 * household type, ID card photos and residence permit photo), then submits it for verification.
 * Values come from the application-wide userModel and learnerModel, and fillUI copies them into
 * the views again after each successful manager call. Text fields and photos are gathered by child
 * activities started for a result; the 'requestCode' extra they return sends the reply to an
 * update or upload call. Choices come from three reused action sheets that call back into
 * onYCActionSheetItemClick. Editing and submitting are offered only while the verification state
 * is null or IS_VERIFIED_NO.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCActionSheet;
import com.galsavio.yeedriving.widget.YCDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 实名认证
 */
public class LearnerProfileEditEntryActivity extends BaseActivity implements
		View.OnClickListener, YCActionSheet.YCActionSheetCallBack {

	/**
	 * Request codes for the child screens. Each is also sent as the 'requestCode' extra, and
	 * onActivityResult branches on the value read back from the returned intent, not on its own
	 * requestCode argument.
	 */
	private static final int REQUEST_CODE_REAL_NAME = 199;
	private static final int REQUEST_CODE_ID_NUMBER = 189;
	private static final int REQUEST_CODE_IDC_FRONT = 299;
	private static final int REQUEST_CODE_IDC_BACK = 298;
	private static final int REQUEST_CODE_RESIDENTIAL = 297;

	UserManager userManager;
	LearnerManager learnerManager;

	UserModel userModel;
	LearnerModel learnerModel;

	TextView tvRealName, tvLicenseType, tvIdCardNumber, tvIsLocal;
	Button btnRealName, btnLicenseType, btnIdCardNumber, btnIsLocal,
			btnSubmit;

	ImageView ivIdCardFront, ivIdCardBack, ivResidentialPermit;
	ProgressBar pbUploadIDCFront, pbUploadIDCBack,
			pbUploadResidentialPermit;
	LinearLayout llResidentialPhotoLayout;

	/**
	 * Which photo slot the next picture pick is for. onClick sets it to one of the three image
	 * request codes before showing the picture sheet, and the sheet's callback passes it on as
	 * both the request code and the 'requestCode' extra.
	 */
	int uploadImage = REQUEST_CODE_IDC_FRONT;

	/**
	 * Each sheet is created on first use by its show method and then reused, so each item list is
	 * built only once.
	 */
	YCActionSheet actionSheetLicenseType, actionSheetIsLocal,
			actionSheetChoosePicture;
	ArrayList<String> listIsLocal, listLicenseType,
			listGalleryOrPhotograph;

	/**
	 * Post-submit prompt, built once by showSubmitDialog and kept for later calls.
	 */
	YCDialog dialogSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learner_profile_edit_entry);
		userManager = new UserManager();
		learnerManager = new LearnerManager();
		initTitlebar(getString(R.string.my_profile), true);
		// initUI must run before initData, because fillUI writes into the views that initUI looks
		// up.
		initUI();
		initData();
	}

	private void initUI() {
		tvRealName = (TextView) findViewById(R.id.TextView_LearnerProfileEditEntryActivity_realName);
		tvLicenseType = (TextView) findViewById(R.id.TextView_LearnerProfileEditEntryActivity_licenseType);
		tvIdCardNumber = (TextView) findViewById(R.id.TextView_LearnerProfileEditEntryActivity_idNumber);
		tvIsLocal = (TextView) findViewById(R.id.TextView_LearnerProfileEditEntryActivity_isLocal);

		btnRealName = (Button) findViewById(R.id.Button_LearnerProfileEditEntryActivity_realName);
		btnLicenseType = (Button) findViewById(R.id.Button_LearnerProfileEditEntryActivity_licenseType);
		btnIdCardNumber = (Button) findViewById(R.id.Button_LearnerProfileEditEntryActivity_idNumber);
		btnIsLocal = (Button) findViewById(R.id.Button_LearnerProfileEditEntryActivity_isLocal);
		btnRealName.setOnClickListener(this);
		btnLicenseType.setOnClickListener(this);
		btnIdCardNumber.setOnClickListener(this);
		btnIsLocal.setOnClickListener(this);

		ivIdCardFront = (ImageView) findViewById(R.id.ImageView_LearnerProfileEditEntryActivity_idCardFront);
		ivIdCardBack = (ImageView) findViewById(R.id.ImageView_LearnerProfileEditEntryActivity_idCardBack);
		ivResidentialPermit = (ImageView) findViewById(R.id.ImageView_LearnerProfileEditEntryActivity_residentialPermitFront);

		ivIdCardFront.setOnClickListener(this);
		ivIdCardBack.setOnClickListener(this);
		ivResidentialPermit.setOnClickListener(this);

		pbUploadIDCFront = (ProgressBar) findViewById(R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadIDCFront);
		pbUploadIDCBack = (ProgressBar) findViewById(R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadIDCBack);
		pbUploadResidentialPermit = (ProgressBar) findViewById(R.id.ProgressBar_LearnerProfileEditEntryActivity_uploadResidentialPermit);
		llResidentialPhotoLayout = (LinearLayout) findViewById(R.id.LinearLayout_LearnerProfileEditEntryActivity_residentialPhotoLayout);

		btnSubmit = (Button) findViewById(R.id.Button_LearnerProfileEditEntryActivity_submit);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * Shows the models already held at once, then asks for fresh learner info and redraws on
	 * success. On failure the earlier values stay on screen and only a toast appears.
	 */
	private void initData() {
		fillUI();
		learnerManager.requestLearnerInfo(new ViewCallBack() {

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
	 * Re-reads both shared models on every call, so onClick and the uiSet methods work on the
	 * latest objects. The submit button is visible when the verification state is null or
	 * IS_VERIFIED_NO, and gone for any other value.
	 */
	private void fillUI() {
		userModel = YeedrivingApplication.userModel;
		learnerModel = YeedrivingApplication.learnerModel;

		btnSubmit
				.setVisibility(learnerModel.getIsVerified() == null
						|| learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_NO ? View.VISIBLE
						: View.GONE);

		uiSetRealName();
		uiSetLicenseType();
		uiSetIdCardNumber();
		uiSetIsLocal();
		uiSetIDCFront();
		uiSetIDCBack();
		uiSetResidentialPermitCard();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only non-cancelled results are handled. The branch is picked from the returned
		// 'requestCode' extra, which defaults to 0; 0 matches no branch, so the result is ignored.
		// 'text' carries either the edited field value or, for the photo branches, the value
		// handed to uploadImage.
		if (resultCode != RESULT_CANCELED) {
			int reqCode = data.getIntExtra("requestCode", 0);
			String text = data.getStringExtra("text");
			if (reqCode == REQUEST_CODE_REAL_NAME) {
				makeToast(getString(R.string.doing) + getString(R.string.submit));
				// Real name is sent through userManager, while the ID number below goes through
				// learnerManager.
				userManager.updateUserInfo("realname", text,
						new ViewCallBack() {

							@Override
							public void onSuccess() {
								fillUI();
								makeToast(getString(R.string.modify)
										+ getString(R.string.success));
							}

							@Override
							public void onFailure(String errorMsg) {
								makeToast(errorMsg);
							}
						});
			} else if (reqCode == REQUEST_CODE_ID_NUMBER) {
				makeToast(getString(R.string.doing) + getString(R.string.submit));
				learnerManager.updateLearnerInfo("iDCNumber", text,
						new ViewCallBack() {

							@Override
							public void onSuccess() {
								fillUI();
								makeToast(getString(R.string.modify)
										+ getString(R.string.success));
							}

							@Override
							public void onFailure(String errorMsg) {
								makeToast(errorMsg);
							}
						});
			} else if (reqCode == REQUEST_CODE_IDC_FRONT) {
				YCDebug.println("身份证正面：" + text);
				// The slot's progress bar is shown before the upload and hidden again on both
				// success and failure, so a failed upload does not leave it showing.
				pbUploadIDCFront.setVisibility(View.VISIBLE);
				makeToast(getString(R.string.uploading));
				learnerManager.uploadImage("photoApi.iDCImageFront", text,
						new ViewCallBack() {

							@Override
							public void onSuccess() {
								makeToast(getString(R.string.upload)
										+ getString(R.string.success));
								pbUploadIDCFront.setVisibility(View.GONE);
								fillUI();
							}

							@Override
							public void onFailure(String errorMsg) {
								pbUploadIDCFront.setVisibility(View.GONE);
								makeToast(getString(R.string.upload)
										+ getString(R.string.failed) + ":\n"
										+ errorMsg);
							}
						});
			} else if (reqCode == REQUEST_CODE_IDC_BACK) {
				YCDebug.println("身份证反面：" + text);
				pbUploadIDCBack.setVisibility(View.VISIBLE);
				makeToast(getString(R.string.uploading));
				learnerManager.uploadImage("photoApi.iDCImageBack", text,
						new ViewCallBack() {

							@Override
							public void onSuccess() {
								makeToast(getString(R.string.upload)
										+ getString(R.string.success));
								pbUploadIDCBack.setVisibility(View.GONE);
								fillUI();
							}

							@Override
							public void onFailure(String errorMsg) {
								pbUploadIDCBack.setVisibility(View.GONE);
								makeToast(getString(R.string.upload)
										+ getString(R.string.failed) + ":\n"
										+ errorMsg);
							}
						});
			} else if (reqCode == REQUEST_CODE_RESIDENTIAL) {
				YCDebug.println("居住证：" + text);
				pbUploadResidentialPermit.setVisibility(View.VISIBLE);
				makeToast(getString(R.string.uploading));
				learnerManager.uploadImage("photoApi.rPCImage", text,
						new ViewCallBack() {

							@Override
							public void onSuccess() {
								makeToast(getString(R.string.upload)
										+ getString(R.string.success));
								pbUploadResidentialPermit
										.setVisibility(View.GONE);
								fillUI();
							}

							@Override
							public void onFailure(String errorMsg) {
								pbUploadResidentialPermit
										.setVisibility(View.GONE);
								makeToast(getString(R.string.upload)
										+ getString(R.string.failed) + ":\n"
										+ errorMsg);
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRealName) {
			// The field editor gets a title, a length limit (10 here, 18 for the ID number), the
			// current value with null turned into "", and the request code it is expected to
			// return as an extra.
			Intent intent = new Intent(this, YCFieldEditorActivity.class);
			intent.putExtra("title", getString(R.string.real_name));
			intent.putExtra("limit", 10);
			String strRealname = userModel.getRealname();
			if (strRealname == null) {
				strRealname = "";
			}
			intent.putExtra("text", strRealname);
			intent.putExtra("requestCode", REQUEST_CODE_REAL_NAME);
			startActivityForResult(intent, REQUEST_CODE_REAL_NAME);
		} else if (v == btnLicenseType) {
			showActionSheetChooseLicenseType();
		} else if (v == btnIdCardNumber) {
			Intent intent = new Intent(this, YCFieldEditorActivity.class);
			intent.putExtra("title", getString(R.string.id_number));
			intent.putExtra("limit", 18);
			String strIDCNumber = learnerModel.getIDCNumber();
			if (strIDCNumber == null) {
				strIDCNumber = "";
			}
			intent.putExtra("text", strIDCNumber);
			intent.putExtra("requestCode", REQUEST_CODE_ID_NUMBER);
			startActivityForResult(intent, REQUEST_CODE_ID_NUMBER);
		} else if (v == btnIsLocal) {
			showActionSheetIsLocal();
		}

		else if (v == ivIdCardFront) {
			// Photos can be picked only while the verification state is null or IS_VERIFIED_NO;
			// for any other state a tap does nothing.
			if (learnerModel.getIsVerified() == null
					|| learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_NO) {
				uploadImage = REQUEST_CODE_IDC_FRONT;
				showActionSheetChoosePicture();
			}
		} else if (v == ivIdCardBack) {
			if (learnerModel.getIsVerified() == null
					|| learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_NO) {
				uploadImage = REQUEST_CODE_IDC_BACK;
				showActionSheetChoosePicture();
			}
		} else if (v == ivResidentialPermit) {
			if (learnerModel.getIsVerified() == null
					|| learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_NO) {
				uploadImage = REQUEST_CODE_RESIDENTIAL;
				showActionSheetChoosePicture();
			}
		}

		else if (v == btnSubmit) {
			doSubmit();
		}
	}

	/**
	 * Checks the required fields in a fixed order and stops at the first missing one with a toast
	 * naming it. Example: a learner with name, licence type and ID number set but isNative null
	 * gets the household-type toast, and the photo checks are never reached. The confirm dialog is
	 * shown only when every check passes.
	 */
	private void doSubmit() {
		// Reads the shared models directly rather than the fields, so the check uses what the
		// application currently holds.
		UserModel userModel = YeedrivingApplication.userModel;
		LearnerModel learnerModel = YeedrivingApplication.learnerModel;
		String name = userModel.getRealname();
		// 姓名
		if (YCTool.isStringNull(name)) {
			makeToast("请填写真实姓名");
			return;
		}
		// 学驾类型
		Integer licenceType = learnerModel.getLicenceType();
		if (licenceType == null) {
			makeToast("请选择学驾类型");
			return;
		}
		// 身份证号码
		String idcNumber = learnerModel.getIDCNumber();
		if (YCTool.isStringNull(idcNumber)) {
			makeToast("请填写身份证号码，报名用");
			return;
		}
		// 户籍性质
		Integer isLocal = learnerModel.getIsNative();
		if (isLocal == null) {
			makeToast("请选择户籍类型");
			return;
		}
		// 身份证正反面照片
		String idcFront = learnerModel.getIDCImageFront();
		if (YCTool.isStringNull(idcFront)) {
			makeToast("请上传身份证正面图片");
			return;
		}
		String idcBack = learnerModel.getIDCImageBack();
		if (YCTool.isStringNull(idcBack)) {
			makeToast("请上传身份证反面图片");
			return;
		}
		// 如果非户籍，需要居住证照片
		String rpcImage = learnerModel.getRPCImage();
		// The residence permit photo is required only when isNative unboxes to 0; any other value
		// skips this check.
		if (isLocal == 0 && YCTool.isStringNull(rpcImage)) {
			makeToast("请上传居住证图片");
			return;
		}
		showSubmitConfirmDialog();
	}

	private void showSubmitConfirmDialog() {
		// A new dialog is made on each call, and its left button only dismisses it.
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
				// The dialog is closed before the request starts, so the outcome is reported only
				// through toasts and the follow-up dialog.
				dialog.dismiss();
				makeToast(getString(R.string.doing) + getString(R.string.submit));
				userManager.submitVerification(new ViewCallBack() {

					@Override
					public void onSuccess() {
						makeToast(getString(R.string.submit)
								+ getString(R.string.success));
						// showSubmitDialog returns false for a learner already marked paid, and
						// then the screen closes here. Otherwise the dialog it shows closes the
						// screen from either button.
						boolean result = showSubmitDialog();
						if (!result) {
							finish();
						}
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

	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, final int index) {
		// Index 0 is each sheet's first item: the local entry maps to IS_NATIVE_YES, C1 maps to
		// LICENCE_TYPE_C1, and the photograph entry maps to FROM_CAMERA. Any other index takes the
		// second value. index is final so the callbacks can read it.
		if (actionSheet == actionSheetIsLocal) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			Integer isNative = (index == 0) ? LearnerModel.IS_NATIVE_YES
					: LearnerModel.IS_NATIVE_NO;
			learnerManager.updateLearnerInfo("isNative", isNative,
					new ViewCallBack() {

						@Override
						public void onSuccess() {
							// Index 0 (local) hides the residence permit layout and any other
							// index shows it. fillUI then sets the layout again from the stored
							// isNative.
							llResidentialPhotoLayout
									.setVisibility((index == 0) ? View.GONE
											: View.VISIBLE);
							makeToast(getString(R.string.modify)
									+ getString(R.string.success));
							fillUI();
						}

						@Override
						public void onFailure(String errorMsg) {
							// A failed update hides the permit layout, whatever it showed before,
							// and fillUI is not re-run.
							llResidentialPhotoLayout.setVisibility(View.GONE);
							makeToast(errorMsg);
						}
					});
		} else if (actionSheet == actionSheetLicenseType) {
			makeToast(getString(R.string.doing) + getString(R.string.submit));
			Integer licenceType = (index == 0) ? LearnerModel.LICENCE_TYPE_C1
					: LearnerModel.LICENCE_TYPE_C2;
			learnerManager.updateLearnerInfo("licenceType", licenceType,
					new ViewCallBack() {

						@Override
						public void onSuccess() {
							makeToast(getString(R.string.modify)
									+ getString(R.string.success));
							fillUI();
						}

						@Override
						public void onFailure(String errorMsg) {
							makeToast(errorMsg);
						}
					});
		}

		else if (actionSheet == actionSheetChoosePicture) {
			// uploadImage, set in onClick, is used as both the request code and the extra, so
			// onActivityResult sends the chosen image to the matching upload.
			Intent intent = new Intent(this, PhotographOrAlbumActivity.class);
			intent.putExtra("mode", (index == 0) ? PhotographOrAlbumActivity.FROM_CAMERA : PhotographOrAlbumActivity.FROM_ALBUM);
			intent.putExtra("clipImage", false);
			intent.putExtra("requestCode", uploadImage);
			startActivityForResult(intent, uploadImage);
		}
	}

	private void showActionSheetIsLocal() {
		// Built once with this activity as its callback; later calls just show the same sheet.
		if (actionSheetIsLocal == null) {
			actionSheetIsLocal = new YCActionSheet(this);
			listIsLocal = new ArrayList<String>();
			listIsLocal.add(getString(R.string.is_local_true));
			listIsLocal.add(getString(R.string.is_local_false));
			actionSheetIsLocal.addItems(listIsLocal);
			actionSheetIsLocal.setYCActionSheetCallBack(this);
		}
		actionSheetIsLocal.show();
	}

	private void showActionSheetChooseLicenseType() {
		if (actionSheetLicenseType == null) {
			actionSheetLicenseType = new YCActionSheet(this);
			listLicenseType = new ArrayList<String>();
			// The labels must stay in this order, because onYCActionSheetItemClick maps index 0 to
			// LICENCE_TYPE_C1 and every other index to LICENCE_TYPE_C2.
			listLicenseType.add("C1");
			listLicenseType.add("C2");
			actionSheetLicenseType.addItems(listLicenseType);
			actionSheetLicenseType.setYCActionSheetCallBack(this);
		}
		actionSheetLicenseType.show();
	}

	private void showActionSheetChoosePicture() {
		if (actionSheetChoosePicture == null) {
			actionSheetChoosePicture = new YCActionSheet(this);
			listGalleryOrPhotograph = new ArrayList<String>();
			// Order matters here too: index 0 is read as the camera and every other index as the
			// album.
			listGalleryOrPhotograph.add(getString(R.string.from_photograph));
			listGalleryOrPhotograph.add(getString(R.string.from_gallery));
			actionSheetChoosePicture.addItems(listGalleryOrPhotograph);
			actionSheetChoosePicture.setYCActionSheetCallBack(this);
		}
		actionSheetChoosePicture.show();
	}

	/**
	 * Returns false without showing anything when isPaid equals IS_PAID_YES. For null or any other
	 * value it shows the payment prompt and returns true, leaving the closing of the screen to the
	 * prompt's buttons.
	 */
	private boolean showSubmitDialog() {
		boolean result = true;
		if (YeedrivingApplication.learnerModel.getIsPaid() != null
				&& YeedrivingApplication.learnerModel.getIsPaid() == LearnerModel.IS_PAID_YES) {
			result = false;
		} else {
			if (dialogSubmit == null) {
				dialogSubmit = new YCDialog(this);
				dialogSubmit.setMessage(getString(R.string.submit_dialog_msg),
						null);
				dialogSubmit
						.setRightButtonText(getString(R.string.submit_dialog_ok));
				dialogSubmit
						.setLeftButtonText(getString(R.string.submit_dialog_cancel));
				dialogSubmit
						.setRightButtonClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts the payment screen, then closes both the dialog and this
								// activity. The left button closes them without opening payment.
								Intent intent = new Intent(
										LearnerProfileEditEntryActivity.this,
										YeedrivingPaymentActivity.class);
								startActivity(intent);
								dialogSubmit.dismiss();
								finish();
							}
						});
				dialogSubmit
						.setLeftButtonClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogSubmit.dismiss();
								finish();
							}
						});
			}
			dialogSubmit.show();
		}
		return result;
	}

	/**
	 * When YCTool.isStringNull reports the ID number missing, the grey hint and an add label are
	 * shown; a present number shows in black with a modify label. The last statement decides the
	 * button's visibility: shown for a null or IS_VERIFIED_NO state, hidden otherwise, whatever
	 * the branches chose.
	 */
	private void uiSetIdCardNumber() {
		String idnumber = learnerModel.getIDCNumber();
		if (YCTool.isStringNull(idnumber)) {
			tvIdCardNumber.setText(getString(R.string.id_number_hint));
			tvIdCardNumber.setTextColor(res.getColor(R.color.text_gray));
			btnIdCardNumber.setVisibility(View.VISIBLE);
			btnIdCardNumber.setText(getString(R.string.add));
		} else {
			tvIdCardNumber.setText(idnumber);
			tvIdCardNumber.setTextColor(res.getColor(R.color.text_black));
			btnIdCardNumber.setText(getString(R.string.modify));
			if (learnerModel.getIsVerified() != null
					&& learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_YES) {
				btnIdCardNumber.setVisibility(View.GONE);
			} else {
				btnIdCardNumber.setVisibility(View.VISIBLE);
			}
		}
		btnIdCardNumber
				.setVisibility((learnerModel.getIsVerified() == null || learnerModel
						.getIsVerified() == LearnerModel.IS_VERIFIED_NO) ? View.VISIBLE
						: View.GONE);
	}

	private void uiSetRealName() {
		String realname = userModel.getRealname();
		// Same pattern as the ID number: a null or zero-length name shows the hint and an add
		// label, and a present name shows with a modify label. Visibility is again decided by the
		// final statement.
		if (realname == null || realname.length() < 1) {
			tvRealName.setText(getString(R.string.real_name_hint));
			tvRealName.setTextColor(res.getColor(R.color.text_gray));
			btnRealName.setVisibility(View.VISIBLE);
			btnRealName.setText(getString(R.string.add));
		} else {
			tvRealName.setText(realname);
			tvRealName.setTextColor(res.getColor(R.color.text_black));
			btnRealName.setText(getString(R.string.modify));
			if (learnerModel.getIsVerified() != null
					&& learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_YES) {
				btnRealName.setVisibility(View.GONE);
			} else {
				btnRealName.setVisibility(View.VISIBLE);
			}
		}
		btnRealName
				.setVisibility((learnerModel.getIsVerified() == null || learnerModel
						.getIsVerified() == LearnerModel.IS_VERIFIED_NO) ? View.VISIBLE
						: View.GONE);
	}

	private void uiSetIsLocal() {
		// islocal stays null when isNative is null or is neither of the two known constants, and
		// in that case the hint is shown.
		String islocal = null;
		Integer local = learnerModel.getIsNative();
		if (local != null && local == LearnerModel.IS_NATIVE_YES) {
			islocal = getString(R.string.is_local_true);
		} else if (local != null && local == LearnerModel.IS_NATIVE_NO) {
			islocal = getString(R.string.is_local_false);
		}
		if (YCTool.isStringNull(islocal)) {
			tvIsLocal.setText(getString(R.string.is_local_hint));
			tvIsLocal.setTextColor(res.getColor(R.color.text_gray));
			btnIsLocal.setVisibility(View.VISIBLE);
			btnIsLocal.setText(getString(R.string.add));
		} else {
			tvIsLocal.setText(islocal);
			tvIsLocal.setTextColor(res.getColor(R.color.text_black));
			btnIsLocal.setText(getString(R.string.modify));
			if (learnerModel.getIsVerified() != null
					&& learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_YES) {
				btnIsLocal.setVisibility(View.GONE);
			} else {
				btnIsLocal.setVisibility(View.VISIBLE);
			}
		}
		btnIsLocal
				.setVisibility((learnerModel.getIsVerified() == null || learnerModel
						.getIsVerified() == LearnerModel.IS_VERIFIED_NO) ? View.VISIBLE
						: View.GONE);
	}

	private void uiSetIDCFront() {
		String idcFront = learnerModel.getIDCImageFront();
		// A present value is turned into a thumbnail URL and loaded through the shared
		// ImageLoader. A missing one shows the plus icon as the tap target.
		if (!YCTool.isStringNull(idcFront)) {
			ImageLoader.getInstance().displayImage(
					YCTool.getImageThumbUrl(idcFront), ivIdCardFront);
		} else {
			ivIdCardFront.setImageResource(R.drawable.icon_plus);
		}
	}

	private void uiSetIDCBack() {
		String idcBack = learnerModel.getIDCImageBack();
		if (!YCTool.isStringNull(idcBack)) {
			ImageLoader.getInstance().displayImage(
					YCTool.getImageThumbUrl(idcBack), ivIdCardBack);
		} else {
			ivIdCardBack.setImageResource(R.drawable.icon_plus);
		}
	}

	private void uiSetResidentialPermitCard() {
		String residentialPermitCard = learnerModel.getRPCImage();
		Integer isNative = learnerModel.getIsNative();
		// The permit layout, and the image inside it, is visible only for IS_NATIVE_NO; null or
		// any other value hides it.
		if (isNative != null && isNative == LearnerModel.IS_NATIVE_NO) {
			llResidentialPhotoLayout.setVisibility(View.VISIBLE);
			if (!YCTool.isStringNull(residentialPermitCard)) {
				ImageLoader.getInstance().displayImage(
						YCTool.getImageThumbUrl(residentialPermitCard),
						ivResidentialPermit);
			} else {
				ivResidentialPermit.setImageResource(R.drawable.icon_plus);
			}
		} else {
			llResidentialPhotoLayout.setVisibility(View.GONE);
		}
	}

	private void uiSetLicenseType() {
		String licencetype = null;
		Integer intLicenceType = learnerModel.getLicenceType();
		// Null, or any value other than C1 and C2, leaves licencetype null, and the hint is shown.
		if (intLicenceType != null
				&& intLicenceType == LearnerModel.LICENCE_TYPE_C1) {
			licencetype = getString(R.string.license_type_c1);
		} else if (intLicenceType != null
				&& intLicenceType == LearnerModel.LICENCE_TYPE_C2) {
			licencetype = getString(R.string.license_type_c2);
		}
		if (YCTool.isStringNull(licencetype)) {
			tvLicenseType.setText(getString(R.string.license_type_hint));
			tvLicenseType.setTextColor(res.getColor(R.color.text_gray));
			btnLicenseType.setVisibility(View.VISIBLE);
			btnLicenseType.setText(getString(R.string.add));
		} else {
			tvLicenseType.setText(licencetype);
			tvLicenseType.setTextColor(res.getColor(R.color.text_black));
			btnLicenseType.setText(getString(R.string.modify));
			if (learnerModel.getIsVerified() != null
					&& learnerModel.getIsVerified() == LearnerModel.IS_VERIFIED_YES) {
				btnLicenseType.setVisibility(View.GONE);
			} else {
				btnLicenseType.setVisibility(View.VISIBLE);
			}
		}
		// As in the other setters, this statement alone decides whether the button ends up
		// visible.
		btnLicenseType
				.setVisibility((learnerModel.getIsVerified() == null || learnerModel
						.getIsVerified() == LearnerModel.IS_VERIFIED_NO) ? View.VISIBLE
						: View.GONE);
	}
}
