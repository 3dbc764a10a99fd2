// Stand-in for the location SDK of the device vendor's platform (not available from any registry).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each requestLocation() on a started client posts one BDLocation to the main thread. The system
 * property personalinfo.location ("lon,lat,province,city", e.g. "113.26,23.13,广东省,广州市")
 * gives a network fix (161); unset or malformed, the fix fails (62). stop() drops pending results.
 */
public class LocationClient {
	public static final String LOCATION_PROPERTY = "personalinfo.location";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		final BDLocation location = locate();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private static BDLocation locate() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, "").split(",");
		if (parts.length == 4) {
			try {
				return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
						Double.parseDouble(parts[1].trim()), parts[2].trim(), parts[3].trim());
			} catch (NumberFormatException e) {
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null, null);
	}
}
