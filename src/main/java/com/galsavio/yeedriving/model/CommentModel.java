/*
 * Carries one lesson comment as plain serializable fields with getters and setters; nothing here
 * checks or converts values, so every field stays null until it is set.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

/**
 * A comment on a lesson; userType tells whether the learner (0) or the trainer wrote it.
 */
public class CommentModel implements Serializable {
	/**
	 * Serialized copies read back only while this number matches, so change it together with
	 * incompatible field changes.
	 */
	private static final long serialVersionUID = 6107314620738840914L;

	private Integer leid;		// 课程标识
	private Integer userType;
	private String content;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String createTime;
	private String name;		// 评论人
	private String avatar;		// 评论人头像
	/**
	 * Boxed, so an unrated comment can stay null.
	 */
	private Float rating;

	public Integer getLeid() {
		return leid;
	}

	public void setLeid(Integer leid) {
		this.leid = leid;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Float getRating() {
		return rating;
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}
}
