/*
 * Reads the signed-in user's profile from a content provider at a fixed URI and returns it as a
 * LocalUserInfo, a token string or a Bitmap. Callers obtain a shared instance through getInstance,
 * which keeps the application context. Each reader method then runs its own query, reads the first
 * row and copies columns by the names in the T_ constants. getToken and getUserIcon ask only for
 * the row whose id column is 1, while getUserInfo queries the whole table and takes whichever row
 * comes first. No state is kept between calls beyond the context.
 */
package com.dream.getdbinfo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The T_ strings are column names matched against query results by name. getColumnIndex returns -1
 * for a name the result lacks, which is why some fields in getUserInfo are read only when their
 * index is at least 0.
 */
public class UserInfoFromDb {
    public final static String PKGNAME = "com.dream.personalinfo";
    public final static String ACTNAME = "com.dream.personalinfo.LoginingActivity";
    public static String ACCOUNTTYPE = "com.readboy.account";
    /** 一些列名 */
    public static String T_ID = "id";
    /** 用户头像 */
    public static String T_BLOB = "imageStr";
    public static String T_USERNAME = "userName";
    public static String T_REALNAME = "realName";
    public static String T_GRADE = "grade";
    public static String T_GRADEID = "gradeId";
    public static String T_PW = "password";
    public static String T_UID = "uid";
    /** 用户生日年 */
    public static String T_BIRTHDAYYEAR = "birthdayyear";
    /** 用户生日月 */
    public static String T_BIRTHDAYMONTH = "birthdaymonth";
    /** 用户生日日 */
    public static String T_BIRTHDAYDAY = "birthdayday";
    /** 用户星座 */
    public static String T_CONSTELLATION = "constellation";
    /** 用户血型 */
    public static String T_BLOODTYPE = "bloodtype";
    /** 省ID */
    public static String T_PROVINCEID = "provinceId";
    /** 省字符串 */
    public static String T_PROVSTR = "provStr";
    /** 市ID */
    public static String T_CITYID = "cityId";
    /** 市字符串 */
    public static String T_CITYSTR = "cityStr";
    public static String T_DISTRICT = "districtId";
    public static String T_DISTRICTSTR = "districtStr";
    public static String T_SCHSTR = "schoolStr";
    public static String T_SCHID = "schoolId";
    public static String T_CHIID = "chinessPubId";
    public static String T_MATH = "mathPubId";
    public static String T_ENGLISH = "englishPubId";
    public static String T_PHYSICS = "phyPubId";
    public static String T_CHMI = "chmPubId";
    public static String T_GEO = "geoPubId";
    public static String T_HIS = "hisPubId";
    public static String T_BIO = "bioPubId";
    public static String T_POLI = "poliId";
    public static String T_SCIEN = "scienId";
    /**
     * Columns holding each subject's JSON text, parsed into LocalUserInfo.subjects.
     */
    public static String T_CHINESEBOOK = "chinese";
    public static String T_MATHBOOK = "math";
    public static String T_ENGLISHBOOK = "english";
    public static String T_PHYSICSBOOK = "physics";
    public static String T_CHEMISTRYBOOK = "chemistry";
    public static String T_BIOLOGYBOOK = "biology";
    public static String T_POLITICSBOOK = "politics";
    public static String T_HISTORYBOOK = "history";
    public static String T_GEOGRAPHYBOOK = "geography";
    public static String T_SCIENCEBOOK = "science";
    public static String T_TOKEN = "accessToken";
    public static String T_EXPIRE = "access_expire";
    public static String T_AVATAR = "avatar";
    public static String T_GENDER = "gender";
    public static String T_MOBILE = "mobile";
    public static String T_EMAIL = "email";
    /**
     * getUserInfo matches this exact text against the result's column names, so the spelling here
     * decides whether the receive field is found.
     */
    public static String T_RECEIVE = "recieve";
    public static String T_STAGE = "stage";
    public static String T_WEAKSUBJECT = "weaksubject";
    public static String T_HOBBY = "hobby";
    public static String T_SUPERSCHOLARLEVEL = "superscholarlevel";

    /**
     * Prefix for the System.out line that getUserInfo prints about the cursor.
     */
    private final String PRINTTAG = "com.dream.getdbinfo.UserInfoFromDb__";

    /** 本类实例 */
    private static UserInfoFromDb mInstance = null;
    /**
     * Every query parses this URI again and sends it to the content resolver.
     */
    private String URL = "content://com.dream.personal.personalProvider/PersonalProvider";
    /**
     * Used only to reach getContentResolver. After getInstance it holds the application context,
     * so the static singleton does not keep the first Activity alive.
     */
    private Context mContext;

    /** 获取本类实例 */
    public static UserInfoFromDb getInstance(Activity context) {
        return getInstance(context, null, null);
    }

    /**
     * Lazily created single instance. It keeps the application of the first call's Activity, and
     * host and hostTest do not change the result.
     */
    public static UserInfoFromDb getInstance(Activity context, String host, String hostTest) {
        if (mInstance == null) {
            mInstance = new UserInfoFromDb(context);
            // Replaces the Activity the constructor stored, so the long-lived static reference
            // points at the application rather than at a screen.
            mInstance.mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Stores the Activity itself. An instance built directly keeps that Activity for as long as
     * the instance lives, unlike the one getInstance returns.
     */
    public UserInfoFromDb(Activity context) {
        mContext = context;
    }

    /**
     * Behaves like the one-argument constructor; name, factory and version are not stored.
     */
    public UserInfoFromDb(Activity context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
    }

    /**
     * Returns the accessToken column of the row with id 1. The result is the stored text, or null
     * when that column is NULL or the resolver returns no cursor, or an empty string when the
     * query or read throws. Callers therefore see three different results for "no token". The two
     * boolean parameters do not change the outcome.
     */
    public String getToken(boolean enableUss, boolean readNameAndPw) {
        String token;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(URL);
            cursor = mContext.getContentResolver().query(uri, new String[]{T_TOKEN}, T_ID + "=?", new String[]{"1"}, null);
            if (cursor != null) {
                // When no row matches, the read below throws on the unpositioned cursor, and the
                // catch returns an empty string.
                cursor.moveToFirst();
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent,
                // which also ends in the empty string.
                int index = cursor.getColumnIndexOrThrow(T_TOKEN);
                token = cursor.getString(index);
                cursor.close();
            } else {
                token = null;
            }
        } catch (Exception e) {
            token = "";
            // Closing here covers failures; on success the cursor was already closed as the last
            // step of the try.
            if (cursor != null)
                cursor.close();
        }
        return token;
    }

    /**
     * Reads the avatar image stored as bytes in the imageStr column of the row with id 1 and
     * decodes it into a Bitmap. The result is null when the resolver gives no cursor, when reading
     * the blob throws, or when the column is NULL.
     */
    public Bitmap getUserIcon() {
        //程序中获取图片流，转成图片
        Bitmap iconBitmap = null;
        Uri uri = Uri.parse(URL);
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{T_BLOB}, T_ID + "=?", new String[]{"1"}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndexOrThrow(T_BLOB);
            byte[] b = null;
            // Any failure while reading the blob, including a cursor with no row, leaves b null,
            // so the method returns null instead of throwing.
            try {
                b = cursor.getBlob(index);
            } catch (Exception e) {

            }
            // Closed before decoding, because decoding needs only the copied byte array.
            cursor.close();
            if (null != b) {
                // decodeByteArray returns null for bytes it cannot decode, so unreadable image
                // data also yields a null result.
                iconBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        }
        return iconBitmap;
    }

    /**
     * Builds a LocalUserInfo from the first row of the whole table. Returns null when the query
     * throws, when the provider gives no cursor, or when the table has no rows. Otherwise the
     * fields are copied from their columns, and the subject columns are parsed as JSON.
     */
    public LocalUserInfo getUserInfo() {
        LocalUserInfo mUserInfo = null;
        Uri uri = Uri.parse(URL);
        Cursor cursor = null;
        try {
            // A null projection asks for all columns and a null selection for all rows, so which
            // row comes first depends on the provider's default order. An exception here leaves
            // cursor null, which leads to a null result below.
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {

        }
        System.out.println(PRINTTAG + "cursor = " + cursor);
        if (cursor != null) {
            // Zero rows means no stored user; the else branch closes the cursor and returns null.
            if (cursor.getCount() != 0) {
                mUserInfo = new LocalUserInfo();
                System.out.println("mUserInfo = " + mUserInfo + "__" + "cursor.getCount() = " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    // getColumnIndex gives -1 for a column the result lacks, instead of throwing
                    // as getColumnIndexOrThrow does in the other readers.
                    int uid_index = cursor.getColumnIndex(T_UID);
                    int userName_index = cursor.getColumnIndex(T_USERNAME);
                    int realName_index = cursor.getColumnIndex(T_REALNAME);
                    int gradeStr_index = cursor.getColumnIndex(T_GRADE);
                    int gradeId_index = cursor.getColumnIndex(T_GRADEID);
                    int stage_index = cursor.getColumnIndex(T_STAGE);
                    int gender_index = cursor.getColumnIndex(T_GENDER);
                    int mobile_index = cursor.getColumnIndex(T_MOBILE);
                    int mEmail_index = cursor.getColumnIndex(T_EMAIL);
                    int password_index = cursor.getColumnIndex(T_PW);
                    int birthdayyear_index = cursor.getColumnIndex(T_BIRTHDAYYEAR);
                    int birthdaymonth_index = cursor.getColumnIndex(T_BIRTHDAYMONTH);
                    int birthdayday_index = cursor.getColumnIndex(T_BIRTHDAYDAY);
                    int constellation_index = cursor.getColumnIndex(T_CONSTELLATION);
                    int bloodtype_index = cursor.getColumnIndex(T_BLOODTYPE);
                    int provId_index = cursor.getColumnIndex(T_PROVINCEID);
                    int provStr_index = cursor.getColumnIndex(T_PROVSTR);
                    int cityId_index = cursor.getColumnIndex(T_CITYID);
                    int cityStr_index = cursor.getColumnIndex(T_CITYSTR);
                    int districtId_index = cursor.getColumnIndex(T_DISTRICT);
                    int districtStr_index = cursor.getColumnIndex(T_DISTRICTSTR);
                    int schoolId_index = cursor.getColumnIndex(T_SCHID);
                    int schoolStr_index = cursor.getColumnIndex(T_SCHSTR);
                    // This order fixes the slot order of LocalUserInfo.subjects; keep the two in
                    // step.
                    int[] subjects_index = new int[10];
                    subjects_index[0] = cursor.getColumnIndex(T_CHINESEBOOK);
                    subjects_index[1] = cursor.getColumnIndex(T_MATHBOOK);
                    subjects_index[2] = cursor.getColumnIndex(T_ENGLISHBOOK);
                    subjects_index[3] = cursor.getColumnIndex(T_PHYSICSBOOK);
                    subjects_index[4] = cursor.getColumnIndex(T_CHEMISTRYBOOK);
                    subjects_index[5] = cursor.getColumnIndex(T_BIOLOGYBOOK);
                    subjects_index[6] = cursor.getColumnIndex(T_POLITICSBOOK);
                    subjects_index[7] = cursor.getColumnIndex(T_HISTORYBOOK);
                    subjects_index[8] = cursor.getColumnIndex(T_GEOGRAPHYBOOK);
                    subjects_index[9] = cursor.getColumnIndex(T_SCIENCEBOOK);
                    int weakSubject_index = cursor.getColumnIndex(T_WEAKSUBJECT);
                    int hobby_index = cursor.getColumnIndex(T_HOBBY);
                    int superScholar_index = cursor.getColumnIndex(T_SUPERSCHOLARLEVEL);

                    int receive_index = cursor.getColumnIndex(T_RECEIVE);
                    int token_index = cursor.getColumnIndex(T_TOKEN);
                    int expire_index = cursor.getColumnIndex(T_EXPIRE);
                    int avatar_index = cursor.getColumnIndex(T_AVATAR);

                    // Fields from here on are read unconditionally. The six reads guarded by index
                    // >= 0 (email, the three birthday parts, constellation and blood type) are
                    // skipped when their column is missing and keep LocalUserInfo's empty-string
                    // defaults.
                    mUserInfo.uid = cursor.getInt(uid_index);
                    mUserInfo.userName = cursor.getString(userName_index);
                    mUserInfo.realName = cursor.getString(realName_index);
                    mUserInfo.gradeStr = cursor.getString(gradeStr_index);
                    mUserInfo.gradeId = cursor.getInt(gradeId_index);
                    mUserInfo.stage = cursor.getInt(stage_index);
                    mUserInfo.gender = cursor.getInt(gender_index);
                    mUserInfo.mobile = cursor.getString(mobile_index);
                    if(mEmail_index >= 0)
                        mUserInfo.mEmail = cursor.getString(mEmail_index);

                    mUserInfo.password = cursor.getString(password_index);
                    if(birthdayyear_index >= 0)
                        mUserInfo.mBirthdayYear = cursor.getString(birthdayyear_index);
                    if(birthdaymonth_index >= 0)
                        mUserInfo.mBirthdayMonth = cursor.getString(birthdaymonth_index);
                    if(birthdayday_index >= 0)
                        mUserInfo.mBirthdayDay = cursor.getString(birthdayday_index);
                    if(constellation_index >= 0)
                        mUserInfo.mConstellation = cursor.getString(constellation_index);
                    if(bloodtype_index >= 0)
                        mUserInfo.mBloodType = cursor.getString(bloodtype_index);
                    mUserInfo.provId = cursor.getInt(provId_index);
                    mUserInfo.provStr = cursor.getString(provStr_index);
                    mUserInfo.cityId = cursor.getInt(cityId_index);
                    mUserInfo.cityStr = cursor.getString(cityStr_index);

                    mUserInfo.districtId = cursor.getInt(districtId_index);
                    mUserInfo.districtStr = cursor.getString(districtStr_index);
                    mUserInfo.schoolId = cursor.getInt(schoolId_index);
                    mUserInfo.schoolStr = cursor.getString(schoolStr_index);
                    mUserInfo.weakSubject = cursor.getString(weakSubject_index);
                    mUserInfo.hobby = cursor.getString(hobby_index);
                    mUserInfo.superScholarLevel = cursor.getString(superScholar_index);
                    mUserInfo.receive = cursor.getInt(receive_index);
                    // The real token is stored in the object here; LocalUserInfo.toString masks it
                    // when it logs.
                    mUserInfo.token = cursor.getString(token_index);
                    mUserInfo.expire = cursor.getInt(expire_index);
                    mUserInfo.avatar = cursor.getString(avatar_index);
                    // subjects_index[i] feeds subjects[i], and both have length ten. A NULL column
                    // leaves the slot null, and malformed JSON is logged and also leaves it null.
                    for (int i = 0; i < mUserInfo.subjects.length; ++i) {
                        String subjectString = cursor.getString(subjects_index[i]);
                        if (subjectString != null) {
                            try {
                                // Each slot is parsed separately, so one malformed subject empties
                                // only its own slot. For example, bad text in the history column
                                // nulls subjects[7] while the other nine still parse.
                                mUserInfo.subjects[i] = new JSONObject(subjectString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mUserInfo.subjects[i] = null;
                            }
                        }
                    }
                }
                // Closed only after every read, because the values were copied into mUserInfo as
                // they were read.
                cursor.close();
            } else {
                mUserInfo = null;
                cursor.close();
            }
        } else {
            // Also reached when the query threw, because cursor stayed null.
            mUserInfo = null;
        }

        return mUserInfo;
    }
}
