/*
 * Baidu location callback that saves only GPS or network fixes, storing longitude and latitude as
 * strings through DeviceId.commitString under DeviceId's two keys.
 */
package com.dream.deviceid;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Stores the coordinates of a usable fix, which DeviceId.getLocation() then reports.
 */
public class MyBDLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		int type = location.getLocType();
		// Any other location type leaves the coordinates stored earlier as they were.
		if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
			DeviceId.commitString(DeviceId.LONGITUDE, "" + location.getLongitude());
			DeviceId.commitString(DeviceId.LATITUDE, "" + location.getLatitude());
		}
	}
}
