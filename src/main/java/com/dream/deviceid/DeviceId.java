/*
 * Builds one device identifier per process when init is called and keeps it in a static field for
 * getId. The constructor sets the storage paths. initDeviceInfo then looks for a saved id in the
 * default SharedPreferences, under a key equal to the file path, and after that in the file on
 * external storage. Only when both are empty does it build a new id from the IMEI or ANDROID_ID
 * (or a time and random value), serial, Wi-Fi MAC and build fields, and save it to both places.
 * The same preferences back commitString, getString and getLocation.
 */
package com.dream.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dream.personalinfo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class DeviceId {
	private final String preferPath;
	private final String preferFile;
	/**
	 * Set by the constructor; getId treats null as init not having run.
	 */
	private static Context mContext;
	private String sdcardPath;
	
	private static String deviceId = "";
	private static SharedPreferences mSharedPreferences = null;
	
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	
	private DeviceId(Context context) {
		// Paths must be set before initDeviceInfo, which reads and writes them.
		preferPath = getExternalPath() + "/.acmeco";
		preferFile = preferPath + "/.rid1";
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        initDeviceInfo(context);
	}
	
	public static final void commitString(String key, String value) {
		if (mSharedPreferences != null) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}
	
	public final static String getId() throws IllegalStateException {
		if (mContext == null) {
			throw new IllegalStateException("Context is null, did you forget to call DeviceId.init()?");
		}
		return deviceId;
	}
	
	private final static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The interface scan is used only when getConnectionInfo returns null.
		return info != null ? info.getMacAddress() : getMacAddressFromNetworkInterface();
	}

	private static String getMacAddressFromNetworkInterface() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				// Only the interface named wlan0 is read; bytes 0x0a and 0xff format to "0a:ff:",
				// and the trailing colon is then dropped.
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder mac = new StringBuilder();
					for (byte b : macBytes) {
						mac.append(String.format("%02x:", b));
					}

					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}
					return mac.toString();
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	@SuppressWarnings("deprecation") 
	private final static String getSerialNumber(Context context) {
		String serial = Build.SERIAL;
		final String defVal = context.getResources().getString(R.string.device_info_default);
		try {
			String value = SystemProperties.get("gsm.serial", defVal);
			// gsm.serial replaces Build.SERIAL only when the serial is non-empty and equals the
			// fixed string here, and the property differs from the default resource value. The
			// property is cut at the first space, so "AB 12" gives "AB".
			if (!TextUtils.isEmpty(serial) && !value.equals(defVal) && serial.equals("0123456789ABCDEF")) {
				if (value.contains(" ")) {
					int index = value.indexOf(" ");
					value = value.substring(0, index);
				}
				serial = value;
			}
		} catch (Exception ex) {
		}
		return serial;
	}
	
	private static final String getModel() {
		return Build.MODEL;
	}
	
	private static final String getVersion() {
		return Build.VERSION.RELEASE;
	}

	private static final String getDisplay() {
		return Build.DISPLAY;
	}

	public static final String getString(String key, String failValue) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.getString(key, failValue);
		}
		// Before init there are no preferences, and null is returned rather than failValue.
		return null;
	}
	
	public final static void init(Context context) {
		new DeviceId(context);
	}
	
	private static final boolean mkdir(String path) {
		File file = new File(path);
		// Counts an existing path as success.
		return file.exists() || file.mkdirs();
	}

	private static final String readSDFile(String path) {
		String res = "";
		File file = new File(path);
		try (FileInputStream fin = new FileInputStream(file)) {
			// available() sizes the buffer for a single read of the whole file; any failure leaves
			// the result empty.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch(Exception e) { }
		return res;
	}

	private static final void writeSDFile(String path, String deviceId) {
		File file = new File(path);
		try (FileOutputStream fout = new FileOutputStream(file)) {
			fout.write(deviceId.getBytes());  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getExternalPath() {			
		if(sdcardPath == null){
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
		}
		return sdcardPath;
	}
	
	private void initDeviceInfo(Context context) {
		// The preference key is the file path, so both stores are looked up by the same string.
		deviceId = getString(preferFile, "");	
        if (deviceId == null || deviceId.length() <= 0) {
          //读取SD卡中文件
            deviceId = readSDFile(preferFile);
            if (deviceId == null || deviceId.length() == 0) {
            	//沒有把device id保存下来
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
        		if (deviceId == null || deviceId.length() == 0) {
        			//沒有IMEI，再拿android id
        			try {
    					deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    				} catch (Exception e) {}
            	}
        		// Worked example: IMEI 123, serial S, MAC 0a:ff, model M, release 9 and display D
        		// give "-iM-r9-vD-d123-sS-m0aff".
        		if(deviceId != null && !deviceId.isEmpty()){
         		   deviceId = "-d"+deviceId;
         	 	}
        		// With no IMEI or ANDROID_ID, the base becomes "-t", the current millis, a dot and
        		// a random double.
        		if (deviceId == null || deviceId.isEmpty()) {
					//都没有，生成一个
					deviceId = "-t" + System.currentTimeMillis() + "." + Math.random();
				}
				//获取设备序列号
				String serial = getSerialNumber(context);
				System.out.println("DeviceId__serial = " + serial);
				if (serial != null && !serial.isEmpty()) {
					deviceId += "-s" + serial;
				}
				//MAC地址
				String mac = getLocalMacAddress(mContext);
				if (mac != null && !mac.isEmpty()) {
					deviceId += "-m" + mac.replace(":", "").toLowerCase(Locale.CHINESE);
				}

				deviceId = "-i" + getModel() + "-r" + getVersion() + "-v" + getDisplay() + deviceId;
				//保存起来
				commitString(preferFile, deviceId);
				// Saved to preferences above and then to the file; the directory is created first
				// so the write can succeed.
				mkdir(preferPath);
				writeSDFile(preferFile, deviceId);
            }
        }
	}
	
	public static String getLocation() {
		// Returns "-l" plus longitude, a comma and latitude only when both saved values are
		// non-empty, and an empty string otherwise.
		if(!TextUtils.isEmpty(getString(LONGITUDE, null)) && !TextUtils.isEmpty(getString(LATITUDE, null))){
			return "-l"+getString(LONGITUDE, null)+","+getString(LATITUDE, null);
		}else{
			return "";
		}
	}
	
}
