/*
 * Holds one user's profile: name, account, grade, location and school, avatar, money and task
 * progress, and can be built from a server rbUser. Grades are kept as local indices, while
 * gradeIdtoDbId and gradeDbIdToId convert between those indices and database ids, each also
 * storing its result in graInDbId. Location and school appear twice: as database ids taken from
 * rbUser and as separate position fields that the rbUser constructor leaves at zero.
 * unCompleteTask turns the newTaskStep progress value into a count of remaining tasks.
 */
package com.dream.personalinfo;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dream.personalinfo.netapi.rbUser;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 0x01L;
    private String userName;
    private int uid;
    private int gradeId;
    private Drawable userIcon;
    /**
     * List positions written by setProvince, setCity and setDistrict, separate from the database
     * ids below.
     */
    private int provincePos;
    private int cityPos;
    private int districtPos;
    public int localId = 0;
    public String districtString;
    public String superScholarLevel;

    /*
     * provinceId in database
     */
    private int provInDbId;
    private int cityInDbId;
    private int  disInDbId;

    private int schInDbId;


    private int graInDbId;
    private String provStr;
    private String cityStr;
    private String grade;

    /**
     * Default values; the rbUser constructor overwrites money with the server value but leaves
     * stage and Credits as they are.
     */
    public int stage = 1;

    public int money =50;
    public int Credits = 0;

    public String getProvStr() {
        return provStr;
    }

    public void setProvStr(String provStr) {
        this.provStr = provStr;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    private String imgePath;

    private String schoolStr;
    private int school;

    /**
     * Starts as an empty string rather than null; the rbUser constructor replaces it with the
     * server avatar.
     */
    public String photoPath = "";

    private String account;
    private int accountId;
    private String passWord;
    private int recieve;
    private int gender;
    private String phoneNumber;
    private int expire = 0;
    public String password;
    /**
     * Birthday parts, constellation and blood type default to empty strings, not null.
     */
    public String mBirthdayYear = "";
    public String mBirthdayMonth = "";
    public String mBirthdayDay = "";
    public String mConstellation = "";
    public String mBloodType = "";
    public String token;
    public String email;
    public String hobby;
    public String weakSubject;
    public int newTaskStep;
    public boolean isAccountActive;


    private String avatar;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImagePath() {
        return imgePath;
    }

    public void setImagePath(String imagePath) {
        imgePath = imagePath;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Two ranges: indices 0 to 8 map to 513 to 521, and 9 and up map from 769, e.g. 2 gives 515
     * and 10 gives 770; the result is also written to graInDbId.
     */
    public int gradeIdtoDbId(int gradeIndex){
        if (gradeIndex < 9){
            graInDbId = 513 + gradeIndex;
        }else{
            graInDbId = 760 + gradeIndex;
        }
        return graInDbId;
    }

    /**
     * Inverse of gradeIdtoDbId: ids of 769 and up subtract 760, all others subtract 513, e.g. 770
     * gives 10 and 515 gives 2; ids below 513 would give a negative index, which is why the rbUser
     * constructor checks them first. graInDbId then holds an index, not a database id.
     */
    public int gradeDbIdToId(int dbId){
        if ( dbId>= 769){
            graInDbId =  dbId -760;
        }else{
            graInDbId = dbId -513;
        }
        return graInDbId;
    }

    public String getSchoolStr() {
        return schoolStr;
    }

    public void setSchoolStr(String schoolStr) {
        this.schoolStr = schoolStr;
    }

    /**
     * @return schoolId in database
     */
    public int getSchInDbId() {
        return schInDbId;
    }

    public void setSchInDbId(int schInDbId) {
        this.schInDbId = schInDbId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /*
     *  @return provId in DB
     */
    public int getProvInDbId() {
        return provInDbId;
    }

    public void setProvInDbId(int provInDbId) {
        this.provInDbId = provInDbId;
    }

    public int getCityInDbId() {
        return cityInDbId;
    }

    public void setCityInDbId(int cityInDbId) {
        this.cityInDbId = cityInDbId;
    }

    public int getDisInDbId() {
        return disInDbId;
    }

    public void setDisInDbId(int disInDbId) {
        this.disInDbId = disInDbId;
    }

    public String getGradeStr(){

        return grade;
    }

    public void setGradeStr(String grade){
        this.grade = grade;
    }

    public Drawable getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(Drawable userIcon) {
        this.userIcon = userIcon;
    }

    public UserInfo(){

    }

    public int unCompleteTask(){
        // number of tasks still open for the current task step
        int count = 0;
        Log.d("UserInfo", "userInfo newTaskStep = " + newTaskStep);
        // Step 0 leaves 3 tasks, steps 1, 2 and 4 leave 2, steps 3, 5 and 6 leave 1, and step 7
        // leaves none; any other value matches no case and returns the initial 0.
        switch (newTaskStep){
            case 0:
                count = 3;
                break;
            case 1:
            case 2:
            case 4:
                count =2;
                break;
            case 3:
            case 5:
            case 6:
                count =1;
                break;
            case 7:
                count = 0;
                break;
        }
        return count;
    }

    public UserInfo(rbUser user){
        int graId;
        // the server sends the grade as a database id; map it to a local grade index
        if (user.mGrade < 513){
            graId = 0;
        }else{
            graId = gradeDbIdToId(user.mGrade);
        }

        setUserName(user.mRealName);

        money = user.mMoney;
        setGrade(graId);
        setUid(user.mUid);

        // graId indexes Constants.GRADE directly, so a converted id must fall inside that array;
        // e.g. mGrade 770 gives index 10 and reads GRADE[10].
        setGradeStr(Constants.GRADE[graId]);
        // The image path comes from a fixed constant, while the server avatar goes into photoPath;
        // the private avatar field is not set here.
        setImagePath(Constants.ICONPATH);

        setProvInDbId(user.mProvinceId);
        setCityInDbId(user.mCityId);
        setDisInDbId(user.mDistrictId);
        setSchInDbId(user.mSchoolId);

        setSchoolStr(user.mSchoolName);
        photoPath = user.mAvatar;
        setPhoneNumber(user.mMobile);
        setAccount(user.mUserName);
        // Any user built from server data is marked active, while the no-argument constructor
        // leaves isAccountActive at false.
        this.isAccountActive = true;
    }

    public String getAccount() {
        return account;
    }
    public String getPassWord() {
        return passWord;
    }

    public String getUserName() {
        return userName;
    }

    public int getGrade(){
        return gradeId;
    }

    public int getProvince() {
        return provincePos;
    }

    public int getCity() {
        return cityPos;
    }

    public int getDistrict() {
        return districtPos;
    }

    public int getSchool() {
        return school;
    }

    public int getGender(){
        return gender;
    }

    public void setAccount(String account){
        this.account = account;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGrade(final int gradeId) {
        this.gradeId = gradeId;
    }

    public void setProvince (final int province){
        this.provincePos = province;
    }
    public void setCity (final int city){
        this.cityPos = city;
    }
    public void setDistrict(final int district){
        this.districtPos = district;
    }
    public void setSchool(final int school){
        this.school = school;
    }
    public void setGender(final int gender){
        this.gender = gender;
    }
    public void setRecieve(final int recieve){
        this.recieve = recieve;
    }
    public int getRecieve(){
        return recieve;
    }
    public void setExpire(int expire) {
        this.expire = expire;
    }
    public int getExpire(){
        return expire;
    }
    public void setAvatar(String avatar){
        this.avatar = avatar;
    }
    public String getAvatar(){
        return avatar;
    }
}
