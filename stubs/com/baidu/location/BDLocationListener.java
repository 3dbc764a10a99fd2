// Stand-in for the location SDK of the device vendor's platform (not available from any registry).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
