// Stand-in for the Umeng share SDK, which no registry serves: gives each caller its own share service, so a screen's listeners go with it.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
