/*
 * SQLiteOpenHelper for the userinfo_data profile table, where the profile lives in the row with id
 * 1. createData(ContentValues) updates that row or inserts one, and getToken reads its token.
 * update and delete change rows by selection, and getData turns rows into maps of id, real name
 * and decoded avatar bitmap. A version change drops and recreates the table, discarding stored
 * rows.
 */
package com.dream.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dream.personalinfo.Constants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoDb extends SQLiteOpenHelper {
	private static final String DB_NAME = "userInfo_db";
	public static String TABLE_INFO = "userinfo_data";
	/**
	 * Integer columns carry NOT NULL defaults, so rows written without them read back as numbers;
	 * image bytes go in the trailing BLOB column.
	 */
	private String TABLE_INFO_CREATE = "Create table if not exists " + TABLE_INFO + "(" + Constants.T_ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY," + Constants.T_UID + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_USERNAME + " varchar(255)," + Constants.T_REALNAME + " varchar(255)," + Constants.T_GRADE + " varchar(255)," + Constants.T_GRADEID + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_STAGE + " INTEGER DEFAULT '1' NOT NULL," + Constants.T_GENDER + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_MOBILE + " varchar(255)," + Constants.T_EMAIL + " varchar(255)," + Constants.T_PW + " varchar(255)," + Constants.T_BIRTHDAYYEAR + " varchar(255)," + Constants.T_BIRTHDAYMONTH + " varchar(255)," + Constants.T_BIRTHDAYDAY + " varchar(255)," + Constants.T_CONSTELLATION + " varchar(255)," + Constants.T_BLOODTYPE + " varchar(255)," + Constants.T_PROVINCEID + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_PROVSTR + " varchar(255)," + Constants.T_CITYID + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_CITYSTR + " varchar(255)," + Constants.T_DISTRICT + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_DISTRICTSTR + " varchar(255)," + Constants.T_SCHID + " INTEGER DEFAULT '0' NOT NULL," + Constants.T_SCHSTR + " varchar(255)," + Constants.T_CHINESEBOOK + " varchar(511)," + Constants.T_MATHBOOK + " varchar(511)," + Constants.T_ENGLISHBOOK + " varchar(511)," + Constants.T_PHYSICSBOOK + " varchar(511)," + Constants.T_CHEMISTRYBOOK + " varchar(511)," + Constants.T_BIOLOGYBOOK + " varchar(511)," + Constants.T_POLITICSBOOK + " varchar(511)," + Constants.T_HISTORYBOOK + " varchar(511)," + Constants.T_GEOGRAPHYBOOK + " varchar(511)," + Constants.T_SCIENCEBOOK + " varchar(511)," + Constants.T_WEAKSUBJECT + " varchar(255)," + Constants.T_HOBBY + " varchar(255)," + Constants.T_SUPERSCHOLARLEVEL + " varchar(255)," + Constants.T_RECEIVE + " INTEGER DEFAULT '1' NOT NULL," + Constants.T_TOKEN + " varchar(255)," + Constants.T_EXPIRE + " INTEGER DEFAULT '0' NOT NULL,"+Constants.T_AVATAR + " varchar(255)," + Constants.T_BLOB + " BLOB);";
	/**
	 * Raising this makes onUpgrade drop and rebuild the table on existing installs.
	 */
	private static final int DATABASE_VERSION = 9;
	/**
	 * Order matters: getData reads the id at index 0, the blob at 1 and the real name at 2.
	 */
	private String[] col = { Constants.T_ID, Constants.T_BLOB, Constants.T_REALNAME };

	public UserInfoDb(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	public UserInfoDb(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	// 以PNG格式插入一张图片
	public long createData(Bitmap bmp) {
		// Adds a new row holding only the image; insert returns its row id, or -1 on failure. PNG
		// is lossless, so the quality of 100 has no effect.
		ContentValues initValues = new ContentValues();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] b = os.toByteArray();
		initValues.put(Constants.T_BLOB, b);
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(TABLE_INFO, null, initValues);
	}

	// 创建或更新id为1的数据行
	public long createData(ContentValues initValues) {
		// Stays 0 if the update or insert throws.
		long returnRow = 0L;
		SQLiteDatabase db = getWritableDatabase();
		// Checks for row 1 to choose update over insert; after an update, 1 is returned, which is
		// that row's id.
		Cursor c = db.rawQuery("select id from userinfo_data where id=1", new String[0]);
		try {
			if (c.getCount() > 0) {
				db.update(TABLE_INFO, initValues, "id=?", new String[] { "1" });
				returnRow = 1L;
			} else {
				returnRow = db.insert(TABLE_INFO, null, initValues);
			}
		} catch (Exception e) {
			// Errors are only printed, so callers see 0 rather than an exception.
			e.printStackTrace();
		}
		c.close();
		return returnRow;
	}

	// 获取token
	public String getToken() {
		String returnToken;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_INFO, new String[] { Constants.T_TOKEN }, "id=?", new String[] { "1" }, null, null, null);
		// Null when row 1 is missing or its token column is null.
		returnToken = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return returnToken;

	}

	// 更新数据
	public int update(ContentValues extras, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		// Returns the number of rows changed; a null selection changes every row.
		return db.update(TABLE_INFO, extras, selection, selectionArgs);
	}

	// 获取数据
	public List<Map<String, Object>> getData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_INFO, col, null, null, null, null, null);
		HashMap<String, Object> bindData;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Bitmap bmpout;
		// On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			bindData = new HashMap<String, Object>();
			bindData.put(Constants.T_ID, cursor.getLong(0));
			bindData.put(Constants.T_REALNAME, cursor.getString(2));
			byte[] in = cursor.getBlob(1);
			// A null blob maps to a null bitmap, and so do bytes that BitmapFactory cannot decode.
			bmpout = in == null ? null : BitmapFactory.decodeByteArray(in, 0, in.length);
			bindData.put(Constants.T_BLOB, bmpout);
			list.add(bindData);
			cursor.moveToNext();
		}
		cursor.close(); // 游标关闭
		return list;
	}

	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row.
		db.delete(TABLE_INFO, null, null);
		Log.i("Image", "delete all data.");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_INFO_CREATE);
		System.out.println("UserInfoDb__onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("delete the table");
		// Drops the table with its data, then onCreate builds the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO + ";");
		// 重新创建表
		onCreate(db);
	}

}
