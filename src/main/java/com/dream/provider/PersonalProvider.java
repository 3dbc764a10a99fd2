/*
 * ContentProvider exposing the userinfo_data table held by UserInfoDb. Only query checks the URI;
 * insert, delete and update act on the table for any URI and then notify observers.
 */
package com.dream.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class PersonalProvider extends ContentProvider {
	public static final String TAG = "PersonalProvider";
	public static final String AUTHORITY = "com.dream.personal.personalProvider";
	/**
	 * Unmatched URIs get 0; the single registered path maps to 1.
	 */
	private static UriMatcher matcher = new UriMatcher(0);
	public static final Uri PERSONAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "PersonalProvider");
	private UserInfoDb userInfoDb;
	private String tableName = "userinfo_data";
	static {
		matcher.addURI(PersonalProvider.AUTHORITY, "PersonalProvider", 1);
	}

	@Override
	public boolean onCreate() {
		userInfoDb = new UserInfoDb(getContext());
		Log.i(TAG, "provider create");
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		Log.i(TAG, "provider query");
		switch (matcher.match(uri)) {
		case 1:
			SQLiteDatabase db = userInfoDb.getReadableDatabase();
			// Returns every row and column without applying projection, selection or sort order;
			// an unmatched URI yields null.
			cursor = db.query(tableName, null, null, null, null, null, null);
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		Log.i(TAG, "provider insert");
		// createData updates row 1 when it exists and returns 1, so the notified URI then ends in
		// /1.
		long rowid = userInfoDb.createData(values);
		// A failed insert (-1) or a caught error (0) returns null and sends no notification.
		if (rowid > 0) {
			insertUri = ContentUris.withAppendedId(PERSONAL_CONTENT_URI, rowid);
			getContext().getContentResolver().notifyChange(insertUri, null);
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = userInfoDb.getWritableDatabase();
		// A null selection deletes every row.
		int num = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return num;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Observers are notified even when no row changed.
		int count = userInfoDb.update(values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
