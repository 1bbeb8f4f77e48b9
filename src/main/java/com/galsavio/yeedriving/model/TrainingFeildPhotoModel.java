/*
 * Holds one photo of a training field: its own id tfimid, the field id tfid, an image name and an
 * image URL, with plain accessors only.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

public class TrainingFeildPhotoModel implements Serializable {
	private static final long serialVersionUID = -6306219582438187040L;
	
	/**
	 * Every field is a nullable object and stays null until set.
	 */
	private Integer tfimid;
    private Integer tfid;
    private String tfimagename;
    private String tfimageurl;
    
	public Integer getTfid() {
		return tfid;
	}
	public void setTfid(Integer tfid) {
		this.tfid = tfid;
	}
	public Integer getTfimid() {
		return tfimid;
	}
	public void setTfimid(Integer tfimid) {
		this.tfimid = tfimid;
	}
	public String getTfimagename() {
		return tfimagename;
	}
	public void setTfimagename(String tfimagename) {
		this.tfimagename = tfimagename;
	}
	public String getTfimageurl() {
		return tfimageurl;
	}
	public void setTfimageurl(String tfimageurl) {
		this.tfimageurl = tfimageurl;
	}

	
}
