// Stand-in for the Umeng share SDK, which no registry serves: the share targets the app names.
package com.umeng.socialize.bean;

/**
 * Only two targets here; Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
