// Stand-in for the Umeng update SDK, which no registry serves: the newest version found by a check and the installed one.
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	public final String currentVersion;

	public UpdateResponse(String version, String currentVersion) {
		this.version = version;
		this.currentVersion = currentVersion;
	}
}
