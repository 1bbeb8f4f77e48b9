// Stand-in for the Baidu location SDK, which no registry serves: told each location found.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
