// Stand-in for the location SDK of the device vendor's platform (not available from any registry).
package com.baidu.location;

/**
 * The options do not change the stand-in: it gives one fix per request from the setting that
 * LocationClient reads.
 */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	public void setProdName(String name) {}
	public void setLocationMode(LocationMode mode) {}
	public void setCoorType(String type) {}
	public void setScanSpan(int span) {}
	public void setIsNeedAddress(boolean need) {}
	public void setOpenGps(boolean open) {}
	public void setLocationNotify(boolean notify) {}
	public void setIgnoreKillProcess(boolean ignore) {}
}
