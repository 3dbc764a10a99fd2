/*
 * Stores the user's profile on the device. Profile fields, an optional avatar image and book
 * selections are packed into ContentValues and inserted through PersonalProvider, while helper
 * methods write and read JPEG files and Java-serialized objects. LocalUserInfo records are
 * converted into UserInfo or RBCourseInfo before they are stored. The synchronized saveToByte and
 * saveToDBByte wrappers pass the constructor's Context into saveToDB or writeToDb. They share one
 * lock per instance with save and open, so those calls on one instance run one at a time.
 * writeBitMapData and save call createDirFile first, so Constants.USERINFOPATH exists before a
 * stream is opened.
 */
package com.dream.personalinfo.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.info.RBCourseInfo;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.Constants;
import com.dream.personalinfo.SubjectPubliShing;
import com.dream.personalinfo.UserInfo;
import com.dream.provider.PersonalProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class SaveIcon {
	private final String PRINTTAG = "com.dream.personalinfo.util.SaveIcon__";

	/**
	 * Used by updateToken, deleteDB and the synchronized wrappers to reach the ContentResolver;
	 * saveToDB and writeToDb take their own Context argument instead.
	 */
	private Context context;
	/**
	 * Creates Constants.USERINFOPATH with any missing parents when it is absent, ignoring whether
	 * mkdirs succeeds; createDirFile repeats the same check before each file write.
	 */
	public SaveIcon(Context context)
	{
		this.context = context;

		File file = new File(Constants.USERINFOPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Does nothing when the folder exists; otherwise it creates the folder and its parents and
	 * prints whether mkdirs reported success.
	 */
	public void createDirFile()
	{
		File file = new File(Constants.USERINFOPATH);
		if (!file.exists()) {
			boolean mk = file.mkdirs();
			System.out.println("success = " + mk + "__Constants.USERINFOPATH = " + Constants.USERINFOPATH);
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into path, creating or overwriting the file. Both
	 * exception types are logged and rethrown so the caller sees the failure, and the finally
	 * block closes the stream on success and failure alike.
	 */
	public void writeBitMapData(String path, Bitmap mBitmap) throws IOException {
		createDirFile();
		System.out.println("com.dream.personalinfo.util.SaveIcon__path = "
				+ path);
		File file = new File(path);
		OutputStream fOutputStream = null;
		try {
			// createNewFile returns false for a file that already exists, which is harmless
			// because the FileOutputStream opened next truncates it anyway.
			file.createNewFile();
			fOutputStream = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
			fOutputStream.flush();
		} catch (FileNotFoundException e) {
			Log.w("writeBitMapData", "FileNotFoundException");
			throw e;
		} catch (IOException e) {
			Log.w("writeBitMapData", "IOException");
			throw e;
		} finally {
			if (fOutputStream != null)
				fOutputStream.close();
		}
	}

	/**
	 * With a null token the ContentValues stay empty, and insert is still called with a row that
	 * has no columns.
	 */
	public void updateToken(String mToken)
	{
		ContentValues values = new ContentValues();
		if(mToken != null)
		values.put(Constants.T_TOKEN,mToken);
		context.getContentResolver().insert(PersonalProvider.PERSONAL_CONTENT_URI, values);
	}
	/**
	 * Copies a LocalUserInfo field by field into a new UserInfo. gradeId is also used as an index
	 * into Constants.GRADE, so it must lie in 0..GRADE.length-1 or an
	 * ArrayIndexOutOfBoundsException is thrown. For example, gradeId 2 stores GRADE[2] as the
	 * grade text and 2 as the grade number.
	 */
	public UserInfo getUserInfoByLocalUserInfo(LocalUserInfo mLocalUserInfo)
	{
		UserInfo mUserInfo =null;
		int gradeId = mLocalUserInfo.gradeId;//给grade赋值
		mUserInfo = new UserInfo();
		mUserInfo.setUid(mLocalUserInfo.uid);
		mUserInfo.setAccount(mLocalUserInfo.userName);
		mUserInfo.setUserName(mLocalUserInfo.realName);
		mUserInfo.setGradeStr(Constants.GRADE[gradeId]);
		mUserInfo.setGrade(gradeId);
		mUserInfo.stage = mLocalUserInfo.stage;
		mUserInfo.setGender(mLocalUserInfo.gender);
		mUserInfo.setPhoneNumber(mLocalUserInfo.mobile);
		mUserInfo.email = mLocalUserInfo.mEmail;
		mUserInfo.password = mLocalUserInfo.password;
		mUserInfo.mBirthdayYear = mLocalUserInfo.mBirthdayYear;
		mUserInfo.mBirthdayMonth = mLocalUserInfo.mBirthdayMonth;
		mUserInfo.mBirthdayDay = mLocalUserInfo.mBirthdayDay;
		mUserInfo.mConstellation = mLocalUserInfo.mConstellation;
		mUserInfo.mBloodType = mLocalUserInfo.mBloodType;
		mUserInfo.setProvInDbId(mLocalUserInfo.provId);
		mUserInfo.setProvStr(mLocalUserInfo.provStr);
		mUserInfo.setCityInDbId(mLocalUserInfo.cityId);
		mUserInfo.setCityStr(mLocalUserInfo.cityStr);
		mUserInfo.setDisInDbId(mLocalUserInfo.districtId);
		mUserInfo.districtString = mLocalUserInfo.districtStr;
		mUserInfo.setSchInDbId(mLocalUserInfo.schoolId);
		mUserInfo.setSchoolStr(mLocalUserInfo.schoolStr);
		mUserInfo.weakSubject = mLocalUserInfo.weakSubject;
		mUserInfo.hobby = mLocalUserInfo.hobby;
		mUserInfo.superScholarLevel = mLocalUserInfo.superScholarLevel;
		mUserInfo.setRecieve(mLocalUserInfo.receive);
		mUserInfo.token = mLocalUserInfo.token;
		mUserInfo.setExpire(mLocalUserInfo.expire);
		mUserInfo.setAvatar(mLocalUserInfo.avatar);
		return mUserInfo;
	}

	/**
	 * Builds the course record from identity, school and per-subject id fields of LocalUserInfo.
	 * Unlike UserInfo, grade here is one-based: gradeId 0 becomes grade 1 and gradeId 5 becomes 6.
	 */
	public RBCourseInfo getRBCourseInfoByLocalUserInfo(LocalUserInfo mLocalUserInfo)
	{
		RBCourseInfo mRBCourseInfo =new RBCourseInfo();
		mRBCourseInfo.uid = mLocalUserInfo.uid;
		mRBCourseInfo.username = mLocalUserInfo.userName;
		mRBCourseInfo.grade = mLocalUserInfo.gradeId + 1;
		mRBCourseInfo.stage = mLocalUserInfo.stage;
		mRBCourseInfo.districtId = mLocalUserInfo.districtId;
		mRBCourseInfo.schoolId = mLocalUserInfo.schoolId;
		mRBCourseInfo.schoolName = mLocalUserInfo.schoolStr;
		mRBCourseInfo.yw = mLocalUserInfo.chiId;
		mRBCourseInfo.sx = mLocalUserInfo.mathId;
		mRBCourseInfo.yy = mLocalUserInfo.engId;
		mRBCourseInfo.wl = mLocalUserInfo.phyId;
		mRBCourseInfo.hx = mLocalUserInfo.chemId;
		mRBCourseInfo.sw = mLocalUserInfo.bioId;
		mRBCourseInfo.zz = mLocalUserInfo.polityId;
		mRBCourseInfo.ls = mLocalUserInfo.hisId;
		mRBCourseInfo.dl = mLocalUserInfo.geoId;
		mRBCourseInfo.kx = mLocalUserInfo.scienceId;

		return mRBCourseInfo;
	}
	/**
	 * Builds one ContentValues row from whichever arguments are non-null and inserts it through
	 * PersonalProvider. A null bitmap, user or subject just leaves those columns out, and the
	 * insert still runs when all three are null. The avatar is stored as PNG bytes in T_BLOB,
	 * separate from the JPEG file that writeBitMapData writes.
	 */
	public void saveToDB(Context context,UserInfo mUsrInfo,SubjectInfo subjectInfo,Bitmap mBitmap)
	{

		ContentValues values = new ContentValues();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if(mBitmap != null){
			mBitmap
					.compress(Bitmap.CompressFormat.PNG, 100, os);
			// toByteArray returns a copy of the buffer, so the row keeps the image bytes after os
			// is closed at the end.
			values.put(Constants.T_BLOB,os.toByteArray());

		}


		if(mUsrInfo !=null)
		{
			values.put(Constants.T_UID,mUsrInfo.getUid());
			values.put(Constants.T_USERNAME,mUsrInfo.getAccount());
			values.put(Constants.T_REALNAME, mUsrInfo.getUserName());
			values.put(Constants.T_GRADE, mUsrInfo.getGradeStr());
			values.put(Constants.T_GRADEID, mUsrInfo.getGrade());
			values.put(Constants.T_STAGE, mUsrInfo.stage);
			values.put(Constants.T_GENDER, mUsrInfo.getGender());
			values.put(Constants.T_MOBILE, mUsrInfo.getPhoneNumber());
			values.put(Constants.T_EMAIL, mUsrInfo.email);
			values.put(Constants.T_PW, mUsrInfo.password);
			values.put(Constants.T_BIRTHDAYYEAR, mUsrInfo.mBirthdayYear);
			values.put(Constants.T_BIRTHDAYMONTH, mUsrInfo.mBirthdayMonth);
			values.put(Constants.T_BIRTHDAYDAY, mUsrInfo.mBirthdayDay);
			values.put(Constants.T_CONSTELLATION, mUsrInfo.mConstellation);
			values.put(Constants.T_BLOODTYPE, mUsrInfo.mBloodType);
			values.put(Constants.T_PROVINCEID,mUsrInfo.getProvInDbId());
			values.put(Constants.T_PROVSTR, mUsrInfo.getProvStr());
			values.put(Constants.T_CITYID, mUsrInfo.getCityInDbId());
			values.put(Constants.T_CITYSTR, mUsrInfo.getCityStr());
			values.put(Constants.T_DISTRICT, mUsrInfo.getDisInDbId());
			values.put(Constants.T_DISTRICTSTR, mUsrInfo.districtString);
			values.put(Constants.T_SCHID, mUsrInfo.getSchInDbId());
			values.put(Constants.T_SCHSTR, mUsrInfo.getSchoolStr());
			values.put(Constants.T_WEAKSUBJECT, mUsrInfo.weakSubject);
			values.put(Constants.T_HOBBY, mUsrInfo.hobby);
			values.put(Constants.T_SUPERSCHOLARLEVEL, mUsrInfo.superScholarLevel);
			values.put(Constants.T_RECEIVE, mUsrInfo.getRecieve());
			values.put(Constants.T_TOKEN, mUsrInfo.token);
			values.put(Constants.T_EXPIRE, mUsrInfo.getExpire());
			values.put(Constants.T_AVATAR, mUsrInfo.getAvatar());

		}
		// subjectInfos must hold at least ten entries, or an ArrayIndexOutOfBoundsException is
		// thrown. Slots 0 to 9 map in order to the Chinese, math, English, physics, chemistry,
		// biology, politics, history, geography and science book columns.
		if(subjectInfo!= null)
		{
            values.put(Constants.T_CHINESEBOOK, subjectInfo.subjectInfos[0]);
            values.put(Constants.T_MATHBOOK, subjectInfo.subjectInfos[1]);
            values.put(Constants.T_ENGLISHBOOK, subjectInfo.subjectInfos[2]);
            values.put(Constants.T_PHYSICSBOOK, subjectInfo.subjectInfos[3]);
            values.put(Constants.T_CHEMISTRYBOOK, subjectInfo.subjectInfos[4]);
            values.put(Constants.T_BIOLOGYBOOK, subjectInfo.subjectInfos[5]);
            values.put(Constants.T_POLITICSBOOK, subjectInfo.subjectInfos[6]);
            values.put(Constants.T_HISTORYBOOK, subjectInfo.subjectInfos[7]);
            values.put(Constants.T_GEOGRAPHYBOOK, subjectInfo.subjectInfos[8]);
            values.put(Constants.T_SCIENCEBOOK, subjectInfo.subjectInfos[9]);
		}
		context.getContentResolver().insert(
				PersonalProvider.PERSONAL_CONTENT_URI, values);
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses the same column layout as the SubjectInfo overload, but the subject argument is never
	 * read, so no book columns are written. Only the bitmap and the user fields reach the
	 * provider.
	 */
	public void saveToDB(Context context, UserInfo mUsrInfo,SubjectPubliShing subject, Bitmap mBitmap) {

		ContentValues values = new ContentValues();
	
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (mBitmap != null) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put(Constants.T_BLOB, os.toByteArray());

		}

		if (mUsrInfo != null) {
			values.put(Constants.T_UID, mUsrInfo.getUid());
			values.put(Constants.T_USERNAME, mUsrInfo.getAccount());
			values.put(Constants.T_REALNAME, mUsrInfo.getUserName());
			values.put(Constants.T_GRADE, mUsrInfo.getGradeStr());
			values.put(Constants.T_GRADEID, mUsrInfo.getGrade());
			values.put(Constants.T_STAGE, mUsrInfo.stage);
			values.put(Constants.T_GENDER, mUsrInfo.getGender());
			values.put(Constants.T_MOBILE, mUsrInfo.getPhoneNumber());
			values.put(Constants.T_EMAIL, mUsrInfo.email);
			values.put(Constants.T_PW, mUsrInfo.password);
			values.put(Constants.T_BIRTHDAYYEAR, mUsrInfo.mBirthdayYear);
			values.put(Constants.T_BIRTHDAYMONTH, mUsrInfo.mBirthdayMonth);
			values.put(Constants.T_BIRTHDAYDAY, mUsrInfo.mBirthdayDay);
			values.put(Constants.T_CONSTELLATION, mUsrInfo.mConstellation);
			values.put(Constants.T_BLOODTYPE, mUsrInfo.mBloodType);
			values.put(Constants.T_PROVINCEID, mUsrInfo.getProvInDbId());
			values.put(Constants.T_PROVSTR, mUsrInfo.getProvStr());
			values.put(Constants.T_CITYID, mUsrInfo.getCityInDbId());
			values.put(Constants.T_CITYSTR, mUsrInfo.getCityStr());
			values.put(Constants.T_DISTRICT, mUsrInfo.getDisInDbId());
			values.put(Constants.T_DISTRICTSTR, mUsrInfo.districtString);
			values.put(Constants.T_SCHID, mUsrInfo.getSchInDbId());
			values.put(Constants.T_SCHSTR, mUsrInfo.getSchoolStr());
			values.put(Constants.T_WEAKSUBJECT, mUsrInfo.weakSubject);
			values.put(Constants.T_HOBBY, mUsrInfo.hobby);
			values.put(Constants.T_SUPERSCHOLARLEVEL, mUsrInfo.superScholarLevel);
			values.put(Constants.T_RECEIVE, mUsrInfo.getRecieve());
			values.put(Constants.T_TOKEN, mUsrInfo.token);
			values.put(Constants.T_EXPIRE, mUsrInfo.getExpire());
			values.put(Constants.T_AVATAR, mUsrInfo.getAvatar());

		}

		// getAsString yields null here when mUsrInfo was null, because the mobile column was then
		// never put.
		System.out.println("saveToDB__value = " + values.keySet().toString()
				+ "__number = " + values.getAsString(Constants.T_MOBILE));
		context.getContentResolver().insert(
				PersonalProvider.PERSONAL_CONTENT_URI, values);

		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instead of taking a bitmap, loads the avatar from the JPEG at Constants.ICONPATH + ".jpg",
	 * only when isIconChange is true and the file exists, and re-encodes it as PNG for T_BLOB.
	 * When the flag is false, no T_BLOB column is sent. subject is not read. This column set
	 * leaves out stage, district text, receive and token, which saveToDB writes.
	 */
	public void writeToDb(Context context, UserInfo mUsrInfo,
			SubjectPubliShing subject, boolean isIconChange) {
		Bitmap mBitmap = null;
		File file = new File(Constants.ICONPATH + ".jpg");
		if (file.exists() && isIconChange) {
             // decodeFile returns null for data it cannot decode, and the null check below then
             // treats that like having no image.
             mBitmap = BitmapFactory.decodeFile(Constants.ICONPATH + ".jpg");
		}
		System.out.println("SaveIcon__writeToDb__mBitmap = " + mBitmap);
		ContentValues values = new ContentValues();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (mBitmap != null) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put(Constants.T_BLOB, os.toByteArray());
		}

		System.out.println("userInfo.getPhoneNumber() = "
				+ (mUsrInfo == null ? null : mUsrInfo.getPhoneNumber()));

		if (mUsrInfo != null) {
			values.put(Constants.T_UID, mUsrInfo.getUid());
			values.put(Constants.T_USERNAME, mUsrInfo.getAccount());
			values.put(Constants.T_REALNAME, mUsrInfo.getUserName());
			values.put(Constants.T_GRADE, mUsrInfo.getGradeStr());
			values.put(Constants.T_GRADEID, mUsrInfo.getGrade());
			// T_PW is put again below from the password field; ContentValues keeps the last value
			// put for a key, so that later value is the one inserted.
			values.put(Constants.T_PW, mUsrInfo.getPassWord());
			values.put(Constants.T_MOBILE, mUsrInfo.getPhoneNumber());
			values.put(Constants.T_EMAIL, mUsrInfo.email);
			values.put(Constants.T_PW, mUsrInfo.password);
			values.put(Constants.T_BIRTHDAYYEAR, mUsrInfo.mBirthdayYear);
			values.put(Constants.T_BIRTHDAYMONTH, mUsrInfo.mBirthdayMonth);
			values.put(Constants.T_BIRTHDAYDAY, mUsrInfo.mBirthdayDay);
			values.put(Constants.T_CONSTELLATION, mUsrInfo.mConstellation);
			values.put(Constants.T_BLOODTYPE, mUsrInfo.mBloodType);
			values.put(Constants.T_PROVINCEID, mUsrInfo.getProvInDbId());
			values.put(Constants.T_CITYID, mUsrInfo.getCityInDbId());
			values.put(Constants.T_DISTRICT, mUsrInfo.getDisInDbId());
			
			values.put(Constants.T_PROVSTR, mUsrInfo.getProvStr());
			values.put(Constants.T_CITYSTR, mUsrInfo.getCityStr());
			
			values.put(Constants.T_SCHSTR, mUsrInfo.getSchoolStr());
			values.put(Constants.T_WEAKSUBJECT, mUsrInfo.weakSubject);
			values.put(Constants.T_HOBBY, mUsrInfo.hobby);
			values.put(Constants.T_SUPERSCHOLARLEVEL, mUsrInfo.superScholarLevel);
			values.put(Constants.T_SCHID, mUsrInfo.getSchInDbId());
			values.put(Constants.T_GENDER, mUsrInfo.getGender());
			values.put(Constants.T_EXPIRE, mUsrInfo.getExpire());
			values.put(Constants.T_AVATAR, mUsrInfo.getAvatar());

		}

		System.out.println("value = " + values.keySet().toString() + "__number = "
				+ values.getAsString(Constants.T_MOBILE));
		context.getContentResolver().insert(
				PersonalProvider.PERSONAL_CONTENT_URI, values);

		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes no selection or arguments, which by ContentResolver convention targets every row at
	 * the URI; the actual effect depends on PersonalProvider.delete.
	 */
	public void deleteDB() {
		context.getContentResolver().delete(PersonalProvider.PERSONAL_CONTENT_URI, null,
				null);
	}

	/**
	 * Binds the constructor's Context and holds the instance lock for the whole insert, so these
	 * calls never overlap each other or save and open on the same SaveIcon.
	 */
	public synchronized void saveToByte(UserInfo mUsrInfo,
			SubjectPubliShing subject, boolean isIconChange) {
		writeToDb(context, mUsrInfo, subject, isIconChange);
	}

	/**
	 * Routes to the SubjectPubliShing overload of saveToDB, which writes the given bitmap rather
	 * than reading the icon file.
	 */
	public synchronized void saveToByte(UserInfo mUsrInfo, SubjectPubliShing subject,
			Bitmap mBitmap) {
		saveToDB(context, mUsrInfo, subject, mBitmap);
	}

	/**
	 * Routes to the SubjectInfo overload, the only path shown here that writes the book columns.
	 */
	public synchronized void saveToDBByte(UserInfo mUsrInfo, SubjectInfo subject,
			Bitmap mBitmap) {
		saveToDB(context, mUsrInfo, subject, mBitmap);
	}

	/**
	 * Drops the last character, so "1,2,3," becomes "1,2,3" and "a" becomes "". Null or empty
	 * input returns "0" instead of reaching substring(0, -1), which would throw.
	 */
	public String stringSub(String str) {
		if (str == null)
			return "0";
		else if (str.equals(""))
			return "0";
		else {
			return str.substring(0, str.length() - 1);
		}
	}

	/**
	 * Writes mObject with Java serialization to mPath, replacing any earlier content. The object
	 * and everything it references must be Serializable. A null mObject throws
	 * NullPointerException at the log line before any file is touched. I/O errors are printed and
	 * swallowed, so the caller gets no signal that the write failed.
	 */
	public synchronized void save(String mPath, Object mObject) {
		Log.d("saveClass", "mObject = " + mObject.getClass().getName());
		createDirFile();

		File f = new File(mPath);
		FileOutputStream out = null;
		 ObjectOutputStream oos = null;
		try {
			out = new FileOutputStream(f);
			oos = new ObjectOutputStream(out);
			oos.writeObject(mObject);
			oos.flush();

			// force the written file contents to storage
			FileChannel mchannel = new RandomAccessFile(mPath, "rw").getChannel();
			if (mchannel != null) {
				try {
					mchannel.force(true);
					mchannel.close();
				} catch (Exception e) {
					mchannel.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// oos is closed before out; closing oos already closes out, and a second close on a
			// FileOutputStream has no effect.
			try {
                if (oos != null)
					oos.close();
				if (out != null)
					out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Reads back one serialized object, such as a file written by save. A missing file, a stream
	 * error or an unknown class is printed and turns into a null result, so callers must check for
	 * null and cast the result themselves.
	 */
	public synchronized Object open(String mLocalPath)
	{
		File f = new File(mLocalPath);
		FileInputStream in = null;
		ObjectInputStream ois = null;

		try {
			in = new FileInputStream(f);
			ois = new ObjectInputStream(in);
			// The finally block still closes both streams after this value is read and before the
			// method returns it.
			return ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally{
			try {
				if(ois!= null)
				{
					ois.close();
				}
				if(in!= null)
				{
					in.close();
				}
			} catch (IOException e) {
			e.printStackTrace();
		   }
		}


		return null;
	}

	/**
	 * Decodes the image file at path. It returns null when the file is missing, and
	 * BitmapFactory.decodeStream also returns null for data it cannot decode. The stream is closed
	 * in finally once decoding has finished.
	 */
	public  Bitmap readBitmapData(String path) {
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(path);

			return BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
