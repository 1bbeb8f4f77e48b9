/*
 * Holds one system message as plain serializable fields with getters and setters, with no checks.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

/**
 * A system message sent to a user; isread is 1 once read.
 */
public class MessageModel implements Serializable {
	private static final long serialVersionUID = -1894526722183040516L;

	private Integer msgid;
	private String title;
	private String content;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String sendTime;
	/**
	 * Boxed and null until set, so test it for null before comparing: isread == 1 throws on null.
	 */
	private Integer isread;

	public Integer getMsgid() {
		return msgid;
	}

	public void setMsgid(Integer msgid) {
		this.msgid = msgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public Integer getIsread() {
		return isread;
	}

	public void setIsread(Integer isread) {
		this.isread = isread;
	}
}
