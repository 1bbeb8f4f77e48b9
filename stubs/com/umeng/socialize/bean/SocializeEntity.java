// Stand-in for the Umeng share SDK, which no registry serves: names the share service a result comes from.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
