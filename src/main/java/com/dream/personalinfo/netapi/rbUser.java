/*
 * A user record with public fields that callers read and write directly. The JSON constructor
 * fills only identity, contact, avatar and birthday-related fields. It keeps the whole object, so
 * getProperty can reach any other key. The deprecated constructor instead fills grade, area ids,
 * school name and the per-subject values. toString and toTeacherString build comma-separated
 * "key:value" text from overlapping sets of fields.
 */
package com.dream.personalinfo.netapi;

import android.text.TextUtils;

import org.json.JSONObject;

public class rbUser {

	/**
	 * Set only by the JSON constructor; with the other constructors it stays null and getProperty
	 * returns null.
	 */
	protected JSONObject mJsonObject = null;

	public int mUid = 0;
	public String mUserName = null;
	public String mPassword = null;
	public String mSchoolName = null;
	public int mType = 0;
	public int mCharm = 0;
	public int mCredits = 0;
	public int mMoney = 0;
	public String mComment = null;
	public String mHonour = null;
	public int mAsked = 0;
	public int mOnLine = 0;
	public String mRealName = null;
	/**
	 * Defaults to -1 here, but the JSON constructor falls back to 0 when "gender" is absent. The
	 * two paths therefore differ for an unknown gender.
	 */
	public int mGender = -1;
	public String mEmail = null;
	public String mAddress = null;
	public String mZip = null;
	public String mQQ = null;
	public String mTel = null;
	public String mMobile = null;
	public String mSign = null;
	public int mGrade = 0;
	public int mPubChi = 0;
	public int mPubMat = 0;
	public int mPubEng = 0;
	public int mPubPhy = 0;
	public int mPubChy = 0;
	public int mPubBio = 0;
	public int mPubPol = 0;
	public int mPubHis = 0;
	public int mPubGeo = 0;
	public int mPubSci = 0;
	public int mProvinceId = 0;
	public int mCityId = 0;
	public int mDistrictId = 0;
	public int mSchoolId = 0;
	public String mAvatar = null;
	public String mToken = null;
	/**
	 * Birthday, constellation and blood type start as empty strings, not null, which matches the
	 * JSON constructor's fallbacks.
	 */
	public String mBirthdayYear = "";
	public String mBirthdayMonth = "";
	public String mBirthdayDay = "";
	public String mConstellation = "";
	public String mBloodType = "";

	public rbUser() {
	}

	/**
	 * Fields not passed in, such as mSchoolId, mToken and mGender, keep their defaults. mRealName
	 * stays null when realname is null or empty.
	 */
	@Deprecated
	public rbUser(String avatar, String realname, int grade, int province,
			int city, int district, String school, int pub_chi, int pub_mat,
			int pub_eng, int pub_phy, int pub_chy, int pub_bio, int pub_pol,
			int pub_his, int pub_geo, int pub_sci, int uid) {
		mAvatar = avatar;

		if (!TextUtils.isEmpty(realname))
			mRealName = realname;
		mGrade = grade;
		mProvinceId = province;
		mCityId = city;
		mDistrictId = district;
		mSchoolName = school;
		mPubChi = pub_chi;
		mPubMat = pub_mat;
		mPubEng = pub_eng;
		mPubPhy = pub_phy;
		mPubChy = pub_chy;
		mPubBio = pub_bio;
		mPubPol = pub_pol;
		mPubHis = pub_his;
		mPubGeo = pub_geo;
		mPubSci = pub_sci;
		mUid = uid;
	}

	/**
	 * Missing keys give the fallback instead of an exception. Grade, area ids, school and subject
	 * fields keep their defaults. A null jobj makes the first optInt throw a NullPointerException,
	 * which the catch absorbs, leaving every field at its default.
	 */
	public rbUser(JSONObject jobj) {
		mJsonObject = jobj;
		try {
			mUid = mJsonObject.optInt("uid", 0);
			mMobile = mJsonObject.optString("mobile", "");
			mEmail = mJsonObject.optString("email", "");
			mUserName = mJsonObject.optString("username", "");
			mRealName = mJsonObject.optString("realname", "");
			mGender = mJsonObject.optInt("gender", 0);
			mAvatar = mJsonObject.optString("avatar", "");
			mBirthdayYear = mJsonObject.optString("birth_y", "");
			mBirthdayMonth = mJsonObject.optString("birth_m", "");
			mBirthdayDay = mJsonObject.optString("birth_d", "");
			mConstellation = mJsonObject.optString("constellation", "");
			mBloodType = mJsonObject.optString("bloodtype", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reaches keys that were never copied into fields; returns null when there is no JSON source
	 * or the key is missing.
	 */
	public Object getProperty(String key) {
		return mJsonObject != null ? mJsonObject.opt(key) : null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Null string fields are printed as "null".
		sb.append("uid:").append(mUid).append(", ").append("type:")
				.append(mType).append(", ").append("username:")
				.append(mUserName).append(", ").append("realname:")
				.append(mRealName).append(", ").append("password:")
				.append(mPassword).append(", ").append("credits:")
				.append(mCredits).append(", ").append("money:").append(mMoney)
				.append(", ").append("charm:").append(mCharm).append(", ")
				.append("avatar:").append(mAvatar).append(", ")
				.append("comment:").append(mComment).append(", ")
				.append("grade:").append(mGrade).append(", ").append("pubchi:")
				.append(mPubChi).append(", ").append("pubmat:").append(mPubMat)
				.append(", ").append("pubeng:").append(mPubEng).append(", ")
				.append("pubphy:").append(mPubPhy).append(", ")
				.append("pubchy:").append(mPubChy).append(", ")
				.append("pubbio:").append(mPubBio).append(", ")
				.append("pubpol:").append(mPubPol).append(", ")
				.append("pubhis:").append(mPubHis).append(", ")
				.append("pubgeo:").append(mPubGeo).append(", ")
				.append("pubsci:").append(mPubSci).append(", ")
				.append("province_id:").append(mProvinceId).append(", ")
				.append("city_id:").append(mCityId).append(", ")
				.append("district_id:").append(mDistrictId).append(", ")
				.append("school_id:").append(mSchoolId).append(", ")
				.append("school_name:").append(mSchoolName);
		return sb.toString();
	}

	/**
	 * Lists the teacher-side fields honour, address, asked and online, and leaves out the subject
	 * values and area ids.
	 */
	public String toTeacherString() {
		StringBuffer sb = new StringBuffer();
		sb.append("uid:").append(mUid).append(", ").append("type:")
				.append(mType).append(", ").append("username:")
				.append(mUserName).append(", ").append("realname:")
				.append(mRealName).append(", ").append("honour:")
				.append(mHonour).append(", ").append("credits:")
				.append(mCredits).append(", ").append("money:").append(mMoney)
				.append(", ").append("charm:").append(mCharm).append(", ")
				.append("avatar:").append(mAvatar).append(", ")
				.append("address:").append(mAddress).append(", ")
				.append("comment:").append(mComment).append(", ")
				.append("asked:").append(mAsked).append(", ").append("online:")
				.append(mOnLine).append(", ").append("grade:").append(mGrade)
				.append(", ").append("schoolName:").append(mSchoolName);
		return sb.toString();
	}

}
