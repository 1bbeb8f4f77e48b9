/*
 * Builds a lesson booking. The user settles on a training field and a trainer, picks lessons in
 * LessonSelectActivity, then submits them through the shared lessonManager. The "from" extra picks
 * the path. From a trainer's page or a trial lesson, the trainer (and maybe the field) come in the
 * intent and can't be changed. From the lesson log, the last saved field and trainer are restored
 * and both can be picked again. Each picker result arrives in onActivityResult, updates the models
 * or the adapter's list, then calls fillUI to redraw.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.LessonListAdapter;
import com.galsavio.yeedriving.adapter.TrainerListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.ListViewNoScroll;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewLessonActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Values of the "from" extra; onCreate falls back to FROM_TRAINER_HOMEPAGE when it is missing.
	 */
	public static final int FROM_TRAINER_HOMEPAGE	= 0;
	public static final int FROM_LEARNER_LESSON_LOG	= 1;
	public static final int FROM_EXPERIENCE			= 2;
	UserManager userManager;
	
	/**
	 * Request codes that onActivityResult dispatches on; the field and trainer pickers also get
	 * theirs as the "requestCode" extra.
	 */
	public static final int REQUEST_CODE_CHOOSE_TRAINING_FEILD	= 109;
	public static final int REQUEST_CODE_CHOOSE_TRAINER			= 159;
	public static final int REQUEST_CODE_FROM_NEWLESSONACTIVITY	= 100;
	int from;
	/**
	 * Taken from the "level" extra (default 2) and only passed on to the field picker.
	 */
	int level;
	ListViewNoScroll lvLesson;
	LessonListAdapter lessonListAdapter;
	Button btnChooseTF,btnChooseTrainer,btnAddLesson;
	TrainingFeildModel trainingFeildModel;
	TrainerModel trainerModel;
	View vTF,vTrainer;
	
	ImageView ivTFAvatar,ivTrainerAvatar;
	TextView tvTFName,tvTrainerName;
	TextView tvTFAddress,tvTrainerIntro;
	RatingBar rbTrainerScore;
	TextView tvTrainerLicenceType;
	TextView tvTrainerOpenedLessons;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_lesson);
		userManager = new UserManager();
		from = getIntent().getIntExtra("from", FROM_TRAINER_HOMEPAGE);
		level = getIntent().getIntExtra("level", 2);
		initTitlebar(getString(R.string.new_lesson), true);
		initUI();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the app-wide selection with an empty list, so a later visit doesn't start with
		// these lessons in lessonSelected.
		YeedrivingApplication.lessonManager.lessonSelected = new ArrayList<>();
	}
	
	private void initUI(){
		lvLesson		= (ListViewNoScroll) findViewById(R.id.ListViewNoScroll_NewLessonActivity_lessonList);
		lessonListAdapter = new LessonListAdapter(this);
		lvLesson.setAdapter(lessonListAdapter);
		
		btnChooseTF 		= (Button)	findViewById(R.id.Button_NewLessonActivity_chooseTrainingfeild);
		btnChooseTF.setOnClickListener(this);
		btnChooseTrainer	= (Button)	findViewById(R.id.Button_NewLessonActivity_chooseTrainer);
		btnChooseTrainer.setOnClickListener(this);
		
		tvTFName			= (TextView)	findViewById(R.id.TextView_TrainingFeildItem_name);
		tvTrainerName		= (TextView)	findViewById(R.id.TextView_TrainerItem_trainerName);
		tvTFAddress			= (TextView)	findViewById(R.id.TextView_TrainingFeildItem_address);
		tvTrainerIntro		= (TextView)	findViewById(R.id.TextView_TrainerItem_description);
		ivTFAvatar			= (ImageView)	findViewById(R.id.ImageView_TrainingFeildItem_avatar);
		ivTrainerAvatar		= (ImageView)	findViewById(R.id.ImageView_TrainerItem_avatar);
		rbTrainerScore		= (RatingBar)	findViewById(R.id.RatingBar_TrainerItem_score);
		tvTrainerLicenceType= (TextView)	findViewById(R.id.TextView_TrainerItem_trainerType);
		
		btnAddLesson		= (Button)	findViewById(R.id.Button_NewLessonActivity_addLesson);
		btnAddLesson.setOnClickListener(this);
		
		vTF = findViewById(R.id.View_NewLessonActivity_trainingfeildItem);
		vTF.setOnClickListener(this);
		vTrainer = findViewById(R.id.View_NewLessonActivity_trainerItem);
		vTrainer.setOnClickListener(this);
		
		tvTrainerOpenedLessons = (TextView) findViewById(R.id.TextView_TrainerItem_openedLessons);
	}

 
	private void initData(){
		// The field extra may be absent here; fillUI then looks it up from the trainer's tfid.
		if(from==FROM_TRAINER_HOMEPAGE){ // 从教练详情页面来
			trainerModel 		= (TrainerModel)getIntent().getSerializableExtra("TrainerModel");
			trainingFeildModel	= (TrainingFeildModel)getIntent().getSerializableExtra("TrainingFeildModel");
		}else if(from==NewLessonActivity.FROM_LEARNER_LESSON_LOG){ // 从约课页面来
			// The nulls are overwritten at once by the field and trainer saved at the last submit;
			// fillUI handles either one still being null.
			trainerModel 		= null;
			trainingFeildModel	= null;
			trainingFeildModel	= SpTool.getLastTF();
			trainerModel 		= SpTool.getLastTrainer();
		}else if(from==FROM_EXPERIENCE){ //体验课
			// Only the trainer is passed for a trial lesson; fillUI derives the field from it.
			trainerModel 		= (TrainerModel)getIntent().getSerializableExtra("TrainerModel");
		}
		fillUI();
	}
	
	private void fillUI(){
		// These paths take the trainer as given. A missing field is fetched through
		// TrainingFeildManager by trainer tfid, and both choose buttons are hidden since nothing
		// can be changed.
		if(from==FROM_TRAINER_HOMEPAGE || from==FROM_EXPERIENCE){ 
			if(trainingFeildModel==null){
				int tfid = trainerModel.getTfid();
				trainingFeildModel = TrainingFeildManager.getTrainingField(tfid);
			}
			btnChooseTF.setVisibility(View.GONE);
			vTF.setVisibility(View.VISIBLE);
			
			btnChooseTrainer.setVisibility(View.GONE);
			vTrainer.setVisibility(View.VISIBLE);
		}else if(from==NewLessonActivity.FROM_LEARNER_LESSON_LOG){
			if(trainingFeildModel==null){
				btnChooseTF.setVisibility(View.VISIBLE);
				vTF.setVisibility(View.GONE);
			}else{
				btnChooseTF.setVisibility(View.GONE);
				vTF.setVisibility(View.VISIBLE);
			}
			
			if(trainerModel==null){
				btnChooseTrainer.setVisibility(View.VISIBLE);
				vTrainer.setVisibility(View.GONE);
			}else{
				btnChooseTrainer.setVisibility(View.GONE);
				vTrainer.setVisibility(View.VISIBLE);
			}
		}
		lessonListAdapter.notifyDataSetChanged();
		
		// Each block fills only when its model is set, so a null trainer or field leaves its
		// hidden item view untouched.
		if(trainerModel!=null){
			uiFillTrainerAvatar();
			uiFillTrainerName();
			uiFillTrainerIntro();
			uiFillTrainerLicenceType();
			uiFillTrainerOpenedLessons();
		}
		
		if(trainingFeildModel!=null){
			uiFillTFAvatar();
			uiFillTFName();
			uiFillTFAddress();
		}
		
		// 更新按钮样式
		if(lessonListAdapter.listData.size()>0){ // 已经有选择好教练了的情况
			btnAddLesson.setText(getString(R.string.submit));
			btnAddLesson.setTextColor(res.getColor(R.color.theme_orange));
		}else{ // 不能提交只能添加
			btnAddLesson.setText(getString(R.string.add_lesson));
			btnAddLesson.setTextColor(res.getColor(R.color.text_black));
		}
	}
	
	private void uiFillTFAvatar(){
		String avatarurl = trainingFeildModel.getTfimage();
		if(YCTool.isStringNull(avatarurl)){
			avatarurl = "drawable://" + R.drawable.default_image;
		}else{
			avatarurl = YCTool.getImageThumbUrl(avatarurl);
		}
		ImageLoader.getInstance().displayImage(avatarurl, ivTFAvatar);
	}
	
	private void uiFillTFName(){
		String tfname = trainingFeildModel.getTfname();
		if(YCTool.isStringNull(tfname))
			tfname = "";
		tvTFName.setText(tfname);
	}
	
	private void uiFillTFAddress(){
		String tfaddress = trainingFeildModel.getTfaddress();
		if (YCTool.isStringNull(tfaddress))
			tfaddress = "";
		tvTFAddress.setText(tfaddress);
	}
	
	
	private void uiFillTrainerAvatar(){
		String avatarurl = trainerModel.getAvatarurl();
		if(YCTool.isStringNull(avatarurl)){
			avatarurl = "drawable://" + R.drawable.default_avatar_jpg;
		}else{
			avatarurl = YCTool.getImageThumbUrl(avatarurl);
		}
		ImageLoader.getInstance().displayImage(avatarurl, ivTrainerAvatar);
	}
	
	private void uiFillTrainerName(){
		String trainername = trainerModel.getRealname();
		if(YCTool.isStringNull(trainername))
			trainername = "";
		tvTrainerName.setText(trainername);
	}
	
	private void uiFillTrainerIntro(){
		String trainerintro = trainerModel.getSelfIntro();
		if(YCTool.isStringNull(trainerintro))
			trainerintro = "";
		tvTrainerIntro.setText(trainerintro);
	}
	
	private void uiFillTrainerLicenceType(){
		tvTrainerLicenceType.setText(trainerModel.getTrainingLicenceTypeText());
	}
	
	private void uiFillTrainerOpenedLessons(){
		// Uses the trainer list's own formatter, so opened lessons read the same here as in that
		// list.
		TrainerListAdapter.fillOpenedLessons(this, tvTrainerOpenedLessons, trainerModel.getOpenedLessons());
	}
	

	@Override
	public void onClick(View v) {
		if(v==btnAddLesson){
			// Login, payment, identity check and enrolment are checked first; a failure shows its
			// toast and nothing else happens.
			if(canMakeAppointment()==false){ return; }
			if(lessonListAdapter.listData.size()>0){ // 已经有选择好教练了的情况
				// Saved before the request so the lesson-log path can restore them next time; they
				// stay saved even if locking fails.
				SpTool.setLastTF(trainingFeildModel);
				SpTool.setLastTrainer(trainerModel);
				makeToast("正在提交");
				// lockLessons works on the shared lessonManager state; the screen closes only on
				// success, and a failure just toasts so the user can retry.
				YeedrivingApplication.lessonManager.lockLessons(new ViewCallBack(){
					@Override
					public void onSuccess() {
						makeToast(getString(R.string.submit)+getString(R.string.success));
						NewLessonActivity.this.finish();
					}
					@Override
					public void onFailure(String errorMsg) {
						makeToast(errorMsg);
					}});
			}else{ // 不能提交只能添加
				// With no lessons yet, a trainer is needed to pick them; LessonSelectActivity
				// reports back under REQUEST_CODE_FROM_NEWLESSONACTIVITY.
				if(trainerModel==null){
					makeToast(R.string.please_choose_trainer);
				}else{
					Intent intent = new Intent(NewLessonActivity.this, LessonSelectActivity.class);
					intent.putExtra("TrainerModel", trainerModel);
					startActivityForResult(intent, REQUEST_CODE_FROM_NEWLESSONACTIVITY);
				}
			}
		}else if(v==vTF || v==btnChooseTF){ // 选择训练场
			// On the fixed paths a tap on the field does nothing.
			if(from==FROM_TRAINER_HOMEPAGE || from==FROM_EXPERIENCE){
			}else{
				Intent intent = new Intent(NewLessonActivity.this, ChooseTrainingFeildActivity.class);
				intent.putExtra("requestCode", REQUEST_CODE_CHOOSE_TRAINING_FEILD);
				intent.putExtra("level", level);
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_TRAINING_FEILD);
			}
		}else if(v==vTrainer || v==btnChooseTrainer){ // 选择教练
			if(from==FROM_TRAINER_HOMEPAGE || from==FROM_EXPERIENCE){
			}else{
				// The trainer picker needs a field first, whose tfid goes along as the "tfid"
				// extra.
				if(trainingFeildModel==null){
					makeToast(R.string.please_choose_training_feild);
				}else{
					Intent intent = new Intent(NewLessonActivity.this, ChooseTrainerActivity.class);
					intent.putExtra("requestCode", REQUEST_CODE_CHOOSE_TRAINER);
					intent.putExtra("tfid", trainingFeildModel.getTfid());
					startActivityForResult(intent, REQUEST_CODE_CHOOSE_TRAINER);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns before data is read, leaving the current choices as they
		// were.
		if (resultCode == RESULT_CANCELED)
			return;
		if(requestCode==REQUEST_CODE_FROM_NEWLESSONACTIVITY){
			// 已经选择好的课程们
			lessonListAdapter.listData = YeedrivingApplication.lessonManager.lessonSelected;
			// The adapter now holds the manager's list object itself, so it shows whatever
			// lessonSelected holds at each refresh.
			lessonListAdapter.notifyDataSetChanged();
			fillUI();
		}else if(requestCode == REQUEST_CODE_CHOOSE_TRAINING_FEILD){
			TrainingFeildModel tfm = (TrainingFeildModel) data.getSerializableExtra("TrainingFeildModel");
			if(tfm!=null){ // 选择了场地
				// A new field drops the trainer and the lessons, as both were chosen under the
				// previous field.
				trainingFeildModel 			= tfm;
				trainerModel		 		= null;
				lessonListAdapter.listData 	= new ArrayList<>();
			}
			fillUI();
		}else if(requestCode == REQUEST_CODE_CHOOSE_TRAINER){
			TrainerModel tm = (TrainerModel) data.getSerializableExtra("TrainerModel");
			if(tm!=null){ // 选择了教练
				trainerModel 			= tm;
			}
			
			// Lessons are emptied even when no trainer came back, so any earlier selection is
			// dropped.
			lessonListAdapter.listData 	= new ArrayList<>(); // 空的课程
			
			fillUI();
		}
	}
	
	/**
	 * Returns true only when the user is logged in and learnerModel has isPaid, isVerified and
	 * isApplied all equal to 1, with null counting as unmet. The checks run in that order, and
	 * only the first one that fails is toasted.
	 */
	private boolean canMakeAppointment() {
		boolean re = false;
		if (userManager.isLogin() == false) {
			makeToast(R.string.un_login);
		} else {
			Integer isPaid = YeedrivingApplication.learnerModel.getIsPaid();
			if (isPaid != null && isPaid.intValue() == 1) {
				Integer isVerified = YeedrivingApplication.learnerModel.getIsVerified();
				if (isVerified != null && isVerified.intValue() == 1) {
					// 是否已经报名了
					Integer isApply = YeedrivingApplication.learnerModel.getIsApplied();
					if(isApply != null && isApply.intValue() == 1 ){
						re = true;
					}else{
						makeToast("我们正在为您报名，还请稍安勿躁。报名后才可以约课哦");
					}
				} else {
					makeToast("同学，还没通过实名认证吧？");
				}
			} else {
				makeToast("同学，还没有交学费哦！");
			}
		}
		return re;
	}
}
