/*
 * Holds the service endpoint URLs, built by joining fixed paths onto a few base hosts. Each base
 * host first passes through host(). Static fields initialise in textual order, so a host must stay
 * declared above every URL built from it. If a URL field is moved above its host, it concatenates
 * "null" instead.
 */
package com.dream.personalinfo.netapi;

public class BaseApi {
	/** The system property personalinfo.server, when set, names a base URL on this machine that replaces every host below, paths kept. */
	static String host(String url) {
		String base = System.getProperty("personalinfo.server");
		return base == null ? url : url.replaceFirst("^\\w+://[^/]+", base);
	}

	public static String HOST = host("https://account.edu-vendor.example");
	public static String USERHOST = host("http://user.edu-vendor.example");
	public static String RESHOST = host("http://res.edu-vendor.example");

	public static String REGISTERBYEMAILURI = HOST + "/email/register";
	public static String ACCOUNTSTATUSURI = HOST + "/member/status";
	public static String ACCOUNTCOUNTURI = HOST + "/member/count";
	public static String REACTEMAILURI = HOST + "/email/reactivate";
	public static String RESETPWVERIFYURI = HOST + "/email/verify";
	public static String CHECKTOKEN = HOST + "/token/check";

	/**
	 * Returned by VolleyErrorHelper.getMessage for a timeout, a network failure, a server or auth
	 * failure and any other error, in that order.
	 */
	public static String TimoutError = "连接超时";
	public static String NoInternet = "网络连接失败";
	public static String ServerProblem = "服务器连接出错";
	public static String Generic_error = "未知错误";

	public static String REGISTERBYMOBILEURI = HOST + "/mobile/register";
	public static String LOGIN = HOST + "/member/login";
	public static String GETUSERINFO = HOST + "/profile/get";
	public static String MODIFYUSERINFO = HOST + "/profile/edit";
	public static String RESETPWBYMOBILE = HOST + "/mobile/resetpwd";
	public static String RESETPWBYEMAIL = HOST + "/email/resetpwd";
	public static String GETMSGURI = HOST + "/mobile/verify";
	public static String GETMSGURIBYEMAIL = HOST + "/email/verify";
	public static String MODIFYPASSWORD = HOST + "/member/chpwd";
	public static String UPLOADICON = HOST + "/upload/avatar";
	public static String BINDDINGPHONENUMBER = HOST + "/mobile/bind";
	public static String REBINDDINGPHONENUMBER = HOST + "/mobile/rebind";
	public static String BINDDINGEMAIL = HOST + "/email/bind";
	public static String REBINDDINGEMAIL = HOST + "/email/rebind";

	public static String HOST1 = host("http://tiku.edu-vendor.example/api/");
	public static String BOOKCOVERHOST = host("http://contres.edu-vendor.example/");
	/**
	 * Copies HOST1's value at class load. Later assignments to the non-final HOST1 do not reach
	 * BOOKHOST or the URLs built from it.
	 */
	public static String BOOKHOST = HOST1;

	public static String USERS = HOST1 + "users/";
	public static String GETBOOKLIST = BOOKHOST + "books";
	public static String GETRECOMMENDBOOKS = HOST1 + "books/recommend";
	public static String GETDISTRICTS = HOST1 + "districts";
	public static String GETSCHOOL = HOST1 + "schools";
	public static String MODIFYUSERCOURSEINFO = HOST1 + "users/";
	public static String GETUSERBOOKINFO = HOST1 + "login";
	public static String GETCOURSES = HOST1 + "courses";
	public static String HOST2 = host("http://203.0.113.37:8091/");
	public static String GETWEAKSUBJECT = HOST2 + "v1/interest/weaks";
	public static String GETHOBBY = HOST2 + "v1/interest/hobbies";
	public static String MODIFYHOBBYWEAK = HOST2 + "v1/interest/modify";
	public static String GETHOBBYWEAK = HOST2 + "v1/profile/base";

}
