/*
 * Shows the splash layout, records screen metrics in YCDisplayUtil's static fields, and after a
 * short delay on a background thread opens MainActivity and finishes. Each time it resumes, it
 * requests the training field list and the system parameters. For a logged-in user it also
 * requests the user information and then the learner or trainer data, sending a BROADCAST_DATA_OK
 * broadcast once that data arrives. Only failures are shown, as toasts.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.manager.page.IndexPageManager;
import com.galsavio.yeedriving.utils.YCDisplayUtil;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

public class SplashActivity extends BaseActivity {

	UserManager userManager;
	LearnerManager learnerManager;
	TrainerManager trainerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		userManager = new UserManager();
		learnerManager = new LearnerManager();
		trainerManager = new TrainerManager();

		// density takes the scaled density, which includes the user's font scale, rather than the
		// plain density.
		YCDisplayUtil.density = res.getDisplayMetrics().scaledDensity;
		YCDisplayUtil.screenWidthPixel = res.getDisplayMetrics().widthPixels;
		YCDisplayUtil.screenHeightPixel = res.getDisplayMetrics().heightPixels;

		go2MainActivity();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 请求训练场列表
		requestTrainingFeildList();
		if (userManager.isLogin()) {
			// 请求用户信息
			requestUserInfomation();
		}

		new IndexPageManager().getSystemParam(new ViewCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});

	}

	private void go2MainActivity() {
		new Thread() {
			@Override
			public void run() {

				try {
					// The 800 ms wait runs off the UI thread, and the activity switch is posted
					// back with runOnUiThread. If the wait is interrupted, it ends early and the
					// switch still happens.
					sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
						SplashActivity.this.startActivity(mainIntent);

						SplashActivity.this.finish();
					}
				});

			}
		}.start();
	}

	private void requestTrainingFeildList() {

		YeedrivingApplication.trainingFeildManager.requestTrainingFeildList(new ViewCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(getString(R.string.training_feild_list_failed) + ":\n" + errorMsg);
			}
		});
	}

	private void requestUserInfomation() {

		userManager.requestUserInfomation(new ViewCallBack() {

			@Override
			public void onSuccess() {
				// Role data is requested only after the user information arrives; if that request
				// fails, no role data is requested.
				requestUserTypeData();
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});

	}

	private void requestUserTypeData() {

		// A userType of 1 takes the trainer branch, and every other value loads learner data.
		if (YeedrivingApplication.userModel.getUserType() == 1) {
			trainerManager.requestTrainerInfo(new ViewCallBack() {

				@Override
				public void onSuccess() {
					sendBroadcast(new Intent(YCConstant.BROADCAST_DATA_OK));
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});

		} else {
			learnerManager.requestLearnerInfo(new ViewCallBack() {

				@Override
				public void onSuccess() {
					sendBroadcast(new Intent(YCConstant.BROADCAST_DATA_OK));
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});
		}

	}
}
