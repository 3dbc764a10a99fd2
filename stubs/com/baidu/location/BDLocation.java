// Stand-in for the location SDK of the device vendor's platform (not available from any registry).
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One result: a network fix with coordinates and place names, or a failed fix with none.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final String mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	private final int mLocType;
	private final double mLongitude, mLatitude;
	private final String mProvince, mCity;

	BDLocation(int locType, double longitude, double latitude, String province, String city) {
		mLocType = locType;
		mLongitude = longitude;
		mLatitude = latitude;
		mProvince = province;
		mCity = city;
	}

	public String getTime() { return mTime; }
	public int getLocType() { return mLocType; }
	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
	public double getAltitude() { return 0; }
	public float getRadius() { return 0; }
	public float getSpeed() { return 0; }
	public float getDirection() { return 0; }
	public int getSatelliteNumber() { return 0; }
	public String getProvince() { return mProvince; }
	public String getCity() { return mCity; }
	public String getCityCode() { return null; }
	public String getAddrStr() { return mProvince == null ? null : mProvince + mCity; }
	public String getStreet() { return null; }
	public String getStreetNumber() { return null; }
	public int getOperators() { return 0; }
}
