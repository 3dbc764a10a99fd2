/*
 * Holds the shared values of the personal-info module: status codes, intent action and extra keys,
 * subject and grade tables, local storage paths, profile field names and email domain data. Nearly
 * everything is static and fixed when the class loads. The three instance fields are localized
 * messages, so they need an instance built with a Context. Several arrays are parallel tables that
 * line up with numbered constants, so their order matters.
 */
package com.dream.personalinfo;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	/**
	 * Resolves the three localized messages once per instance, so the Context passed in must have
	 * its resources loaded. A missing resource id makes getString throw
	 * Resources.NotFoundException, and then no object is built.
	 */
	public Constants(Context c) {
		WIFITIPS1 = getStringByID(c, R.string.wifitips1);
		GETINFOFAIL = getStringByID(c, R.string.get_info_fail);
		GETICONFAIL = getStringByID(c, R.string.get_icon_fail);
	}

	/**
	 * Thin helper over the Context resources; the constructor calls it once for each localized
	 * field.
	 */
	public static String getStringByID(Context c, int id) {
		return c.getResources().getString(id);
	}

	/**
	 * Three status codes from 0 to 2 that track a data fetch: in progress, failed and succeeded.
	 */
	public static final int STATUS_GETTING = 0;
	public static final int STATUS_GETTINGFAIL = 1;
	public static final int STATUS_GETTINGSUCCESS = 2;

	public static final String APPSEC2 = "YOUR_APP_SECRET";
	public static final String APPID2 = "YOUR_APP_ID";

	public static final String APIREQUESTTAG = "personalReqTag";

	/**
	 * School stages are numbered from 1 and line up with STAGE after subtracting one, so
	 * SCHOOL_CHUZHONG (2) gives STAGE[1], "chuzhong".
	 */
	public static final int SCHOOL_XIAOXUE = 1;
	public static final int SCHOOL_CHUZHONG = 2;
	public static final int SCHOOL_GAOZHONG = 3;

	public static final String SCHOOL_TAG = "school";
	public static final String ISFROMGUIDE = "isfromguide";

	public static final String TYPE = "type";
	public static final String PARAM_FROM_OPTIMIZE = "fromoptimize";

	/**
	 * Action identifiers; all but KEY_ACCOUNT_REG_FINISH share the personalInfo_ prefix, while
	 * that one uses a package-style name.
	 */
	public static final String ACTION_MODIFY = "personalInfo_modify";
	public static final String ACTION_MODIFY_OTHER = "personalInfo_modify_other";
	public static final String ACTION_GETNEWINFO = "personalInfo_get_new_info";
	public static final String ACTION_LOGIN = "personalInfo_login";
	public static final String ACTION_MODIFYBOOKS = "personalInfo_modifybooks";
	public static final String ACTION_MODIFYWEAKHOBBY = "personalInfo_modifyweakhobby";
	public static final String ACTION_EXIT = "personalInfo_exit";
	public static final String KEY_ACCOUNT_REG_FINISH = "com.readboy.dreamservice.ACCOUNT_REG_FINISH";

	/**
	 * Localized message texts set by the constructor; unlike the static values, they exist only on
	 * an instance.
	 */
	public final String WIFITIPS1, GETINFOFAIL, GETICONFAIL;
	/**
	 * User-facing messages for a wrong clock: one asks the user to correct the system time, the
	 * other reports an expired signature.
	 */
	public static final String CORRECTTIME = "请校准系统时间";
	public static final String TIMEERROR = "签名过期";

	public static final String TOKENKEY = "tokenValue";
	public static final String EXPIREKEY = "token_value_time";

	/**
	 * Subject numbers run from 1 to 10 in the same order as the three arrays below, so the number
	 * minus one is the index. For example, SUBJECT_MATH (2) gives SUBJECT[1], "sx".
	 */
	public final static int SUBJECT_CHINESE = 1;
	public final static int SUBJECT_MATH = 2;
	public final static int SUBJECT_ENGLISH = 3;
	public final static int SUBJECT_PHYSICS = 4;
	public final static int SUBJECT_CHEMISTRY = 5;
	public final static int SUBJECT_BIOLOGY = 6;
	public final static int SUBJECT_POLITICS = 7;
	public final static int SUBJECT_HISTORY = 8;
	public final static int SUBJECT_GEOGRAPHY = 9;
	public final static int SUBJECT_SCIENCE = 10;

	/**
	 * Parallel ten-entry tables of textbook labels, display names and short codes; their order
	 * must stay matched with the SUBJECT_ numbers.
	 */
	public static final String[] SUBJECT_TEACHING_MATERIAL = { "语文教材", "数学教材",
			"英语教材", "物理教材", "化学教材", "生物教材", "政治教材", "历史教材", "地理教材", "科学教材" };
	public static final String[] SUBJECT_NAME = { "语文", "数学", "英语", "物理", "化学", "生物",
			"政治", "历史", "地理", "科学" };
	public static final String[] SUBJECT = { "yw", "sx", "yy", "wl", "hx", "sw",
			"zz", "ls", "dl", "kx" };
	public static final String PARAM_ALLSUBJECT = "allsubject";
	public static final String PARAM_SUBJECT = "subject";
	public static final String PARAM_PHONE_NUMBER = "phonenumber";
	public static final String PARAM_BOOKNAME = "bookname";
	public static final String PARAM_BOOKID = "bookid";
	public static final String PARAM_EDITIONID = "editionid";
	public static final String PARAM_EDITIONNAME = "editionname";
	public static final String PARAM_GRADE = "grade";
	public static final String PARAM_STAGE = "stage";
	public static final String PARAM_PROVINCEID = "provinceid";
	public static final String PARAM_CITYID = "cityid";
	public static final String PARAM_DISTRICTID = "districtid";
	public static final String PARAM_SCHOOL = "school";
	public static final String PARAM_SCHOOLID = "schoolid";
	public final static String PARAM_PROVINCESTR = "provincestr";
	public final static String PARAM_CITYSTR = "citystr";
	public final static String PARAM_DISTRICTSTR = "districtstr";
	public final static String PARAM_BOOKCOVERPATH = "bookcoverpath";
	public static final String PARAM_SCHOOL_TYPE = "schooltype";

	/**
	 * Keys for a grade as number, label and stage; GRADESTAGE holds the same text as PARAM_STAGE
	 * and T_STAGE.
	 */
	public static final String GRADEINT = "gradeInt";
	public static final String GRADESTR = "gradeStr";
	public static final String GRADESTAGE = "stage";

	/**
	 * Camel-case field names for book records, separate from the lower-case PARAM_ keys that carry
	 * the same values.
	 */
	public static final String FIELD_BOOKNAME = "bookName";
	public static final String FIELD_BOOKID = "bookId";
	public static final String FIELD_EDITIONID = "editionId";
	public static final String FIELD_EDITIONNAME = "editionName";
	public static final String FIELD_BOOKCOVERPATH = "cover";

	public static final String DISTRICT_PROVINCE = "province";
	public static final String DISTRICT_CITY = "city";
	public static final String DISTRICT_DISTRICT = "district";
	public static final String ISFORBIDANIMATION = "isforbidanimation";

	public static final String ACCOUNT_TYPE = "com.dream.account";
	public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
	public static final String SELECTBOOKANDSAVE = "selectbookandsave";
	// Local file path
	public static final String ROOTPATH = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * ROOTPATH is read once when the class loads, so these paths stay fixed for the whole process;
	 * with a storage root R, the icon folder is R/personalinfo/profile/img.
	 */
	public static final String USERINFOPATH = ROOTPATH + "/personalinfo/profile";
	public static final String ICONPATH = USERINFOPATH + "/img";
	public static final String IMGTYPE = ".jpg";
	public static String PHOTOTYPE = "avatar";

	/**
	 * Key names for the user profile attributes; the book entries each hold the chosen textbook
	 * for one subject.
	 */
	public static String T_ID = "id";
	public static String T_BLOB = "imageStr";
	public static String T_USERNAME = "userName";
	public static String T_REALNAME = "realName";
	public static String T_GRADE = "grade";
	public static String T_GRADEID = "gradeId";
	public static String T_STAGE = "stage";
	public static String T_MOBILE = "mobile";
	public static String T_EMAIL = "email";
	public static String T_PW = "password";
	public static String T_UID = "uid";
	public static String T_PROVINCEID = "provinceId";
	public static String T_CITYID = "cityId";
	public static String T_DISTRICT = "districtId";
	public static String T_PROVSTR = "provStr";
	public static String T_CITYSTR = "cityStr";
	public static String T_DISTRICTSTR = "districtStr";
	public static String T_SCHSTR = "schoolStr";
	public static String T_SCHID = "schoolId";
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
	public static String T_WEAKSUBJECT = "weaksubject";
	public static String T_HOBBY = "hobby";
	public static String T_SUPERSCHOLARLEVEL = "superscholarlevel";
	public static String T_TOKEN = "accessToken";
	public static String T_GENDER = "gender";
	public static String T_RECEIVE = "recieve";
	public static String T_EXPIRE = "access_expire";
	public static String T_AVATAR = "avatar";

	public static String T_BIRTHDAYYEAR = "birthdayyear";
	public static String T_BIRTHDAYMONTH = "birthdaymonth";
	public static String T_BIRTHDAYDAY = "birthdayday";
	public static String T_CONSTELLATION = "constellation";
	public static String T_BLOODTYPE = "bloodtype";

	/**
	 * Twelve grade labels in order: the first six are primary school, the next three middle school
	 * and the last three high school, matching the three STAGE codes.
	 */
	public static final String[] GRADE = { "一年级", "二年级", "三年级", "四年级", "五年级",
			"六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三" };
	/**
	 * Stage codes in the same order as SCHOOL_XIAOXUE through SCHOOL_GAOZHONG.
	 */
	public static final String[] STAGE = { "xiaoxue", "chuzhong", "gaozhong" };

	public static String baiduUri = "http://www.baidu.com";
	// 配置有哪些自动登录邮箱
	public final static String[] AUTO_EMAILS = { "@163.com", "@sina.com",
			"@qq.com", "@126.com", "@gmail.com", "@sohu.com" };

	/**
	 * Email pattern: one or more allowed characters in dot-separated local parts, then domain
	 * labels that start and end with a letter or digit and may contain hyphens, with at least one
	 * dot after the at sign.
	 */
	public final static String EMAIL_MATCH = "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
	// 邮箱登陆URL
	public static Map<String, String> EMAILMAP = new HashMap<String, String>() {
		{
			// Filled by an instance initializer of an anonymous HashMap subclass. Keys use the
			// same "@domain" form as AUTO_EMAILS, and each of its six entries has a key here, so
			// looking up an address suffix that includes the at sign finds a login page; three
			// further domains are also covered.
			put("@163.com", "http://ipad.mail.163.com");
			put("@qq.com", "http://w.mail.qq.com");
			put("@sina.com", "http://mail.sina.com.cn");
			put("@126.com", "http://ipad.mail.126.com");
			put("@gmail.com", "https://accounts.google.com");
			put("@yahoo.com", "http://mail.cn.yahoo.com");
			put("@189.com", "http://webmail3.189.cn/webmail");
			put("@sohu.com", "http://mail.sohu.com");
			put("@139.com", "http://html5.mail.10086.cn");
		}
	};
}
