// Stand-in for the Umeng share SDK, which no registry serves: the picture, title and link of a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;
	private String targetUrl;
	private String title;

	/**
	 * The context is ignored; only the resource id is kept.
	 */
	public UMImage(Context context, int resId) {
		this.resId = resId;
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
}
