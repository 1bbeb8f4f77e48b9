// Stand-in for the Umeng share SDK, which no registry serves: the text, title and link shared to one chat platform.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMWXHandler {
	private static final Map<SHARE_MEDIA, UMWXHandler> added = new HashMap<SHARE_MEDIA, UMWXHandler>();

	public String mShareContent;
	private String targetUrl;
	private String title;
	private boolean toCircle;

	/**
	 * appId and appSecret are ignored, so no WeChat app is registered here.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		synchronized (added) {
			added.put(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, this);
		}
	}

	/** The handler added for a platform, or null. */
	public static UMWXHandler forPlatform(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.get(platform);
		}
	}
}
