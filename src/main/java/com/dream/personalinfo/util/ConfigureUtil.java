/*
 * Static helpers that share no state beyond constant tables. They check connectivity, validate
 * account input with regular expressions, hide the keyboard, hash text to MD5 hex, look up a
 * webmail page, pick a star sign from a month and day, sort districts and strip punctuation.
 */
package com.dream.personalinfo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dream.info.DistrictInfo;
import com.dream.personalinfo.Constants;
import com.dream.personalinfo.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.Stack;

public class ConfigureUtil {

	/**
	 * The 13 entries start and end with the same sign, so index m - 1 covers days before month m's
	 * edge and index m covers days from it on. December 25 gives index 12.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// First day of the next sign in each month, January to December.
	private static final int[] CONSTELLATION_EDGES = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * This is one character class, so replaceAll removes each listed mark on its own.
	 */
	private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]";

	/**
	 * The tip is left to the caller, which toasts it when this returns false.
	 */
	public static boolean checkNetworkConnection(Context context, String tip) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager or no active network, the answer is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setNetwork(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.no_network)
				.setPositiveButton(R.string.network_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.network_cancel, null).create().show();
	}

	/**
	 * A mainland mobile number, or an e-mail address for the e-mail reset and code paths.
	 */
	public static boolean isLegalPhoneNumber(String number) {
		// matches needs the whole text to fit: a 1 followed by exactly ten digits, such as
		// 13900000011, or the e-mail pattern.
		return number != null && (number.matches("1\\d{10}") || number.matches(Constants.EMAIL_MATCH));
	}

	public static boolean isLegalPassword(String password) {
		// The rule is 6 to 16 characters with no whitespace anywhere.
		return password != null && password.matches("\\S{6,16}");
	}

	public static boolean isLegalVerificationCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		View decor = activity.getWindow() == null ? null : activity.getWindow().peekDecorView();
		// The focused view's window token is used first and the decor view's second. peekDecorView
		// does not create a decor, and with neither token the call does nothing.
		IBinder token = focus != null ? focus.getWindowToken() : decor != null ? decor.getWindowToken() : null;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * Only a destroyed activity is invalid, so dialogs are still dismissed after finish().
	 */
	public static boolean isActivityValid(Activity activity) {
		return activity != null && !activity.isDestroyed();
	}

	public static String _getMd5(String text) {
		try {
			// The digest is 16 bytes, each written as two lower-case hex digits, giving a
			// 32-character string. Every Java platform must offer MD5, so the checked exception
			// becomes unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The webmail page for the address's domain, or null when the domain is unknown.
	 */
	public static String getEmailUrl(String email) {
		if (email == null || email.indexOf('@') < 0) {
			return null;
		}
		return Constants.EMAILMAP.get(email.substring(email.lastIndexOf('@')).toLowerCase(Locale.US));
	}

	public static String getConstellationByDate(String month, String day) {
		int m = Integer.parseInt(month.trim());
		int d = Integer.parseInt(day.trim());
		// For "3" and "15", edge 21 is not reached, so index 2 gives 双鱼座; "3" and "25" gives index
		// 3, 白羊座. Non-numeric text throws NumberFormatException, and a month outside 1..12 throws
		// an index error.
		return CONSTELLATIONS[d < CONSTELLATION_EDGES[m - 1] ? m - 1 : m];
	}

	public static String getStringByID(Context context, int id) {
		return Constants.getStringByID(context, id);
	}

	public static void setEditTextCursorLocation(EditText editText) {
		CharSequence text = editText.getText();
		// Only Spannable text can take a selection; otherwise the cursor is left as it is.
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
	}

	/**
	 * Sorts in place by id, which follows the administrative order.
	 */
	public static void sortStk(Stack<DistrictInfo> stk) {
		// Ascending id, reordering the stack's own elements.
		Collections.sort(stk, (a, b) -> Integer.compare(a.id, b.id));
	}

	/**
	 * Removes special punctuation; whitespace and other characters stay.
	 */
	public static String stringFilter(String str) {
		return str.replaceAll(SPECIAL_CHARS, "");
	}
}
