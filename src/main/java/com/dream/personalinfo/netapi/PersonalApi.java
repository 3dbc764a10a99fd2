/*
 * Singleton HTTP client. Each public method turns its arguments into name-value pairs through
 * params, which drops nulls and empty values, and hands them to send. send builds a Volley request
 * and passes its JSON answer to answer, which picks the listener callback from errno. GET requests
 * carry the pairs as a URL query, and POST requests carry them as a form body unless raw bytes are
 * given. Building the instance also creates the shared queue and initializes ImageCacheManager and
 * DeviceId, so ImageCacheManager.getInstance stays null until getInstance here has run.
 */
package com.dream.personalinfo.netapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.dream.deviceid.DeviceId;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.imagemanager.ImageCacheManager;
import com.dream.info.RBCourseInfo;
import com.dream.personalinfo.Constants;
import com.dream.personalinfo.LoginingActivity;
import com.dream.personalinfo.R;
import com.dream.personalinfo.ToastShowMessage;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's client of the servers named in BaseApi. Every answer reaches its APIListener later, on
 * the main thread: onResult with the answer's JSON, onTokenInValide for an unknown or expired token,
 * onError with readable text (the server's msg, or VolleyErrorHelper's text when the network fails).
 */
public class PersonalApi {
	private static PersonalApi mInstance;
	private final Context mContext;
	private final RequestQueue mQueue;

	private PersonalApi(Context context) {
		mContext = context;
		// One queue serves every API request and ImageCacheManager's loader.
		mQueue = Volley.newRequestQueue(context);
		ImageCacheManager.init(mQueue);
		DeviceId.init(context);
	}

	public static synchronized PersonalApi getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept, not the caller's, so the long-lived singleton holds
			// no activity.
			mInstance = new PersonalApi(context.getApplicationContext());
		}
		return mInstance;
	}

	/** password may be the typed one or its MD5 digest, as the AccountManager keeps it. */
	public void userLoginEncrypted(String user, String password, String code, int type, APIListener listener) {
		// deviceid is DeviceId.getId() and DeviceId.getLocation() concatenated with no separator.
		send(Method.POST, BaseApi.LOGIN, params("username", user, "password", password, "code", code,
				"type", type, "deviceid", DeviceId.getId() + DeviceId.getLocation()), false, listener);
	}

	public void getVerificationCode(String mobile, int type, APIListener listener) {
		send(Method.POST, BaseApi.GETMSGURI, params("mobile", mobile, "type", type), false, listener);
	}

	public void getVerificationCodeByEmail(String email, int type, APIListener listener) {
		send(Method.POST, BaseApi.GETMSGURIBYEMAIL, params("email", email, "type", type), false, listener);
	}

	public void userRegisterByMobile(String username, String password, String verifyCode, String serial, APIListener listener) {
		send(Method.POST, BaseApi.REGISTERBYMOBILEURI, params("mobile", username, "password", password,
				"code", verifyCode, "serial", serial), false, listener);
	}

	public void resetPasswordByMobile(String username, String serial, String verify, String newPass, APIListener listener) {
		send(Method.POST, BaseApi.RESETPWBYMOBILE, params("username", username, "serial", serial, "code", verify,
				"newpass", newPass), false, listener);
	}

	public void resetPasswordByEmail(String username, String serial, String verify, String newPass, APIListener listener) {
		send(Method.POST, BaseApi.RESETPWBYEMAIL, params("username", username, "serial", serial, "code", verify,
				"newpass", newPass), false, listener);
	}

	public void modifyPassword(int uid, String token, String newPassword, String oldPassword, APIListener listener) {
		send(Method.POST, BaseApi.MODIFYPASSWORD, params("uid", uid, "token", token, "newpass", newPassword,
				"oldpass", oldPassword), false, listener);
	}

	public void bindingPhoneNumber(int uid, String token, String serial, String verifyCode, String mobile, APIListener listener) {
		send(Method.POST, BaseApi.BINDDINGPHONENUMBER, params("uid", uid, "token", token, "serial", serial,
				"code", verifyCode, "mobile", mobile), false, listener);
	}

	public void rebindingPhoneNumber(String oldMobile, String password, int uid, String token, String serial,
			String verifyCode, String newMobile, APIListener listener) {
		send(Method.POST, BaseApi.REBINDDINGPHONENUMBER, params("oldmobile", oldMobile, "password", password,
				"uid", uid, "token", token, "serial", serial, "code", verifyCode, "mobile", newMobile), false, listener);
	}

	public void bindingEmail(int uid, String token, String serial, String verifyCode, String email, APIListener listener) {
		send(Method.POST, BaseApi.BINDDINGEMAIL, params("uid", uid, "token", token, "serial", serial,
				"code", verifyCode, "email", email), false, listener);
	}

	public void rebindingEmail(String oldEmail, String password, int uid, String token, String serial,
			String verifyCode, String newEmail, APIListener listener) {
		send(Method.POST, BaseApi.REBINDDINGEMAIL, params("oldemail", oldEmail, "password", password,
				"uid", uid, "token", token, "serial", serial, "code", verifyCode, "email", newEmail), false, listener);
	}

	/** Sends only the fields the user has set: a blank field stays as the server has it. */
	public void modifyUserInfo(int uid, String token, rbUser user, APIListener listener) {
		// A gender below zero becomes null, which params drops: -1 sends no gender field, while 0
		// sends "0".
		send(Method.POST, BaseApi.MODIFYUSERINFO, params("uid", uid, "token", token, "realname", user.mRealName,
				"gender", user.mGender < 0 ? null : user.mGender, "birth_y", user.mBirthdayYear,
				"birth_m", user.mBirthdayMonth, "birth_d", user.mBirthdayDay, "constellation", user.mConstellation,
				"bloodtype", user.mBloodType, "avatar", user.mAvatar), false, listener);
	}

	/** A 0 id is not sent, so the server keeps what it has; schoolId -1 with schoolName adds a school. */
	public void modifyUserCourseInfo(String token, RBCourseInfo info, APIListener listener) {
		// The uid is both appended to the URL path and sent in the form.
		send(Method.POST, BaseApi.MODIFYUSERCOURSEINFO + info.uid, params("token", token, "uid", info.uid,
				"username", info.username, "grade", set(info.grade), "stage", set(info.stage),
				"districtId", set(info.districtId), "schoolId", set(info.schoolId), "schoolName", info.schoolName,
				"yw", set(info.yw), "sx", set(info.sx), "yy", set(info.yy), "wl", set(info.wl), "hx", set(info.hx),
				"sw", set(info.sw), "zz", set(info.zz), "ls", set(info.ls), "dl", set(info.dl), "kx", set(info.kx)),
				false, listener);
	}

	public void getDistricts(int pid, int level, APIListener listener) {
		// Only the district and school lookups pass jsonError true, so only their onError gets the
		// whole JSON answer.
		send(Method.GET, BaseApi.GETDISTRICTS, params("pid", pid, "level", level), true, listener);
	}

	public void getSchoolList(int provinceId, int cityId, int districtId, int type, APIListener listener) {
		send(Method.GET, BaseApi.GETSCHOOL, params("province_id", provinceId, "city_id", cityId,
				"district_id", districtId, "type", type), true, listener);
	}

	public void getCourses(String stage, int grade, APIListener listener) {
		send(Method.GET, BaseApi.GETCOURSES, params("stage", stage, "grade", grade), false, listener);
	}

	public void getRecommendBooks(RBCourseInfo info, int subject, APIListener listener) {
		// grade and stage do not go through set, so a zero value is still sent; only a zero school
		// or district id is dropped.
		send(Method.GET, BaseApi.GETRECOMMENDBOOKS, params("uid", info.uid, "grade", info.grade, "stage", info.stage,
				"schoolId", set(info.schoolId), "districtId", set(info.districtId), "subject", subject), false, listener);
	}

	public void getBooksList(String stage, int grade, int subject, int edition, int press, APIListener listener) {
		// An edition or press of 0 is left out of the query.
		send(Method.GET, BaseApi.GETBOOKLIST, params("stage", stage, "grade", grade, "subject", subject,
				"edition", set(edition), "press", set(press)), false, listener);
	}

	public void getHobby(int uid, APIListener listener) {
		send(Method.GET, BaseApi.GETHOBBY, params("uid", uid), false, listener);
	}

	public void getWeakSubject(int uid, APIListener listener) {
		send(Method.GET, BaseApi.GETWEAKSUBJECT, params("uid", uid), false, listener);
	}

	public void modifyHobbyWeak(int uid, String hobbyIds, String weakIds, APIListener listener) {
		send(Method.POST, BaseApi.MODIFYHOBBYWEAK, params("uid", uid, "hobby", hobbyIds, "weak", weakIds), false, listener);
	}

	/** The image's bytes are the body, uid and token the query; onResult's answer holds the new "avatar" URL. */
	public void uploadIcon(int uid, String token, byte[] image, APIListener listener) {
		// uid and token go in the URL because the body is taken by the image bytes.
		send(Method.POST, BaseApi.UPLOADICON + "?" + query(params("uid", uid, "token", token)), null, image, false, listener);
	}

	/** onResult gets the Bitmap at url. */
	public void downLoadImage(String url, final APIListener listener) {
		// A maximum width and height of 0 decode the image at full size. This request bypasses
		// answer, so there is no errno or token check, and failures reach onError through
		// VolleyErrorHelper.
		mQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				listener.onResult(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(VolleyErrorHelper.getMessage(error, mContext));
			}
		}));
	}

	/** Opens the user's session on the book server; nobody waits for the answer. */
	public void loginBookInfoService(PersonalApi api, LocalUserInfo info) {
		// Sends through the given api instance; the empty listener discards every outcome.
		api.send(Method.POST, BaseApi.GETUSERBOOKINFO, params("uid", info.uid, "username", info.userName,
				"token", info.token), false, new APIListener() {
			@Override
			public void onResult(Object result) {
			}

			@Override
			public void onError(Object error) {
			}

			@Override
			public void onTokenInValide() {
			}
		});
	}

	/** The session has ended: closes the dialog (it may be null), says so and opens the login screen. */
	public void tokenInvalid(Activity activity, ProgressDialog dialog) {
		// The isShowing check skips a dialog that is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ToastShowMessage.showToastMessage(activity, activity.getString(R.string.token_invalid));
		// The calling activity is not finished here, so the login screen opens on top of it.
		activity.startActivity(new Intent(activity, LoginingActivity.class));
	}

	/** The cover path under BaseApi.BOOKCOVERHOST with params as its query; "" and absolute URLs are kept. */
	public static String MakeBookCoverURL(String path, LinkedHashMap<String, Object> params) {
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return BaseApi.BOOKCOVERHOST + path + "?" + query(params);
	}

	private static Integer set(int id) {
		// Turns 0 into null so params leaves the field out; any other id is boxed unchanged.
		return id == 0 ? null : id;
	}

	/** Pairs of name and value; a null or empty value is left out. */
	private static Map<String, String> params(Object... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Even indexes are names and the next index is their value, so arguments must come as
		// name, value pairs with an even count. LinkedHashMap keeps their order, and a repeated
		// name keeps its first position but takes the last value.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null && pairs[i + 1].toString().length() > 0) {
				map.put(pairs[i].toString(), pairs[i + 1].toString());
			}
		}
		return map;
	}

	private static String query(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// Both parts are URL-encoded as UTF-8 and joined with "&"; {uid=7, token=a b}
				// gives "uid=7&token=a+b".
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** jsonError: onError gets the whole {"errno","msg"} answer (its toString is the JSON), not just msg. */
	private void send(int method, String url, final Map<String, String> params, final boolean jsonError,
			final APIListener listener) {
		send(method, url, params, null, jsonError, listener);
	}

	/** body, when not null, is sent as it is in place of the form-encoded params. */
	private void send(int method, String url, final Map<String, String> params, final byte[] body,
			final boolean jsonError, final APIListener listener) {
		// For GET the pairs become the URL query; for other methods Volley form-encodes getParams
		// as the body.
		Request<JSONObject> request = new Request<JSONObject>(method, method == Method.GET ? url + "?" + query(params) : url,
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(VolleyErrorHelper.getMessage(error, mContext));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// A raw body replaces the form encoding, and the content type changes to
				// octet-stream with it.
				return body != null ? body : super.getBody();
			}

			@Override
			public String getBodyContentType() {
				return body != null ? "application/octet-stream" : super.getBodyContentType();
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					// A body that is not a UTF-8 JSON object becomes a ParseError, which Volley
					// hands to the error listener and so to onError.
					return Response.success(new JSONObject(new String(response.data, "UTF-8")), null);
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject answer) {
				answer(answer, jsonError, listener);
			}
		};
		// Answers are never cached, and the shared tag lets every API request be cancelled
		// together through the queue.
		request.setShouldCache(false);
		request.setTag(Constants.APIREQUESTTAG);
		mQueue.add(request);
	}

	private static void answer(JSONObject answer, boolean jsonError, APIListener listener) {
		// A missing errno counts as success, so any JSON object without one reaches onResult.
		int errno = answer.optInt("errno", ErrorCode.SUCCEED);
		// Any of these three codes means the session is gone, and it goes to onTokenInValide
		// before any onError check.
		if (errno == ErrorCode.TOKEN_INVALID1 || errno == ErrorCode.TOKEN_INVALID2 || errno == ErrorCode.UNLOGIN) {
			listener.onTokenInValide();
		} else if (errno != ErrorCode.SUCCEED) {
			// With jsonError false, the listener gets only the MESSAGE field's text, or "" if that
			// field is missing.
			listener.onError(jsonError ? answer : answer.optString(ErrorCode.MESSAGE));
		} else {
			listener.onResult(answer);
		}
	}
}
