// Stand-in for the Umeng share SDK, which no registry serves: hands the share text to Android's share sheet and reports to the listeners.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the handler added for the first configured platform, falling back to this service's own
 * text and image, and reports code 200 once Android's chooser opens, whereas the Umeng SDK shows
 * its own share panel and reports after the post.
 */
public class UMSocialService {
	/** Reported when the share sheet could not be opened. */
	static final int CODE_FAILED = 500;
	static final int CODE_OK = 200;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void registerListener(SnsPostListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Opens the share sheet with the first configured platform's text, title and link. */
	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA platform = config.getPlatforms().isEmpty() ? SHARE_MEDIA.WEIXIN : config.getPlatforms().get(0);
		UMWXHandler handler = UMWXHandler.forPlatform(platform);
		String text = handler != null && handler.mShareContent != null ? handler.mShareContent : shareContent;
		String title = handler != null && handler.getTitle() != null ? handler.getTitle()
				: (shareMedia != null ? shareMedia.getTitle() : null);
		String url = handler != null && handler.getTargetUrl() != null ? handler.getTargetUrl()
				: (shareMedia != null ? shareMedia.getTargetUrl() : null);

		for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) {
			l.onStart();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		int code;
		try {
			activity.startActivity(Intent.createChooser(send, title));
			code = CODE_OK;
		} catch (RuntimeException e) {
			Log.w("UMSocialService", "share sheet not opened", e);
			code = CODE_FAILED;
		}
		for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) {
			l.onComplete(platform, code, entity);
		}
	}
}
