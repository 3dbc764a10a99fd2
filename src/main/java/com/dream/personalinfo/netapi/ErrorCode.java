/*
 * Numeric result codes compared against server responses, plus the JSON key under which a message
 * is read.
 */
package com.dream.personalinfo.netapi;

public class ErrorCode {
	public final static int SUCCEED = 0;
	public final static String MESSAGE = "msg";
	public final static int TOKEN_INVALID1 = 7200;
	public final static int ACCOUNT_PASSWORD_ERROR = 7004;
	public final static int PROHIBIT = 6000;
	public final static int SERVERS_CLOSE = 6001;
	public final static int ILLEGAL_UNSUPPORT_CLIENT = 6002;
	public final static int UNAUTHORIZED_MACHINE = 6003;
	public final static int BLACKLIST_USER = 6004;
	public final static int UNLOGIN = 7009;
	public final static int TOKEN_INVALID2 = 7222;
	/**
	 * Same value as TOKEN_INVALID1, so the two cannot both be case labels in one switch.
	 */
	public final static int BOOK_TOKEN_INVALID = 7200;
	public final static int ACCOUNT_NOT_ACTIVITY= 7132;
	
	public final static int ERROR_EMPTY_HOBBYWEAK =7201;
	public final static int ERROR_EMPTY_DATA= 7013;
	public final static int OUT_QUOTA = 7012;
}
