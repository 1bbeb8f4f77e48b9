/*
 * Holds the signed-in user's identity, contact details, profile and session token as serializable
 * fields; getGenderText is the one derived value, turning the gender code into display text.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

/**
 * The signed-in user as userApi answers it; LearnerModel extends it.
 */
public class UserModel implements Serializable {
	private static final long serialVersionUID = -5170818409736290441L;

	private Integer uid;		// 用户标识
	/**
	 * QRCodeCreateActivity puts this into the check-in code as "tid".
	 */
	private Integer rid;		// 学员或教练标识
	private String phoneNumber;		// 手机号
	/**
	 * Defaults to -1, so a freshly built UserModel counts as not signed in until userType is set.
	 */
	private Integer userType = -1;		// 0 学员, 1 教练, -1 未登录
	private String token;
	private String nickname;
	private String realname;
	private Integer gender;
	private String avatarUrl;		// 头像
	private String referralCode;		// 推荐码

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getRid() {
		return rid;
	}

	public void setRid(Integer rid) {
		this.rid = rid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	// "" for an unset gender, so callers can show it directly; 1 male, 2 female
	public String getGenderText() {
		// The null test must come first: gender == 0 unboxes and would throw on null.
		if (gender == null || gender == 0) {
			return "";
		}
		// Any other non-zero value falls to the second branch: 1 gives "男", while 2, and also 3,
		// give "女".
		return gender == 1 ? "男" : "女";
	}
}
