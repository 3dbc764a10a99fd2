/*
 * Plain holder for one user's profile, filled field by field by UserInfoFromDb.getUserInfo from
 * the provider row, or partly through the nine-argument constructor. Every field is public and
 * mutable with no checks. Numeric ids default to 0, most strings to null, and the birthday,
 * constellation, blood-type and email strings to empty text. toString also writes a multi-line
 * summary to the Android log.
 */
package com.dream.getdbinfo;

import android.graphics.Bitmap;
import android.util.Log;

import org.json.JSONObject;

public class LocalUserInfo {
    public int uid;
    public String userName;
    public String realName;
    public String gradeStr;
    public int gradeId;
    public String token;
    public int expire;
    public String avatar;
    public String hobby;
    public int gender;
    public String mobile;
    public int receive;
    public int stage;
    public String superScholarLevel;
    public String weakSubject;

    public String provStr;
    public String cityStr;
    public String districtStr;
    public String schoolStr;
    public int provId;
    public int cityId;
    public int districtId;
    public int schoolId;
    public int chiId;
    public Bitmap userIcon;
    /**
     * Ten slots of per-subject JSON, in the order chinese, math, english, physics, chemistry,
     * biology, politics, history, geography, science, as getUserInfo fills them. A slot stays null
     * when its column is NULL or its text is not valid JSON.
     */
    public JSONObject[] subjects = new JSONObject[10];
    public int mathId;
    public int engId;
    public int phyId;
    public int chemId;
    public int bioId;
    public int geoId;
    public int hisId;
    public int polityId;
    public int scienceId;

    /**
     * These empty-string defaults survive when getUserInfo finds no matching column, so callers
     * see "" rather than null for a missing birthday, constellation, blood type or email.
     */
    public String mBirthdayYear = "";
    public String mBirthdayMonth = "";
    public String mBirthdayDay = "";
    public String mConstellation = "";
    public String mBloodType = "";
    public String mEmail = "";
    public String password;

    public LocalUserInfo() {

    }
    public LocalUserInfo(int uid, String userName, String realName, String gradeStr, String token, String provStr, String cityStr, int provId, int cityId) {
        this.uid = uid;
        this.userName = userName;
        this.realName = realName;
        this.gradeStr = gradeStr;
        this.token = token;
        this.provStr = provStr;
        this.cityStr = cityStr;
        this.provId = provId;
        this.cityId = cityId;
    }
    /**
     * Logs under the tag UserInfo on every call, then returns Object's default text. Any string
     * concatenation or debugger display of this object therefore also emits the log entry.
     */
    @Override
    public String toString() {
        // the token is masked so it never reaches the log
        Log.d("UserInfo", "uid = " + uid + "\n" +
                " userName = " + userName + "\n" +
                " realName = " + realName + "\n" +
                " gradeStr = " + gradeStr + "\n" +
                " token = " + (token == null ? "null" : "***") + "\n" +
                " provStr = \n" +
                " chiId = " + chiId + "\n" +
                " provStr" + provStr + "\n" +
                " cityStr = " + cityStr + "\n" +
                " provId = " + provId + "\n" +
                " cityId = " + cityId) ;
        return super.toString();
    }
}
