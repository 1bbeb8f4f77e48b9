/*
 * Shows the user's profile page: avatar, name, masked phone, payment and verification status by
 * role, a new-message dot and the do-not-disturb switch. Taps on its rows open other screens.
 * Views are bound once in onActivityCreated. fillUI then repaints them from the application-wide
 * user, learner and trainer models on each resume, on becoming visible after a first fill, on
 * onDataReady, and after a logout or avatar upload finishes. An avatar change goes through a
 * picker activity, and its result is uploaded with progress shown. The share and update rows hand
 * off to the Umeng share and update SDKs.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseFragment;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.receiver.DataOkReceiver;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.CircleImageView;
import com.galsavio.yeedriving.widget.YCActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Implements the click, action-sheet and data-ready callbacks, so taps, sheet picks and broadcasts
 * all arrive at this one instance.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack, DataOkReceiver.DataOkReceiverCallBack {

	public static final String DOWNLOAD_URL = "http://www.pgyer.com/lecc?from=singlemessage&isappinstalled=0";

	/**
	 * Sent both as the activity request code and as an extra, and onActivityResult compares the
	 * returned extra against it.
	 */
	private final int REQUEST_CODE_MODIFY_AVATAR = 88;

	LinearLayout llCertificationRow, llAvatarRow, llLogoutRow, llLessonTypeAndDiscount, llPaymentRow, llMsg, llShareRow, llAboutRow;
	TextView tvCertifyStatus, tvPaymentStatus, tvName, tvAccount, tvUploadAvatarProgress;
	CircleImageView civAvatar;
	YCActionSheet actionSheetModifyAvatar;
	UserModel userModel;
	RelativeLayout rlUploadAvatarProgress;
	UserManager userManager;
	View vNewMsg;
	DataOkReceiver receiver;
	LinearLayout llUpdate;
	CheckBox cbIsNotify;
	LinearLayout llPasswordUpdate;

	@Override
	protected int setContentView() {
		return R.layout.fragment_me;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is given this fragment so that its broadcasts reach onDataReady; it must
		// exist before onResume registers it.
		receiver = new DataOkReceiver(this);
		userManager = new UserManager();
		initUI();
		initShare();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause, so broadcasts sent while
		// paused are missed, but the initData call here refills the page on return anyway.
		getActivity().registerReceiver(receiver, new IntentFilter(YCConstant.BROADCAST_DATA_OK));
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(receiver);
	}

	private void initUI() {
		llAvatarRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_avatarRow);
		llAvatarRow.setOnClickListener(this);
		llLogoutRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_logoutRow);
		llLogoutRow.setOnClickListener(this);
		llCertificationRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_certificationRow);
		llCertificationRow.setOnClickListener(this);
		tvCertifyStatus = (TextView) layout.findViewById(R.id.TextView_MeFragment_certificateStatus);
		llLessonTypeAndDiscount = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_lessonTypeAndDiscount);
		llPaymentRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_paymenRow);
		llPaymentRow.setOnClickListener(this);
		tvPaymentStatus = (TextView) layout.findViewById(R.id.TextView_MeFragment_paymentStatus);
		llMsg = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_msg);
		llMsg.setOnClickListener(this);
		vNewMsg = layout.findViewById(R.id.View_MeFragment_newMsg);
		// 头像
		civAvatar = (CircleImageView) layout.findViewById(R.id.CircleImageView_MeFragment_avatar);
		tvName = (TextView) layout.findViewById(R.id.TextView_MeFragment_name);
		tvAccount = (TextView) layout.findViewById(R.id.TextView_MeFragment_account);
		rlUploadAvatarProgress = (RelativeLayout) layout.findViewById(R.id.RelativeLayout_MeFragment_uploadAvatarProgress);
		tvUploadAvatarProgress = (TextView) layout.findViewById(R.id.TextView_MeFragment_uploadAvatarProgress);
		// 以下三个为分享、关于我们、更新
		llShareRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_share);
		llShareRow.setOnClickListener(this);
		llAboutRow = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_aboutRow);
		llAboutRow.setOnClickListener(this);
		llUpdate = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_update);
		llUpdate.setOnClickListener(this);
		
		// 设置免打扰
		cbIsNotify = (CheckBox) layout.findViewById(R.id.CheckBox_MeFragment_isNotify);
		cbIsNotify.setOnClickListener(this);
		
		// 密码修改
		llPasswordUpdate = (LinearLayout) layout.findViewById(R.id.LinearLayout_MeFragment_passwordUpdateRow);
		llPasswordUpdate.setOnClickListener(this);
	}

	private void initData() {
		// The static model is read again on each fill because logout, upload or a broadcast load
		// may have replaced it since the last read.
		userModel = YeedrivingApplication.userModel;
		fillUI();
	}

	private void fillUI() {
		// 如果已经登录
		if (userManager.isLogin()) {
			String loadUrl = userModel.getAvatarUrl();
			// A null or empty URL falls back to the bundled default avatar; otherwise the
			// thumbnail URL derived by YCTool is loaded asynchronously into the circle view.
			if (loadUrl != null && loadUrl.length() > 0) {
				ImageLoader.getInstance().displayImage(YCTool.getImageThumbUrl(loadUrl), civAvatar);
			} else {
				civAvatar.setImageResource(R.drawable.default_avatar_jpg);
			}
			String rn = userModel.getRealname();
			String phone = userModel.getPhoneNumber();
			// A null or empty real name is shown as the no-name placeholder string.
			if (rn == null || rn.length() < 1) {
				rn = getString(R.string.no_name);
			}
			tvName.setText(rn);
			// Keeps the first three and last three characters and masks the middle, so 12345678901
			// is shown as 123*****901.
			int length = phone.length();
			tvAccount.setText(phone.substring(0, 3) + "*****" + phone.substring(length - 3));

			// 如果是学员角色，显示缴费状态
			if (userModel.getUserType() == 0) {
				llLessonTypeAndDiscount.setVisibility(View.VISIBLE);
				// The learner model is consulted only for user type 0; every other type is handled
				// as a trainer below.
				Integer isPaid = YeedrivingApplication.learnerModel.getIsPaid();
				// A null paid flag counts as unpaid and gets the red label.
				if (isPaid != null && isPaid == LearnerModel.IS_PAID_YES) {
					tvPaymentStatus.setText(getString(R.string.payment_ok));
					tvPaymentStatus.setTextColor(res.getColor(R.color.green));
				} else {
					tvPaymentStatus.setText(getString(R.string.payment_no));
					tvPaymentStatus.setTextColor(res.getColor(R.color.theme_red));
				}
			} else {
				llLessonTypeAndDiscount.setVisibility(View.GONE);
			}

			// 认证状态
			tvCertifyStatus.setVisibility(userManager.isLogin() ? View.VISIBLE : View.GONE);
			// 如果是学员 1 认证成功 0 提交资料并未审核 -1 未认证
			if (userModel.getUserType() == 0) {
				// A null flag, or any value other than -1, 0 or 1, leaves the label text and
				// colour from the previous fill unchanged.
				Integer isVerified = YeedrivingApplication.learnerModel.getIsVerified();
				if(isVerified != null) {
					switch (isVerified) {
					case -1:
						tvCertifyStatus.setText(R.string.certification_no);
						tvCertifyStatus.setTextColor(res.getColor(R.color.theme_red));
						break;
					case 0:
						tvCertifyStatus.setText(R.string.certification_submit);
						tvCertifyStatus.setTextColor(res.getColor(R.color.theme_orange));
						break;
					case 1:
						tvCertifyStatus.setText(R.string.certification_ok);
						tvCertifyStatus.setTextColor(res.getColor(R.color.text_green));
						break;
					default:
						break;
					}
				}
			}
			// 如果是教练 1 认证成功 0 提交资料并未审核 -1 未认证
			else {
				// Every user type other than 0 reads its status from the trainer model.
				Integer isVerified = YeedrivingApplication.trainerModel.getIsVerified();
				if(isVerified != null) {
					switch (isVerified) {
					case -1:
						tvCertifyStatus.setText(R.string.certification_no);
						tvCertifyStatus.setTextColor(res.getColor(R.color.theme_red));
						break;
					case 0:
						tvCertifyStatus.setText(R.string.certification_submit);
						tvCertifyStatus.setTextColor(res.getColor(R.color.theme_orange));
						break;
					case 1:
						tvCertifyStatus.setText(R.string.certification_ok);
						tvCertifyStatus.setTextColor(res.getColor(R.color.text_green));
						break;
					default:
						break;
					}
				}
			}
			// MessageListActivity clears this flag when it opens, so the dot disappears on the
			// next fill after visiting the message list.
			boolean hasNewMessage = SpTool.hasNewMessage();
			vNewMsg.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
			// 密码修改
			llPasswordUpdate.setVisibility(View.VISIBLE);
		} else {
			civAvatar.setImageResource(R.drawable.default_avatar_jpg);
			tvName.setText(getString(R.string.un_login));
			tvAccount.setText(getString(R.string.click_to_login));
			llLessonTypeAndDiscount.setVisibility(View.GONE);
			vNewMsg.setVisibility(View.GONE);
			// 密码修改
			llPasswordUpdate.setVisibility(View.GONE);
		}
		// The checkbox is refreshed from the stored preference in both the logged-in and the
		// logged-out branch.
		isNotifyNewMessage = SpTool.isNotifyNewMessage();
		cbIsNotify.setChecked(isNotifyNewMessage);
		// Set only after the views have been filled once, which lets setUserVisibleHint repaint
		// from then on.
		didDataLoaded = true;
	}

	/**
	 * Stays false until the first fill, because setUserVisibleHint can be called before
	 * onActivityCreated has bound the views that fillUI writes to.
	 */
	boolean didDataLoaded = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Repaints whenever the fragment is shown again after the first fill, for example when a
		// pager switches back to it.
		if (isVisibleToUser && didDataLoaded) {
			fillUI();
		}
	}

	@Override
	public void onClick(View v) {
		// The order of checks matters: about, share and update work whether or not the user is
		// logged in, and they are tested before the login gate below.
		if (v == llAboutRow) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		} else if (v == llShareRow) {
			openShare();
		} else if (v == llUpdate) {
			checkUpdate();
		} else // 退出登录
		if (v == llLogoutRow) {
			// A tap on the logout row while logged out does nothing; it does not fall through to
			// the login screen.
			if (userManager.isLogin()) {
				// The status label is hidden while the request runs; the next fill sets its
				// visibility again.
				tvCertifyStatus.setVisibility(View.GONE);
				progressShow(getString(R.string.doing) + getString(R.string.logout), false);
				userManager.doLogout(new ViewCallBack() {

					@Override
					public void onSuccess() {
						progressHide();
						makeToast(getString(R.string.logout) + getString(R.string.success));
						// After a successful logout isLogin is false, so the fill shows the
						// logged-out layout.
						initData();
					}

					@Override
					public void onFailure(String errorMsg) {
						progressHide();
						makeToast(errorMsg);
						// Still logged in: the status label is filled and shown again.
						initData();
					}
				});
			}
		} else // 如果未登录 切换页面至登录窗口
		if (!userManager.isLogin()) {
			// While logged out, every remaining view, including the avatar row, the payment row
			// and the do-not-disturb checkbox, opens the login screen instead of its own action.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else // 头像修改
		if (v == llAvatarRow) {
			Intent intent = new Intent(getActivity(), UserProfileEditEntryActivity.class);
			startActivity(intent);
		} else // 跳转至学员资料收集或者教练资料收集
		if (v == llCertificationRow) {
			// User type 0 goes to the learner profile editor, and every other type goes to the
			// trainer editor.
			if (userModel.getUserType() == 0) {
				Intent intent = new Intent(getActivity(), LearnerProfileEditEntryActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), TrainerProfileEditEntryActivity.class);
				startActivity(intent);
			}
		} // 缴费
		else if (v == llPaymentRow) {
			Integer isPaid = YeedrivingApplication.learnerModel.getIsPaid();
			// A null paid flag counts as unpaid and opens payment; any other value only shows the
			// already-paid toast.
			if(isPaid == null || isPaid == LearnerModel.IS_PAID_NO) {
				Intent intent = new Intent(getActivity(), YeedrivingPaymentActivity.class);
				startActivity(intent);
			} else {
				makeToast(R.string.payment_ok);
			}
		} // 消息
		else if (v == llMsg) {
			Intent intent = new Intent(getActivity(), MessageListActivity.class);
			startActivity(intent);
		}
		else if(v == cbIsNotify) {
			// By the time onClick runs, the checkbox has already toggled, so this is the new
			// state. It is stored as the string "true" or "false".
			boolean isChecked = cbIsNotify.isChecked();
			YCDebug.Print("设置免打扰模式：" + isChecked);
			SpTool.setNotifyNewMessage("" + isChecked);
		}
		else if(v == llPasswordUpdate) {
			Intent intent = new Intent(getActivity(), PasswordUpdateActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int which) {
		if (actionSheet == actionSheetModifyAvatar) {
			Intent intent = new Intent(getActivity(), PhotographOrAlbumActivity.class);
			// The first sheet item is the camera and every other item the album. The request code
			// is also passed as an extra because onActivityResult reads it back from the returned
			// data.
			intent.putExtra("mode", (which == 0 ? PhotographOrAlbumActivity.FROM_CAMERA : PhotographOrAlbumActivity.FROM_ALBUM));
			intent.putExtra("requestCode", REQUEST_CODE_MODIFY_AVATAR);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_AVATAR);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick uploads nothing. The code is then matched against the extra carried in
		// the returned intent, not the requestCode parameter.
		if (resultCode != Activity.RESULT_CANCELED) {
			// A missing extra defaults to 0, which never equals the avatar request code, so no
			// upload starts.
			int reqCode = data.getIntExtra("requestCode", 0);
			// The picked file path comes back in the "text" extra and is handed unchanged to the
			// upload.
			final String filePath = data.getStringExtra("text");
			// 修改头像
			if (reqCode == REQUEST_CODE_MODIFY_AVATAR) {
				rlUploadAvatarProgress.setVisibility(View.VISIBLE);
				makeToast(getString(R.string.uploading));
				userManager.uploadAvatar(filePath, new ViewCallBack() {

					@Override
					public void onSuccess() {
						makeToast(getString(R.string.upload) + getString(R.string.success));
						rlUploadAvatarProgress.setVisibility(View.GONE);
						// Repaints from the application-wide model once the upload reports
						// success.
						initData();
					}

					@Override
					public void onFailure(String errorMsg) {
						rlUploadAvatarProgress.setVisibility(View.GONE);
						makeToast(getString(R.string.upload) + getString(R.string.failed) + ":\n" + errorMsg);
					}

					@Override
					public void onProgress(long current, long total) {
						super.onProgress(current, total);
						// Each progress callback rewrites the overlay text with the percentage
						// that YCTool formats from the byte counts.
						tvUploadAvatarProgress.setText(YCTool.getPercent(current, total));
					}
				});
			}
		}
	}

	@Override
	public void onDataReady() {
		YCDebug.Print("MeFragment 接收到广播");
		// The loads replace the application-wide user, so it is read again before the fill.
		initData();
	}

	// 以下是分享、升级
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private void checkUpdate() {
		makeToast(R.string.checking_update);
		// The listener is installed before update() is called so that this check's result is
		// delivered here; status values other than 0 to 3 show nothing.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case 1: // has no update
					makeToast(R.string.auto_no_update);
					break;
				case 2: // none wifi
					makeToast(R.string.auto_none_wifi);
					break;
				case 3: // time out
					makeToast(R.string.auto_time_out);
					break;
				}
			}
		});
		UmengUpdateAgent.update(getActivity());
	}

	private void openShare() {
		// 设置分享平台
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.openShare(getActivity(), false);
	}

	/**
	 * Runs once per onActivityCreated. It sets the text, the image with its target URL and title,
	 * and the post listener, then registers the WeChat handlers.
	 */
	private void initShare() {
		// 设置分享内容
		mController.setShareContent(getString(R.string.share_slogan));
		UMImage icon = new UMImage(getActivity(), R.drawable.logo_share);
		icon.setTargetUrl(DOWNLOAD_URL);
		icon.setTitle(getString(R.string.share_title));
		mController.setShareMedia(icon);
		mController.registerListener(shareListener);
		addWXPlatform();
	}

	SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Code 200 gives a success toast, code 40000 gives no toast, and every other code
			// gives a failure toast.
			if (eCode == 200) {
				Toast.makeText(getActivity(), getString(R.string.share) + getString(R.string.success), Toast.LENGTH_LONG).show();
			} else if (eCode != 40000) {
				Toast.makeText(getActivity(), getString(R.string.share) + getString(R.string.failed), Toast.LENGTH_LONG).show();
			}

			if (platform == SHARE_MEDIA.WEIXIN) {

			} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {

			}
		}
	};

	/**
	 * Registers two handlers with the same credentials and link; the second is switched to Moments
	 * by setToCircle(true).
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxHandler.setTargetUrl(DOWNLOAD_URL);
		wxHandler.setTitle(getString(R.string.share_title));
		wxHandler.mShareContent = getString(R.string.share_slogan);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTargetUrl(DOWNLOAD_URL);
		wxCircleHandler.setTitle(getString(R.string.share_title));
		wxCircleHandler.mShareContent = getString(R.string.share_slogan);
		wxCircleHandler.addToSocialSDK();
	}

	boolean isNotifyNewMessage;
}
