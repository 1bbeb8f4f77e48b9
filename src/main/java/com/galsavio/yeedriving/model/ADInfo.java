package com.galsavio.yeedriving.model;

import java.io.Serializable;

/**
 * One picture of an image carousel: an ad of the home page or a training field's photo.
 */
public class ADInfo implements Serializable {
	/**
	 * This stays fixed so stored or passed instances remain readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3201437542086823950L;

	private Integer iaid;
	private String title;
	private String coverImgUrl;		// 图片
	private String content;		// 广告内容

	public Integer getIaid() {
		return iaid;
	}

	public void setIaid(Integer iaid) {
		this.iaid = iaid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
