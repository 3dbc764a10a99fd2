/*
 * Keeps a counter per mail in the "personalinfo" preferences, under "notice_times_" plus the mail,
 * and reads 0 when none is stored. saveNoticeTimes only stages the value on one shared editor, so
 * the number is kept only after commit() writes it synchronously.
 */
package com.dream.personalinfo;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveAndReadConfigurationFile {
	private final String SHAREDPREFERENCESNAME = "personalinfo";
	private final String NOTICETIMES = "notice_times_";
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	private SharedPreferences mPreferences;

	public SaveAndReadConfigurationFile(Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_MULTI_PROCESS);
		mEditor = mPreferences.edit();
	}

	public int getNoticeTimes(String mail) {
		return mPreferences.getInt(NOTICETIMES+mail, 0);
	}

	public void saveNoticeTimes(String mail, int times) {
		mEditor.putInt(NOTICETIMES+mail, times);
	}

	public void commit() {
		mEditor.commit();
	}
}
