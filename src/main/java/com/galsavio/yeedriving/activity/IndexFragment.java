/*
 * Home tab that shows an ad carousel, a list of recommended trainers and either a guest row or a
 * logged-in user's info bar. On creation it first shows ads and trainers cached in
 * SimpleStorageUtil, then asks IndexPageManager for fresh data, which it keeps in static fields.
 * fillUI redraws the user rows from the application-wide user, trainer and learner models. It runs
 * when default data arrives, on every resume, when the tab becomes visible after a first load, and
 * when a data-ok broadcast arrives. The broadcast receiver is registered in onResume and
 * unregistered in onPause, so broadcasts are handled only while the fragment is resumed.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.TrainerListAdapter;
import com.galsavio.yeedriving.base.BaseFragment;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.manager.page.IndexPageManager;
import com.galsavio.yeedriving.model.ADInfo;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.receiver.DataOkReceiver;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.YCDisplayUtil;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.ListViewNoScroll;
import com.galsavio.yeedriving.widget.YCActionSheet;
import com.galsavio.yeedriving.widget.imagecycleview.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IndexFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
	YCActionSheet.YCActionSheetCallBack,DataOkReceiver.DataOkReceiverCallBack {
	LinearLayout llImTrainer;
	LinearLayout llImLearner;
	LinearLayout llTrainingFeilds;
	LinearLayout llInformationRow;
	LinearLayout llNewMsg;
	
	ImageCycleView imageCycleViewAD;
	ImageView ivAvatar;
	TextView tvName;
	TextView tvIsVerified;
	TextView tvStatus;
	TextView tvNewMsg;
	
	RelativeLayout rlRegisterRow;
	
	ListViewNoScroll lvTopTrainers;
	
	IndexPageManager pageManager;
	TrainerListAdapter trainerListAdapter;
	UserManager userManager;
	
	YCActionSheet asLoginOrRegister;
	
	/**
	 * Set by the first fillUI; until then, becoming visible does not redraw, because the views may
	 * not be ready.
	 */
	boolean didDataLoaded=false;
	/**
	 * Passed as "idType" to RegisterActivity when the guest picks register.
	 */
	int guestChooseType=0;  //0 学员   1 教练
	
	DataOkReceiver receiver;
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_index;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here but registered only in onResume.
		receiver=new DataOkReceiver(this);
		
		userManager=new UserManager();
		initUI();
		
		pageManager=new IndexPageManager();
		// If this request fails, the cached ads and trainers loaded by initUI stay on screen.
		pageManager.getDefaultData(new ViewCallBack() {
			@Override
			public void onSuccess() {
				initImageCycleView();
				trainerListAdapter.listData=IndexPageManager.bestTrainers;
				fillUI();
			}
            @Override
            public void onFailure(String errorMsg) {
            }
        });
	}
	
	private void initUI(){
		imageCycleViewAD=(ImageCycleView) layout.findViewById(R.id.ImageCycleView_IndexFragment_ad);
		lvTopTrainers=(ListViewNoScroll) layout.findViewById(R.id.ListView_IndexFragment_topTrainers);
		lvTopTrainers.setOnItemClickListener(this);
		trainerListAdapter=new TrainerListAdapter(getActivity());
		lvTopTrainers.setAdapter(trainerListAdapter);
		
		//masterGuestUi
		llImTrainer=(LinearLayout) layout.findViewById(R.id.LinearLayout_IndexFragment_imTrainer);
		llImTrainer.setOnClickListener(this);
		llImLearner=(LinearLayout) layout.findViewById(R.id.LinearLayout_IndexFragment_imLearner);
		llImLearner.setOnClickListener(this);
		llTrainingFeilds=(LinearLayout) layout.findViewById(R.id.LinearLayout_IndexFragment_trainingFeilds);
		llTrainingFeilds.setOnClickListener(this);
		
		//masterUserUI
		llInformationRow=(LinearLayout) layout.findViewById(R.id.LinearLayout_IndexFragment_llInfomationRow);
		llInformationRow.setOnClickListener(this);
		rlRegisterRow=(RelativeLayout) layout.findViewById(R.id.RelativeLayout_IndexFragment_registerRow);
		ivAvatar=(ImageView) layout.findViewById(R.id.ImageView_IndexFragment_avatar);
		tvName=(TextView) layout.findViewById(R.id.TextView_IndexFragemnt_name);
		tvIsVerified=(TextView) layout.findViewById(R.id.TextView_IndexFragment_isVerified);
		tvStatus=(TextView) layout.findViewById(R.id.TextView_IndexFragment_status);
		llNewMsg=(LinearLayout) layout.findViewById(R.id.LinearLayout_IndexFragment_newMsg);
		llNewMsg.setOnClickListener(this);
		tvNewMsg=(TextView) layout.findViewById(R.id.TextView_IndexFragemnt_msgNum);
		
		//set size
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(YCDisplayUtil.screenWidthPixel,YCDisplayUtil.screenWidthPixel/2);
		imageCycleViewAD.setLayoutParams(params);
		// Training-field row is a third of the width tall, for example 1080 x 360.
		LinearLayout.LayoutParams trainingFeildsParams=new LinearLayout.LayoutParams(YCDisplayUtil.screenWidthPixel,YCDisplayUtil.screenWidthPixel/3);
		llTrainingFeilds.setLayoutParams(trainingFeildsParams);
		
		//初始化广告
		IndexPageManager.adInfos=(ArrayList<ADInfo>) new SimpleStorageUtil().load("adinfos");
		if(IndexPageManager.adInfos!=null && IndexPageManager.adInfos.size()>0){
			initImageCycleView();
		}
		
		//初始化本地推荐教练
		IndexPageManager.bestTrainers=(ArrayList<TrainerModel>) new SimpleStorageUtil().load("besttrainers");
		if(IndexPageManager.bestTrainers!=null && IndexPageManager.bestTrainers.size()>0){
			trainerListAdapter.listData=IndexPageManager.bestTrainers;
			trainerListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Redraws with the last known unread count first. The count request below then updates
		// only the message row.
		fillUI();
		//Get New Message count
		if(userManager.isLogin()){	
			pageManager.getNewMessageCount(new ViewCallBack() {
				@Override
				public void onSuccess() {
					uiSetMessage();
				}
				@Override
				public void onFailure(String errorMsg) {
					llNewMsg.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void fillUI(){
		trainerListAdapter.notifyDataSetChanged();
		uiSetInfoBar();
		uiSetMessage();
		uiSetAvatar();
		uiSetName();
		uiSetIsVerified();
		uiSetUserStatus();
		didDataLoaded=true;
	}
	private void initImageCycleView(){
		imageCycleViewAD.setImageResources(IndexPageManager.adInfos,mAdCycleViewListener);
	}
	
	// 广告图片点击监听
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// An ad with empty content ignores the tap. Otherwise its content is passed to
			// WebViewActivity as "action".
			YCDebug.Print("点击广告跳转");
			String content=info.getContent();
			if(!YCTool.isStringNull(content)){
				Intent intent=new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("action", content);
				startActivity(intent);
			}
		}
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Image loading is handed to the carousel through this listener, using Universal Image
			// Loader.
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && didDataLoaded){
			fillUI();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//注册广播接收装置
		getActivity().registerReceiver(receiver, new IntentFilter(YCConstant.BROADCAST_DATA_OK));
		initData();
		//Ad
		if(imageCycleViewAD!=null){
			imageCycleViewAD.startImageCycle();
		}
		imageCycleViewAD.requestFocus();
	}
    
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
		if(imageCycleViewAD!=null){
			imageCycleViewAD.pushImageCycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==llImTrainer){
			guestChooseType=1;
			showChooseLoginOrRegister();
		}else if(v==llImLearner){
			guestChooseType=0;
			showChooseLoginOrRegister();
		}else if(v==llTrainingFeilds){
			Intent intent=new Intent(getActivity(),TrainingFeildListActivity.class);
			startActivity(intent);
		}else if(v==llInformationRow){
			Integer usertype=YeedrivingApplication.userModel.getUserType();
			// Type 0 opens learner progress and type 1 opens trainer tools. Any other value does
			// nothing.
			if(usertype==0){
				//Learner 
				Intent intent=new Intent(getActivity(),LearnerProgressNewActivity.class);
				startActivity(intent);
			}else if(usertype==1){
				//Trainer
				Intent intent=new Intent(getActivity(),TrainersUtilitiesActivity.class);
				startActivity(intent);
			}
		}else if(v==llNewMsg){
			Intent intent=new Intent(getActivity(),MessageListActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView==lvTopTrainers){
			// The row is read straight from the adapter's list, so position must map one-to-one
			// onto listData.
			TrainerModel data=trainerListAdapter.listData.get(position);
			Intent intent=new Intent(getActivity(),TrainerHomePageActivity.class);
			intent.putExtra("TrainerModel", data);
			intent.putExtra("from", TrainerHomePageActivity.FROM_INDEX);
			// The training field is attached only when TrainingFeildManager can resolve the
			// trainer's tfid.
			TrainingFeildModel tfm=TrainingFeildManager.getTrainingField(data.getTfid());
			if(tfm!=null){
				intent.putExtra("TrainingFeildModel", tfm);
			}
			startActivity(intent);
		}
	}
	
	private void showChooseLoginOrRegister() {
		// The sheet is built once and reused. guestChooseType is read only when an item is
		// clicked, so it holds the latest choice.
		if(asLoginOrRegister==null){
			asLoginOrRegister = new YCActionSheet(getActivity());
			ArrayList<String> text=new ArrayList<String>();
			text.add(getString(R.string.go)+getString(R.string.login));
			text.add(getString(R.string.go)+getString(R.string.register));
			asLoginOrRegister.addItems(text);
			asLoginOrRegister.setYCActionSheetCallBack(this);
		}
		asLoginOrRegister.show();
	}

	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
		if(actionSheet==asLoginOrRegister){
			// Item 0 is login. Any other index goes to register with the chosen identity type.
			if(index==0){
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),RegisterActivity.class);
				intent.putExtra("idType",guestChooseType);
				startActivity(intent);
			}
		}
	}
	
	
	private void uiSetInfoBar(){
		boolean isLogin=userManager.isLogin();
		// Exactly one of the two rows is visible: the info bar for logged-in users, the register
		// row for guests.
		llInformationRow.setVisibility(isLogin?View.VISIBLE:View.GONE);
		rlRegisterRow.setVisibility(!isLogin?View.VISIBLE:View.GONE);
	}
	private void uiSetMessage(){
		if(!userManager.isLogin()){
			llNewMsg.setVisibility(View.GONE);
		}else{
			int newMsgCount=pageManager.newMsgNum;
			// A count of 0 hides the row. A count of 3 shows it with 3 in the text.
			llNewMsg.setVisibility(newMsgCount==0?View.GONE:View.VISIBLE);
			tvNewMsg.setText("您有"+newMsgCount+"条未读的重要消息");
		}
	}
	
	private void uiSetAvatar(){
		String avatarUrl=YeedrivingApplication.userModel.getAvatarUrl();
		if(YCTool.isStringNull(avatarUrl)){
			avatarUrl="drawable://" + R.drawable.default_avatar_jpg;
		}else{
			avatarUrl=YCTool.getImageThumbUrl(avatarUrl);
		}
		ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar);
	}
	
	private void uiSetName(){
		String name=YeedrivingApplication.userModel.getRealname();
		if(YCTool.isStringNull(name)){
			name=getString(R.string.no_name);
		}
		tvName.setText(name);
	}
	
	private void uiSetIsVerified(){
		// INVISIBLE keeps the badge's space. It is shown only for user type 0 or 1.
		tvIsVerified.setVisibility(View.INVISIBLE);
		Integer usertype=YeedrivingApplication.userModel.getUserType();
		String strIsverified=getString(R.string.is_verified_no);
		String strUsertype="";
		// A trainer's badge always ends with the trainer label, whether or not the trainer is
		// verified.
		if(usertype!=null && usertype==1){
			tvIsVerified.setVisibility(View.VISIBLE);
			strUsertype=getString(R.string.trainer);
			Integer isverified=YeedrivingApplication.trainerModel.getIsVerified();
			if(isverified!=null && isverified==1){
				strIsverified=getString(R.string.is_verified_yes);
				tvIsVerified.setBackgroundResource(R.drawable.bg_isverified_yes);
			}else{
				strIsverified=getString(R.string.is_verified_no);
				tvIsVerified.setBackgroundResource(R.drawable.bg_isverified_no);
			}
		}else if(usertype!=null && usertype==0){
			tvIsVerified.setVisibility(View.VISIBLE);
			
			strUsertype=getString(R.string.learner);
			Integer isverified=YeedrivingApplication.learnerModel.getIsVerified();
			if(isverified!=null && isverified==1){
				strIsverified=getString(R.string.is_verified_yes);
				tvIsVerified.setBackgroundResource(R.drawable.bg_isverified_yes);
			}else{
				strIsverified=getString(R.string.is_verified_no);
				// An unverified learner drops the learner suffix, so the badge shows only the
				// not-verified text.
				strUsertype="";
				tvIsVerified.setBackgroundResource(R.drawable.bg_isverified_no);
			}
		}
		tvIsVerified.setText(strIsverified+strUsertype);
	}
	private void uiSetUserStatus(){
		Integer usertype=YeedrivingApplication.userModel.getUserType();
		// For a user type other than 0 or 1, tvStatus keeps whatever text it had.
		if(usertype!=null && usertype==1){
			String selfIntro=YeedrivingApplication.trainerModel.getSelfIntro();
			
			if(!YCTool.isStringNull(selfIntro)){
				tvStatus.setText(selfIntro);
			}else{
				tvStatus.setText("");
			}
		}else if(usertype!=null && usertype==0){
			String learnerStatus="";
			LearnerModel learnerModel=YeedrivingApplication.learnerModel;
			Integer isApplied=learnerModel.getIsApplied();
			// The checks run in order and each passed level overwrites the text before it. For
			// example, applied=1, level1=1, level2=0, level3=1, level4=0 ends at
			// doing_level4_study, because the level-3 check overrides what came before.
			if(isApplied==null || isApplied==0){
				learnerStatus=getString(R.string.doing_apply);
			}else{
				learnerStatus=getString(R.string.doing_level1_study);
			}
			Integer isLevel1Pass=learnerModel.getIsLevel1Pass();
			if(isLevel1Pass!=null && isLevel1Pass==1){
				learnerStatus=getString(R.string.doing_level2_study);
			}
			Integer isLevel2Pass=learnerModel.getIsLevel2Pass();
			if(isLevel2Pass!=null && isLevel2Pass==1){
				learnerStatus=getString(R.string.doing_level3_study);
			}
			Integer isLevel3Pass=learnerModel.getIsLevel3Pass();
			if(isLevel3Pass!=null && isLevel3Pass==1){
				learnerStatus=getString(R.string.doing_level4_study);
			}
			Integer isLevel4Pass=learnerModel.getIsLevel4Pass();
			if(isLevel4Pass!=null && isLevel4Pass==1){
				learnerStatus=getString(R.string.level4_passed);
			}
			tvStatus.setText(learnerStatus);
		}
	}

	@Override
	public void onDataReady() {
		YCDebug.Print("IndexFragment 接收到广播");
		fillUI();
	}

}
