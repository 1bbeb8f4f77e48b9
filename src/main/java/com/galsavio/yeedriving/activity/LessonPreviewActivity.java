/*
 * Shows one booked driving lesson (its date, hour slot and status, the training field, the other
 * party and any comment) and lets the user check in, cancel, comment or read the cancellation
 * rules. onCreate reads the LessonModel from the intent and binds the views, then initData loads
 * details asynchronously, and fillUI paints them only from the success callback. Check-in takes
 * two steps: the QR scan result returns through onActivityResult, which stores it in scanResult
 * and starts a location request. onReceiveLocation then checks the code's time, the lesson start,
 * the trainer id and the distance before calling doCheckIn, while the isScaned flag stops repeated
 * location callbacks from sending a second check-in.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.CommentManager;
import com.galsavio.yeedriving.manager.page.LessonPreviewManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.utils.DateTimeUtil;
import com.galsavio.yeedriving.utils.LocationHelper;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button and the comment card, and as the location listener
 * that finishes a QR check-in once a position fix arrives.
 */
public class LessonPreviewActivity extends BaseActivity implements OnClickListener, BDLocationListener {

	LessonModel lesson;
	LessonPreviewManager lessonPreviewManager;

	TextView tvYear, tvMonthAndDay, tvTimeStart, tvTimeEnd, tvCheckinTime;
	Button btnCheckin, btnCancel, btnRule;
	Button btnComment;
	LinearLayout llTrainerLayout, llLearnerLayout, llCancelRule, llCommentLayout;
	ImageView ivTrainingFeildAvatar, ivTrainerAvatar, ivLearnerAvatar, ivCommentAvatar;
	RatingBar rbScore, rbCommentScore;
	TextView tvTrainingFeildName, tvTrainingFeildAddress, tvTrainingFeildDistance;
	TextView tvTrainerName, tvTrainerIntro, tvTrainerType;
	TextView tvLearnerName, tvLearnerAgeAndGender, tvLearnerLicenceType;
	TextView tvCommentName, tvCommentTime, tvCommentContent;

	/**
	 * Request code for the QR scanner; onActivityResult matches on it to route the scanned text
	 * into the location-based check-in.
	 */
	public static final int REQEUST_CODE_SCAN_QRCODE = 528;
	private YCDialog dialogTrainerCancel;

	private YCDialog dialogLearnerCancel;
	/**
	 * Request code for writing a comment; a RESULT_OK reply carries the new rating and triggers a
	 * reload.
	 */
	public static final int REQEUST_CODE_COMMENT_OK = 518;

	/**
	 * Set just before doCheckIn so that extra location callbacks are ignored. It is reset on a
	 * failed check-in so a retry can go through, and reset on each new scan request.
	 */
	boolean isScaned = false;
	/**
	 * Raw scanner text kept between onActivityResult and onReceiveLocation; it is expected to be a
	 * JSON object with tid, time, longitude and latitude.
	 */
	String scanResult;
	LocationHelper locationHelper;
	/**
	 * 60000 ms, the largest allowed gap between the QR code's embedded time and this device's
	 * clock.
	 */
	private final long ONE_MINUTE = 1000 * 60;
	CommentModel commentModel;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_preview);

		// The activity registers itself as the listener, so startGetLocation later leads to
		// onReceiveLocation here.
		locationHelper = new LocationHelper(this.getApplicationContext(), this);

		lesson = (LessonModel) getIntent().getSerializableExtra("LessonModel");
		if (lesson != null) {
			// The manager is built only when a lesson arrived, and initData goes on to use it
			// without a check.
			lessonPreviewManager = new LessonPreviewManager(lesson);
			YCDebug.Print(this, "Lesson Object received:");
			YCDebug.Print(this, "Start Time = " + lesson.getStartTime().toString());
			YCDebug.Print(this, "TFID = " + lesson.getTfid());
			YCDebug.Print(this, "TID = " + lesson.getTid());
			YCDebug.Print(this, "LID = " + lesson.getLid());
			YCDebug.Print(this, "Status = " + lesson.getStatus());
		}

		initTitlebar(getString(R.string.lesson_preview), true);
		initUI();
		initData();
	}

	private void initUI() {
		tvYear = (TextView) findViewById(R.id.TextView_LessonPreviewActivity_year);
		tvMonthAndDay = (TextView) findViewById(R.id.TextView_LessonPreviewActivity_monthAndDay);
		tvTimeStart = (TextView) findViewById(R.id.TextView_LessonPreviewActivity_timeStart);
		tvTimeEnd = (TextView) findViewById(R.id.TextView_LessonPreviewActivity_timeEnd);

		btnCheckin = (Button) findViewById(R.id.Button_LessonPreviewActivity_checkin);
		btnCheckin.setOnClickListener(this);
		// Hidden by default; fillTimeAndStatus shows it only for status 1 and only while the
		// lesson is not checked in.
		btnCheckin.setVisibility(View.GONE);

		btnCancel = (Button) findViewById(R.id.Button_LessonPreviewActivity_cancel);
		btnCancel.setOnClickListener(this);

		btnRule = (Button) findViewById(R.id.Button_LessonPreviewActivity_rule);
		btnRule.setOnClickListener(this);

		llTrainerLayout = (LinearLayout) findViewById(R.id.LinearLayout_LessonPreviewActivity_trainerLayout);
		llLearnerLayout = (LinearLayout) findViewById(R.id.LinearLayout_LessonPreviewActivity_learnerLayout);
		llCancelRule = (LinearLayout) findViewById(R.id.LinearLayout_LessonPreviewActivity_CancelRule);

		ivTrainingFeildAvatar = (ImageView) findViewById(R.id.ImageView_TrainingFeildItem_avatar);
		ivTrainerAvatar = (ImageView) findViewById(R.id.ImageView_TrainerItem_avatar);
		ivLearnerAvatar = (ImageView) findViewById(R.id.ImageView_LearnerItem_avatar);

		rbScore = (RatingBar) findViewById(R.id.RatingBar_TrainerItem_score);

		tvTrainingFeildName = (TextView) findViewById(R.id.TextView_TrainingFeildItem_name);
		tvTrainerName = (TextView) findViewById(R.id.TextView_TrainerItem_trainerName);
		tvLearnerName = (TextView) findViewById(R.id.TextView_LearnerItem_name);
		tvTrainingFeildAddress = (TextView) findViewById(R.id.TextView_TrainingFeildItem_address);
		tvTrainerIntro = (TextView) findViewById(R.id.TextView_TrainerItem_description);
		tvLearnerAgeAndGender = (TextView) findViewById(R.id.TextView_LearnerItem_ageAndGender);
		tvTrainingFeildDistance = (TextView) findViewById(R.id.TextView_TrainingFeildItem_distance);
		tvTrainerType = (TextView) findViewById(R.id.TextView_TrainerItem_trainerType);
		tvLearnerLicenceType = (TextView) findViewById(R.id.TextView_LearnerItem_licenceType);

		tvCheckinTime = (TextView) findViewById(R.id.TextView_LessonPreviewActivity_checkinTime);

		btnComment = (Button) findViewById(R.id.Button_LessonPreviewActivity_comment);
		btnComment.setOnClickListener(this);

		llCommentLayout = (LinearLayout) findViewById(R.id.LinearLayout_LessonPreviewActivity_commentLayout);
		// The comment card is clickable so a saved comment can be opened read-only.
		llCommentLayout.setOnClickListener(this);

		ivCommentAvatar = (ImageView) findViewById(R.id.ImageView_CommentItem_avatar);
		
		
		tvCommentName = (TextView) findViewById(R.id.TextView_CommentItem_name);
		tvCommentTime = (TextView) findViewById(R.id.TextView_CommentItem_time);
		tvCommentContent = (TextView) findViewById(R.id.TextView_CommentItem_comment);
		rbCommentScore = (RatingBar) findViewById(R.id.RatingBar_CommentItem_score);
	}

	private void initData() {
		// Runs asynchronously, and fillUI reads the manager's trainingFeild, trainer and learner,
		// so painting waits for this callback instead of running right after initUI.
		lessonPreviewManager.getLessonInfos(new ViewCallBack() {

			@Override
			public void onSuccess() {
				fillUI();

			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});

		// A non-null rating means a comment already exists, so it is fetched. This branch also
		// runs again after a new comment is saved, because onActivityResult sets the rating before
		// calling initData.
		if (lesson.getRating() != null) {
			commentModel = null;
			CommentManager commentManager = new CommentManager();
			commentManager.getOneLessonByLessonId(lesson.getLeid(), new ViewCallBack() {

				@Override
				public void onSuccess() {
					commentModel = CommentManager.getOneComment;
					// The lesson is replaced by the one the comment lookup returned, so later
					// clicks and cancel dialogs use that copy.
					lesson = CommentManager.getOneLesson;
					fillComment();
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});
		}
	}

	private void fillUI() {
		fillTimeAndStatus();
		fillTrainingFeild();

		// An empty-ended lesson has no counterpart to show, so both person cards are hidden.
		// Otherwise a trainer sees the learner card and a learner sees the trainer card.
		if (lesson.getStatus() != LessonModel.STATUS_END_APPOINTMENT_EMPTY) {
			if (YeedrivingApplication.isTrainer()) {
				fillLearner();
				llTrainerLayout.setVisibility(View.GONE);
			} else {
				fillTrainer();
				llLearnerLayout.setVisibility(View.GONE);
			}
		} else {
			llTrainerLayout.setVisibility(View.GONE);
			llLearnerLayout.setVisibility(View.GONE);
		}

	}

	private void fillTimeAndStatus() {
		Date date = DateTimeUtil.getDateByString(lesson.getDate());

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		tvYear.setText(c.get(Calendar.YEAR) + "");
		// Calendar.MONTH starts at zero, hence the +1; for example 5 March gives "03-05".
		tvMonthAndDay.setText(String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
		// The period is the starting hour of a one-hour slot, so period 9 is shown as "09:00" and
		// " - 09:59".
		tvTimeStart.setText(String.format("%02d:00", lesson.getPeriod()));
		tvTimeEnd.setText(String.format(" - %02d:59", lesson.getPeriod()));

		// Status values: 0 booked, 1 active (check-in possible), 2 ended normally, 3 no-show, 4
		// ended empty. Each case sets the check-in button and the status text, and only case 1
		// touches the cancel-rule block.
		switch (lesson.getStatus()) {
		case 0:
			btnCheckin.setVisibility(View.GONE);
			tvCheckinTime.setVisibility(View.VISIBLE);
			tvCheckinTime.setText(getString(R.string.status_maked_a));
			break;
		case 1:
			btnCheckin.setVisibility(View.VISIBLE);
			Integer checkin = lesson.getCheckIn();
			// Before check-in the cancel and rule block stays visible; once checked in, the green
			// "checked in" label replaces it.
			if (checkin == LessonModel.CHECKIN_NO) {
				tvCheckinTime.setVisibility(View.GONE);
				llCancelRule.setVisibility(View.VISIBLE);
			} else {
				tvCheckinTime.setVisibility(View.VISIBLE);
				tvCheckinTime.setText(getString(R.string.checked_in));
				tvCheckinTime.setTextColor(res.getColor(R.color.theme_green));
				llCancelRule.setVisibility(View.GONE);
			}
			break;
		case 2:
			btnCheckin.setVisibility(View.GONE);
			tvCheckinTime.setVisibility(View.VISIBLE);
			tvCheckinTime.setText(getString(R.string.status_end_normal));
			if (YeedrivingApplication.isLearner()) {
				// Only a learner who has not rated yet gets the comment button; after rating,
				// fillComment shows the saved comment instead.
				btnComment.setVisibility(lesson.getRating() == null ? View.VISIBLE : View.GONE);
			} else {
				btnComment.setVisibility(View.GONE);
			}
			break;
		case 3:
			btnCheckin.setVisibility(View.GONE);
			tvCheckinTime.setVisibility(View.VISIBLE);
			tvCheckinTime.setText(getString(R.string.status_end_noshow));
			tvCheckinTime.setTextColor(res.getColor(R.color.text_red));
			break;
		case 4:
			btnCheckin.setVisibility(View.GONE);
			tvCheckinTime.setVisibility(View.VISIBLE);
			tvCheckinTime.setText(getString(R.string.status_end_empty));
			tvCheckinTime.setTextColor(res.getColor(R.color.text_gray));
			break;

		}
		// This runs after the switch for every status, so a checked-in lesson always ends up with
		// the button hidden and the green label, whatever its case set. The null test guards the
		// unboxing of checkIn.
		Integer isCheckedIn = lesson.getCheckIn();
		if (isCheckedIn != null && isCheckedIn == LessonModel.CHECKIN_OK) {
			btnCheckin.setVisibility(View.GONE);
			tvCheckinTime.setTextColor(res.getColor(R.color.theme_green));
			tvCheckinTime.setText(getString(R.string.checked_in));
			tvCheckinTime.setVisibility(View.VISIBLE);
			llCancelRule.setVisibility(View.GONE);
		}
	}

	private void fillTrainingFeild() {
		// trainingFeild is read as a static field of LessonPreviewManager, not from this
		// activity's manager instance.
		tvTrainingFeildName.setText(LessonPreviewManager.trainingFeild.getTfname());
		tvTrainingFeildAddress.setText(LessonPreviewManager.trainingFeild.getTfaddress());
		double lng = LessonPreviewManager.trainingFeild.getTfpositionlongi();
		double lat = LessonPreviewManager.trainingFeild.getTfpositionlati();

		fillImageView(ivTrainingFeildAvatar, LessonPreviewManager.trainingFeild.getTfimage(), R.drawable.default_image);

	}

	private void fillTrainer() {
		// A missing trainer hides the card rather than showing empty text.
		if (lessonPreviewManager.trainer != null) {
			tvTrainerName.setText(lessonPreviewManager.trainer.getRealname());
			tvTrainerIntro.setText(lessonPreviewManager.trainer.getSelfIntro());
			tvTrainerType.setText(lessonPreviewManager.trainer.getTrainingLicenceTypeText());

			fillImageView(ivTrainerAvatar, lessonPreviewManager.trainer.getAvatarurl(), R.drawable.default_avatar_male);
			llTrainerLayout.setVisibility(View.VISIBLE);

			rbScore.setRating(lessonPreviewManager.trainer.getRating());
		} else {
			llTrainerLayout.setVisibility(View.GONE);
		}
	}

	private void fillLearner() {
		if (lessonPreviewManager.learner != null) {
			tvLearnerName.setText(lessonPreviewManager.learner.getRealname());
			tvLearnerLicenceType.setText(lessonPreviewManager.learner.getLicenceTypeText());
			tvLearnerAgeAndGender.setText(lessonPreviewManager.learner.getGenderText());

			fillImageView(ivLearnerAvatar, lessonPreviewManager.learner.getAvatarUrl(),
					R.drawable.default_avatar_female);
			llLearnerLayout.setVisibility(View.VISIBLE);
		} else {
			llLearnerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only from the comment lookup's success callback. It swaps the comment button for the
	 * filled comment card and does nothing when the lookup returned no comment.
	 */
	private void fillComment() {
		if (commentModel != null) {
			llCommentLayout.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.GONE);
			fillImageView(ivCommentAvatar, commentModel.getAvatar(), R.drawable.default_avatar_jpg);
			tvCommentName.setText(commentModel.getName());
			tvCommentContent.setText(commentModel.getContent());
			tvCommentTime.setText(commentModel.getCreateTime());
			rbCommentScore.setRating(commentModel.getRating());
		}
	}

	private void fillImageView(ImageView iv, String imageUrl, int defaultImgID) {
		String url = YCTool.isStringNull(imageUrl) ? ("drawable://" + defaultImgID) : YCTool.getImageThumbUrl(imageUrl);
		ImageLoader.getInstance().displayImage(url, iv);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCheckin) {
			Integer usertype = YeedrivingApplication.userModel.getUserType();
			// User type 0 scans a code with CaptureActivity and gets the result back, while type 1
			// only opens the screen that shows a code; other types do nothing.
			if (usertype == 0) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, REQEUST_CODE_SCAN_QRCODE);
				// A new scan clears the guard so the coming location fix may check in again.
				isScaned = false;
			} else if (usertype == 1) {
				Intent intent = new Intent(this, QRCodeCreateActivity.class);
				startActivity(intent);
			}
		} else if (v == btnCancel) {
			if (YeedrivingApplication.isTrainer()) {
				showTrainerCancelDialog();
			} else {
				showLearnerCancelDialog();
			}
		} else if (v == btnComment) {
			// The lesson id and trainer id are passed so the editor can attach the comment, and
			// the reply comes back through REQEUST_CODE_COMMENT_OK.
			if (lesson.getRating() == null) {
				Intent intent = new Intent(this, CommentEditActivity.class);
				intent.putExtra("leid", lesson.getLeid());
				intent.putExtra("tid", lesson.getTid());
				startActivityForResult(intent, REQEUST_CODE_COMMENT_OK);
			}

		} else if (v == llCommentLayout) {
			if (commentModel != null) {
				Intent intent = new Intent(this, CommentEditActivity.class);
				intent.putExtra("leid", lesson.getLeid());
				intent.putExtra("CommentModel", commentModel);
				intent.putExtra("LessonModel", lesson);
				// Opens the same editor in view-only mode with the loaded comment and lesson, and
				// expects no result.
				intent.putExtra("editable", false);
				startActivity(intent);
			}
		} else if (v == btnRule) {
			Intent intent = new Intent(this, WebViewActivity.class);
			// The extra carries the HTML content of the asset file, not its path.
			intent.putExtra("action", YCTool.getTextFileFromAssets("rule.html"));
			startActivity(intent);
		}
	}

	private void showTrainerCancelDialog() {
		// The trainer dialog does not depend on time, so it is built on first use and reused
		// afterwards.
		if (dialogTrainerCancel == null) {
			dialogTrainerCancel = new YCDialog(this);
			dialogTrainerCancel.setMessage(getString(R.string.appointment_cancel_by_trainer_notice),
					getString(R.string.appointment_cancel));
			dialogTrainerCancel.setLeftButtonText(getString(R.string.back));
			dialogTrainerCancel.setRightButtonText(getString(R.string.make_a_call));
			dialogTrainerCancel.setRightButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialogTrainerCancel.dismiss();
					YeedrivingApplication.makeACall(LessonPreviewActivity.this);
				}
			});
		}

		dialogTrainerCancel.show();
	}

	private void showLearnerCancelDialog() {

		// Rebuilt on each click because its text and actions depend on how many hours are left
		// right now.
		dialogLearnerCancel = new YCDialog(this);

		Date nowDate = new Date();
		Date lessonDate = lesson.getStartTime();
		// whole hours left until the lesson starts
		long interval = (lessonDate.getTime() - nowDate.getTime()) / (1000 * 60 * 60);
		String content;
		// Division truncates to whole hours: 25.5 hours left gives 25 and a free cancel, 24h59m
		// gives 24 and the in-24 notice, and 12h30m gives 12, which leaves only the phone-call
		// option. A lesson already started gives a negative count and lands there too.
		if (interval > 24) {
			dialogLearnerCancel.setMessage(getString(R.string.appointment_cancel_by_learner_normal),
					getString(R.string.appointment_cancel));
			dialogLearnerCancel.setLeftButtonText(getString(R.string.back));
			dialogLearnerCancel.setRightButtonText(getString(R.string.appointment_cancel_confirm));
			dialogLearnerCancel.setRightButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The lesson is cancelled first and the dialog is dismissed afterwards.
					learnerCancelLesson();
					dialogLearnerCancel.dismiss();
				}
			});
		} else if (interval > 12) {
			// The notice is filled with the whole hours left and the literal "2".
			content = String.format(getString(R.string.appointment_cancel_by_learner_in24), interval + "", "2");
			dialogLearnerCancel.setMessage(content, getString(R.string.appointment_cancel));
			dialogLearnerCancel.setLeftButtonText(getString(R.string.back));
			dialogLearnerCancel.setRightButtonText(getString(R.string.appointment_cancel_confirm));
			dialogLearnerCancel.setRightButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					learnerCancelLesson();
					dialogLearnerCancel.dismiss();
				}
			});
		} else {
			content = String.format(getString(R.string.appointment_cancel_by_learner_in12), interval + "", "2");
			dialogLearnerCancel.setMessage(content, getString(R.string.appointment_cancel));
			dialogLearnerCancel.setLeftButtonText(getString(R.string.back));
			dialogLearnerCancel.setRightButtonText(getString(R.string.make_a_call));
			dialogLearnerCancel.setRightButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogLearnerCancel.dismiss();
					YeedrivingApplication.makeACall(LessonPreviewActivity.this);
				}
			});
		}
		dialogLearnerCancel.show();
	}

	private void learnerCancelLesson() {
		// On success the refreshed lesson is fetched by id and returned to the caller as the
		// activity result before this screen closes, so the list that opened it can update that
		// entry.
		YeedrivingApplication.lessonManager.unlockLesson(new ViewCallBack() {

			@Override
			public void onSuccess() {
				makeToast(getString(R.string.appointment_cancel) + getString(R.string.success));
				lesson = YeedrivingApplication.lessonManager.getLessonByLessonId(lesson.getLeid());
				Intent i = new Intent();
				i.putExtra("LessonModel", lesson);
				setResult(RESULT_OK, i);
				finish();
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		}, lesson);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed child activities are ignored, so a backed-out scan never starts a
		// location request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQEUST_CODE_SCAN_QRCODE:
				// Validation is deferred: the text is only stored here, and onReceiveLocation
				// parses it once a position is known.
				scanResult = data.getExtras().getString("result");
				locationHelper.startGetLocation();
				break;
			case REQEUST_CODE_COMMENT_OK:
				// A missing rating extra becomes 0. Setting it before initData makes the reload
				// take the comment-fetch branch.
				float rating = data.getFloatExtra("rating", 0);
				lesson.setRating(rating);
				initData();
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		try {
			// Any failure here, such as null or malformed text or a missing key, falls to the
			// catch block and shows the time error toast.
			JSONObject joResult = new JSONObject(scanResult);

			int scanTid = joResult.getInt("tid");
			long scanTime = joResult.getLong("time");
			double tLongtitude = joResult.getDouble("longitude");
			double tLatitude = joResult.getDouble("latitude");

			// Checks run in this order, and only the first failure is reported: code age, then
			// lesson start window, then trainer id together with distance.
			if (!checkTime(scanTime)) {
				makeToast(R.string.time_error);
			} else if (!checkLessonTime()) {
				makeToast(R.string.checkin_error);
			} else if (!lesson.getTid().equals(scanTid)
					|| !checkLocation(new LatLng(tLatitude, tLongtitude), new LatLng(location.getLatitude(), location.getLongitude()))) {
				makeToast(R.string.location_error);
			} else {
				if (!isScaned) {
					isScaned = true;
					makeToast(getString(R.string.doing) + getString(R.string.check_in));
					lessonPreviewManager.doCheckIn(lesson, new ViewCallBack() {

						@Override
						public void onSuccess() {
							makeToast(getString(R.string.check_in) + getString(R.string.success));
							// The lesson is marked checked in locally and painted once, then
							// replaced by the manager's lesson instance and painted again from
							// that state.
							lesson.setCheckIn(LessonModel.CHECKIN_OK);
							fillUI();
							lesson = lessonPreviewManager.getLessonInstance();
							fillUI();

						}

						@Override
						public void onFailure(String errorMsg) {
							// The guard is cleared so a later location fix or rescan can retry.
							isScaned = false;
							makeToast(errorMsg);
						}
					});
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			makeToast(R.string.time_error);
		}

	}

	// the scanned QR code must have been created within one minute of now
	private boolean checkTime(long trainerTime) {
		// Worked example: a code stamped 10:00:00 passes at 10:00:45 (45000 ms) and fails at
		// 10:01:30 (90000 ms). The absolute value means a stamp more than a minute ahead of this
		// clock also fails.
		long myTime = System.currentTimeMillis();
		if (Math.abs(myTime - trainerTime) > ONE_MINUTE) {
			return false;
		} else {
			return true;
		}
	}

	private boolean checkLocation(LatLng tLocation, LatLng myLocation) {
		// The distance comes from the Baidu map utility. A value above 1000 or the -1 result is
		// rejected; anything else, including exactly 1000, passes.
		double distance = DistanceUtil.getDistance(tLocation, myLocation);
		if (distance > 1000 || distance == -1) {
			return false;
		} else {
			return true;
		}
	}

	// check-in is allowed from one hour before the lesson starts
	private boolean checkLessonTime() {
		// Only an upper bound is tested: with a start at 14:00, 13:10 passes (50 minutes left),
		// 12:30 fails (90 minutes left), and 16:00 passes because the difference is negative.
		boolean result = false;
		if (lesson != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(lesson.getStartTime());
			long lessonTime = c.getTimeInMillis();
			long myTime = System.currentTimeMillis();
			if ((lessonTime - myTime) < 1000 * 60 * 60) {
				result = true;
			}
		}
		return result;
	}

}
