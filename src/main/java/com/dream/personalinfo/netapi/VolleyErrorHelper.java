/*
 * Turns a request error into one of the fixed messages in BaseApi.
 */
package com.dream.personalinfo.netapi;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

public class VolleyErrorHelper {

	/**
	 * Checks run in order and the first match wins; anything else, null included, gets the generic
	 * message.
	 */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return  BaseApi.TimoutError;
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return BaseApi.NoInternet;
		}
		return BaseApi.Generic_error;
	}

	private static boolean isNetworkProblem(Object error) {
		System.out.println("---------------- net error = "+error);
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		return BaseApi.ServerProblem;
	}
}
