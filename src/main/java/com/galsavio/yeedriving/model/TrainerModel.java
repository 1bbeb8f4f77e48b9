/*
 * Holds a trainer's profile: name, rating, verification, the licence type and course taught,
 * training field, experience, lesson counters, avatar, phone and tags. Several getters return a
 * substitute instead of the stored value. The name is shortened unless the signed-in user is a
 * verified trainer, a missing or zero rating becomes 4.5, a null verification reads as not
 * verified, and a null licence type is labelled C1.
 */
package com.galsavio.yeedriving.model;

import com.galsavio.yeedriving.YeedrivingApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainerModel implements Serializable{
	private static final long serialVersionUID = 2916842444514000579L;
	public static final int IS_VERIFIED_NO = 0;
	public static final int IS_VERIFIED_YES = 1;

	/**
	 * Codes for trainingCourse.
	 */
	public static final int TRAINING_COURSE_EXAM = 0;
	public static final int TRAINING_COURSE_PRACTICE = 1;

	/**
	 * Codes for trainingLicenceType, used by getTrainingLicenceTypeText.
	 */
	public static final int TRAINING_LICENCE_TYPE_C1 = 1;
	public static final int TRAINING_LICENCE_TYPE_C2 =2;


	private Integer tid;			//教练标识
	private String realname;		//教练真实姓名
	private Float rating;				//教练的评分平均值
	private Integer isVerified;
	private Integer trainingLicenceType;
	private String selfIntro;		//教练自我介绍
	private Integer tfid;			//教练训练场标识
	private Integer experience;		//教练经验（年）
	private Integer trainingCourse;	//0：考试科目 1：陪练科目
	private Integer lessonSum;		//课次总数
	private Integer openedLessons;  //开课节数
	private Integer lockedLessons;  //已被锁定的节数
	private Integer sucessLessons;  //成功节数
	private String avatarurl;	//教练头像
	private String phoneNumber;		//教练手机
	private String tCNumber;		//教练教练证编号
	private ArrayList<TagModel> tags;



	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}


	public String getRealname() {
		// The check looks at the application's signed-in trainerModel, not at this instance, so a
		// verified trainer sees every trainer's full name. Everyone else sees, for names longer
		// than one character, the first character followed by 教练; a three-character name thus
		// becomes its first character plus 教练, and one-character names come back unchanged.
		if(YeedrivingApplication.isTrainer() && YeedrivingApplication.trainerModel.getIsVerified() == TrainerModel.IS_VERIFIED_YES){
			return realname;
		}
		if(realname.length() > 1){
			return realname.charAt(0) + "教练";
		}
		return realname;


	}
	
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	public Float getRating() {
        // A null or 0 rating is replaced by 4.5 and written back into the field, so later reads
        // also return 4.5.
        if(rating==null || rating==0f){
            rating = 4.5f;
        }

		return rating;
	}
	
	public void setRating(Float rating) {
		this.rating = rating;
	}
	public Integer getTrainingLicenceType() {
		return trainingLicenceType;
	}

	public void setTrainingLicenceType(int trainingLicenceType) {
		this.trainingLicenceType = trainingLicenceType;
	}

	public String getTrainingLicenceTypeText(){
		// null or 1 gives "C1", 2 gives "C2", and any other code also falls back to "C1".
		if(trainingLicenceType == null || trainingLicenceType == TRAINING_LICENCE_TYPE_C1){
			return  "C1";
		}else if(trainingLicenceType == TRAINING_LICENCE_TYPE_C2){
			return "C2";
		}
		return "C1";
	}

	public String getSelfIntro() {
		return selfIntro;
	}
	
	public void setSelfIntro(String selfIntro) {
		this.selfIntro = selfIntro;
	}
	
	public Integer getIsVerified() {
		// An unset verification reads as 0, which equals IS_VERIFIED_NO.
		if(isVerified==null){
			return 0;
		}
		return isVerified;
	}
	
	public void setIsVerified(Integer isVerified) {
		this.isVerified = isVerified;
	}
	
	public Integer getTfid() {
		return tfid;
	}
	
	public void setTfid(Integer tfid) {
		this.tfid = tfid;
	}
	
	public Integer getExperience() {
		return experience;
	}
	
	public void setExperience(Integer experience) {
		this.experience = experience;
	}
	
	public Integer getTrainingCourse() {
		return trainingCourse;
	}
	
	public void setTrainingCourse(Integer trainingCourse) {
		this.trainingCourse= trainingCourse;
	}
	
	public Integer getLessonSum() {
		return lessonSum;
	}
	
	public void setLessonSum(Integer lessonSum) {
		this.lessonSum = lessonSum;
	}

	public String getAvatarurl() {
		return avatarurl;
	}
	
	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String gettCNumber() {
		return tCNumber;
	}

	public void settCNumber(String tCNumber) {
		this.tCNumber = tCNumber;
	}

	public Integer getOpenedLessons() {
		return openedLessons;
	}

	public void setOpenedLessons(Integer openedLessons) {
		this.openedLessons = openedLessons;
	}

	public Integer getLockedLessons() {
		return lockedLessons;
	}

	public void setLockedLessons(Integer lockedLessons) {
		this.lockedLessons = lockedLessons;
	}

	public Integer getSucessLessons() {
		return sucessLessons;
	}

	public void setSucessLessons(Integer sucessLessons) {
		this.sucessLessons = sucessLessons;
	}

	public ArrayList<TagModel> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TagModel> tags) {
		this.tags = tags;
	}
}
