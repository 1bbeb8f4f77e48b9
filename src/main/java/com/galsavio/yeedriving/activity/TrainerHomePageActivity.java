/*
 * Shows one trainer's profile page (avatar, name, self-introduction, rating, tags, the training
 * field the trainer belongs to and the first few comments) and lets a learner book a lesson.
 * onCreate reads the trainer, an optional training field and the from flag from the intent, and
 * initUI binds the views. initData then sends the trainer-info and comment requests and draws what
 * the intent already holds. The trainer callback replaces trainerModel with the fetched one and
 * redraws through fillUI, whose uiFill helpers all read trainerModel. The appointment button runs
 * makeAppintment, a chain of learner-status checks that ends in checkLevel and checkLincenceType
 * before NewLessonActivity opens.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.CommentListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.CommentManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.TagModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.CircleImageView;
import com.galsavio.yeedriving.widget.ListViewNoScroll;
import com.galsavio.yeedriving.widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainerHomePageActivity extends BaseActivity implements View.OnClickListener, TagCloudLinkView.OnTagSelectListener, AdapterView.OnItemClickListener {

	/**
	 * Values for the "from" extra. FROM_INDEX is the default and is the only case in which fillUI
	 * fills the training-field block. The two values equal View.VISIBLE and View.GONE.
	 */
	public static final int FROM_INDEX = 0;
	public static final int FROM_TRAINING_FEILD = 8;

	TrainerModel trainerModel;
	TrainingFeildModel trainingFeildModel;
	
	CircleImageView ivAvatar;
	TextView tvName;
	TextView tvDescription;
	RatingBar rbScore;
	Button btnAppointment;
	TagCloudLinkView tcTags;
	Button btnAllComments;
	ListViewNoScroll lvComments;
	LinearLayout llBelongLayout;
	LinearLayout llBelong;
	TextView tvTrainingFeildName;
	TextView tvTrainingFeildAddress;
	TextView tvTrainingFeildDistance;
	ImageView ivTrainingFieldAvatar;
	
	/**
	 * Comment paging: only the first page of pageSize (3) comments is requested here. The full
	 * list is left to CommentListActivity.
	 */
	int curPage = 1;
	final int pageSize = 3;
	
	//service
	TrainerManager trainerManager;
	UserManager userManager;
	CommentManager commentManager;
	CommentListAdapter adapter;
	
	LinearLayout llTagsLayout;
	
	int from;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_homepage);
        
        this.userManager = new UserManager();
        this.trainerManager = new TrainerManager();
        
        // The TrainerModel extra must be present, since initData reads its tid and tfid directly.
        // The training-field extra may be absent; it is then looked up from the trainer's tfid.
        this.trainerModel = (TrainerModel) this.getIntent().getSerializableExtra("TrainerModel");
        this.trainingFeildModel = (TrainingFeildModel) this.getIntent().getSerializableExtra("TrainingFeildModel");
        this.from = this.getIntent().getIntExtra("from", TrainerHomePageActivity.FROM_INDEX);

        // service
        this.commentManager = new CommentManager();
        
        // ui
        this.initTitlebar("", true);
        
        this.initUI();
        
        // data
        this.initData();
    }
    
    private void initUI(){
	
    	this.ivAvatar = (CircleImageView)this.findViewById(R.id.ImageView_TrainerHomePageActivity_avatar);
    	this.ivAvatar.requestFocus();
    	this.tvName = (TextView)this.findViewById(R.id.TextView_TrainerHomePageActivity_name);
    	this.tvDescription = (TextView)this.findViewById(R.id.TextView_TrainerHomePageActivity_description);
    	
    	this.rbScore = (RatingBar)this.findViewById(R.id.RatingBar_TrainerHomePageActivity_score);
    	
    	this.btnAppointment = (Button)this.findViewById(R.id.Button_TrainerHomePageActivity_appointment);
    	this.btnAppointment.setOnClickListener(this);
    	// The button is hidden for trainer accounts. makeAppintment also rejects them by user
    	// type.
    	this.btnAppointment.setVisibility(YeedrivingApplication.isTrainer()?View.GONE:View.VISIBLE);
    	
    	this.btnAllComments = (Button)this.findViewById(R.id.Button_TrainerHomePageActivity_allComments);
    	this.btnAllComments.setOnClickListener(this);
    	
    	// "from" doubles as the visibility value (FROM_INDEX = VISIBLE, FROM_TRAINING_FEILD = GONE)
    	this.llBelongLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_TrainerHomePageActivity_belongLayout);
    	this.llBelongLayout.setVisibility(this.from);
    	this.llBelong = (LinearLayout)this.findViewById(R.id.LinearLayout_TrainerHomePageActivity_belong);
    	this.llBelong.setOnClickListener(this);
    	this.tvTrainingFeildName = (TextView)this.findViewById(R.id.TextView_TrainingFeildItem_name);
    	this.tvTrainingFeildAddress = (TextView)this.findViewById(R.id.TextView_TrainingFeildItem_address);
    	this.tvTrainingFeildDistance = (TextView)this.findViewById(R.id.TextView_TrainingFeildItem_distance);
    	
    	this.adapter = new CommentListAdapter(this);
    	this.lvComments = (ListViewNoScroll)this.findViewById(R.id.ListView_TrainerHomePageActivity_commentList);
    	this.lvComments.setAdapter(this.adapter);
    	this.lvComments.setOnItemClickListener(this);
    	
    	this.tcTags = (TagCloudLinkView)this.findViewById(R.id.TagCloudLinkView_TrainerHomePageActivity_tags);
    	this.tcTags.setOnTagSelectListener(this);
    	
    	this.llTagsLayout = (LinearLayout)this.findViewById(R.id.LinearLayout_TrainerHomePageActivity_tagsLayout);
    	
    	this.ivTrainingFieldAvatar = (ImageView)this.findViewById(R.id.ImageView_TrainingFeildItem_avatar);
    	
    }
    
    private void initData(){
    	
    	// The field is resolved only when the intent gave none. A trainer with no tfid has no
    	// field, so the belong block is hidden at once.
    	if(this.trainingFeildModel == null){
    		Integer tfid = this.trainerModel.getTfid();
    		if(tfid != null){
    			// The field comes from the loaded list; if it isn't there, the belong block in
    			// fillUI and the booking path both skip the null field.
    			this.trainingFeildModel = TrainingFeildManager.getTrainingField(tfid);
    		}else{
    			this.llBelongLayout.setVisibility(View.GONE);
    		}
    	}
    	
    	// send request to get trainer info
    	this.trainerManager.requestOneTrainerInfo(this.trainerModel.getTid(), new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				TrainerHomePageActivity.this.trainerModel = TrainerManager.trainerModelForQuery;
				// fillUI runs a second time here; uiFillTags replaces the tags drawn from the
				// intent data.
				TrainerHomePageActivity.this.fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				TrainerHomePageActivity.this.makeToast(errorMsg);
			}
		});
    	
    	// get comment list
    	this.commentManager.getCommentListByTrainer(this.trainerModel.getTid(), this.curPage, this.pageSize, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// The adapter takes the manager's list reference; no copy is made here. With
				// pageSize 3, a full page of 3 comments means more may exist, so the all-comments
				// button is shown. Two or fewer comments leave its visibility as the layout set
				// it.
				TrainerHomePageActivity.this.adapter.listData = CommentManager.commentList;
				if(TrainerHomePageActivity.this.adapter.listData.size()>=pageSize){
					TrainerHomePageActivity.this.btnAllComments.setVisibility(View.VISIBLE);
				}
				TrainerHomePageActivity.this.adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				// Any failure, whatever its message, is reported as having no comments.
				TrainerHomePageActivity.this.makeToast(TrainerHomePageActivity.this.getString( R.string.no_comments));
			}
		});
    	
		// Draws the intent's data here. The trainer callback draws again with the fetched model.
		this.fillUI();
    }
    
    /**
     * Safe to call more than once: text fields, rating and tags are replaced.
     */
    private void fillUI(){
    	
    	this.uiFillAvatar();
    	this.uiFillName();
    	this.uiFillDescription();
    	this.uiFillTags();
    	
    	// score
    	this.rbScore.setRating(this.trainerModel.getRating());
    	
    	// belong
    	if(this.from == TrainerHomePageActivity.FROM_INDEX && this.trainingFeildModel != null ){
    		String tfname = this.trainingFeildModel.getTfname();
    		if(YCTool.isStringNull(tfname)){
    			tfname = "";
    		}
    		this.tvTrainingFeildName.setText(tfname);
    		
    		String tfaddress = this.trainingFeildModel.getTfaddress();
    		if(YCTool.isStringNull(tfaddress)){
    			tfaddress = "";
    		}
    		this.tvTrainingFeildAddress.setText(tfaddress);
    		
    		// The raw distance value is shown with a metre suffix, e.g. 350 becomes "350m".
    		this.tvTrainingFeildDistance.setText(this.trainingFeildModel.getDistance() + "m");
        	
    		String avatarUrl = this.trainingFeildModel.getTfimage();
            if(YCTool.isStringNull(avatarUrl)){
            	avatarUrl = "drawable://" + R.drawable.default_image;
            }else{
            	avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
            }
            ImageLoader.getInstance().displayImage(avatarUrl, this.ivTrainingFieldAvatar);
    	}
    }
    
    private void uiFillAvatar(){
    	// avatar
        String avatarurl = this.trainerModel.getAvatarurl();
        // Same fallback as the field image, using the default avatar drawable.
        if(YCTool.isStringNull(avatarurl)){
        	avatarurl = "drawable://" + R.drawable.default_avatar_jpg;
        }else{
        	avatarurl = YCTool.getImageThumbUrl(avatarurl);
        }
        ImageLoader.getInstance().displayImage(avatarurl, this.ivAvatar);
    }
    
    private void uiFillName(){
    	String name = this.trainerModel.getRealname();
		if(YCTool.isStringNull(name)){
			// A missing real name shows the no-name string instead of a blank.
			name = getString(R.string.no_name);
		}
		this.tvName.setText(name);
    }
    
    private void uiFillDescription(){
    	String description = this.trainerModel.getSelfIntro();
		if(YCTool.isStringNull(description)){
			description = "";
		}
		this.tvDescription.setText(description);
    }
    
    private void uiFillTags(){
    	ArrayList<TagModel> tags = this.trainerModel.getTags();
    	// Tags are replaced only when the model has some. A null or empty list keeps the tags
    	// drawn before, so a fetched model without tags does not blank out the intent model's
    	// tags.
    	if(tags != null && tags.size() > 0){
    		this.tcTags.getTags().clear();
    		for (TagModel element : tags) {
    			this.tcTags.add(element);
			}
    		this.tcTags.drawTags();
    	}
    }

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the view with the stored view references.
		if(v == this.btnAppointment){
			this.makeAppintment();
		}else if(v == this.btnAllComments){
			// go to all comment list
			Intent intent = new Intent(TrainerHomePageActivity.this,
					CommentListActivity.class);
            // Only the trainer id is passed to the comment list page.
            intent.putExtra("tid", this.trainerModel.getTid());
			TrainerHomePageActivity.this.startActivity(intent);
		}else if(v == this.llBelong){
			// open training feild
			if(this.trainingFeildModel != null){
				Intent intent = new Intent(TrainerHomePageActivity.this,
						TrainingFeildActivity.class);
	            intent.putExtra("TrainingFeildModel", this.trainingFeildModel);
				TrainerHomePageActivity.this.startActivity(intent);
			}
		}
	}
	
	/**
	 * Selecting a tag has no effect on this page.
	 */
	@Override
	public void onTagSelected(TagModel tagModel, int position) {
		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: login, user type
	 * (null or 1 is rejected), paid, verified, applied, then that both trainer and field are
	 * loaded. A null status flag counts as not done. With a null field, e.g. a tfid not found in
	 * the loaded list, the data-request-failed toast is shown instead of booking.
	 */
	private void makeAppintment(){
		// is login
		if(!this.userManager.isLogin()){
			this.makeToast(R.string.un_login);
		}else{
			
			// user type
			Integer userType = YeedrivingApplication.userModel.getUserType();
			if(userType != null && userType != 1){
				
				// is paid
				Integer isPaid = YeedrivingApplication.learnerModel.getIsPaid();
				if(isPaid != null && isPaid == LearnerModel.IS_PAID_YES){
					
					// is verified
					Integer isVerified = YeedrivingApplication.learnerModel.getIsVerified();
					if(isVerified != null && isVerified == LearnerModel.IS_VERIFIED_YES){
						
						// is applyed
						Integer isApply = YeedrivingApplication.learnerModel.getIsApplied();
						if(isApply != null && isApply == 1){
							
							if(this.trainerModel != null && this.trainingFeildModel != null){
								
								// check licence type and level
								if(checkLevel() && checkLincenceType()){
									// go to new-lesson page
									Intent intent = new Intent(TrainerHomePageActivity.this,
											NewLessonActivity.class);
		                            intent.putExtra("from", NewLessonActivity.FROM_TRAINER_HOMEPAGE);
		                            intent.putExtra("TrainerModel", TrainerHomePageActivity.this.trainerModel);
		                            intent.putExtra("TrainingFeildModel", TrainerHomePageActivity.this.trainingFeildModel);
									TrainerHomePageActivity.this.startActivity(intent);
								}
								
							}else{
								TrainerHomePageActivity.this.makeToast(getString(R.string.data_request_failed));
							}
							
						}else{
							this.makeToast("我们正在为您报名，还请稍安勿躁。报名后才可以约课哦");
						}
						
					}else{
						this.makeToast("同学，还没通过实名认证吧？");
					}
					
				}else{
					this.makeToast("同学，还没有交学费哦！");
				}
				
			}else{
				this.makeToast("您也是教练，不能约其他教练的课啊。");
			}
		}
	}
	
	/**
	 * Returns true when the learner may train at this field's level and toasts the reason
	 * otherwise. Level 1 must be passed first, and a null flag counts as not passed. A level-2
	 * field needs level 2 not yet passed. A level-3 field needs level 2 passed and level 3 not
	 * passed. Any other field level passes. Example: level 1 passed, level 2 null, field at level
	 * 3 gives the must-pass-level-2 toast and false.
	 */
	private boolean checkLevel(){
		boolean result = false;
		
		// user info
		LearnerModel learnerModel = YeedrivingApplication.learnerModel;
		
		// training feild level
		int trainingfeildlevel = this.trainingFeildModel.getTraininglevel();
		
		// user level
		Integer isPassLevel1 = learnerModel.getIsLevel1Pass();
		if(isPassLevel1 == null || isPassLevel1 == 0){
			this.makeToast(R.string.must_pass_level1);
		}else{
			if(trainingfeildlevel == TrainingFeildModel.TRAINING_LEVEL_2){
				
				Integer isPassLevel2 = learnerModel.getIsLevel2Pass();
				if(isPassLevel2 != null && isPassLevel2 == 1){
					
					this.makeToast(R.string.already_pass_level2);
				}else{
					result = true;
				}
				
			}else if(trainingfeildlevel == TrainingFeildModel.TRAINING_LEVEL_3){
				
				Integer isPassLevel2 = learnerModel.getIsLevel2Pass();
				if(isPassLevel2 == null || isPassLevel2 == 0){
					
					this.makeToast(R.string.must_pass_level2);
				}else{
					Integer isPassLevel3 = learnerModel.getIsLevel3Pass();
					if(isPassLevel3 != null && isPassLevel3 == 1){
						this.makeToast(R.string.already_pass_level3);
					}else{
						result = true;
					}
				}
			}else{
				result =  true;
			}
		}
		
		return result;
	}
	
	/**
	 * True only when the learner's licence type equals the trainer's training licence type. A
	 * learner with no licence type gets false without any toast.
	 */
	private boolean checkLincenceType(){
		boolean result = false;
		
		// user licence type
		Integer learnerLicenceType = YeedrivingApplication.learnerModel.getLicenceType();
		String lLicenceType = YeedrivingApplication.learnerModel.getLicenceTypeText();
		
		// trainer licence type
		String tLicenceType = this.trainerModel.getTrainingLicenceTypeText();
		
		if(learnerLicenceType != null){
			Integer trainingType = this.trainerModel.getTrainingLicenceType();
			// A null trainer licence type is no match.
			if(!learnerLicenceType.equals(trainingType)){
				// The two ${...} placeholders in the resource string are replaced with the
				// learner's and the trainer's licence-type texts.
				String toastHint = getString(R.string.licence_type_different).replace("${lLicenceType}", lLicenceType).replace("${tLicenceType}", tLicenceType);
				this.makeToast(toastHint);
			}else{
				result =  true;
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(adapterView == this.lvComments){
			// The cast relies on the adapter holding CommentModel items, filled from
			// CommentManager.commentList.
			CommentModel data=(CommentModel) adapterView.getItemAtPosition(position);
			// open the comment as read only
			Intent intent = new Intent(TrainerHomePageActivity.this,
					CommentEditActivity.class);
			// readonly
			intent.putExtra("editable", false);
			// comment id
            intent.putExtra("leid", data.getLeid());
			TrainerHomePageActivity.this.startActivity(intent);
		}
	}
}
