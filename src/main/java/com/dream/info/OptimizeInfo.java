/*
 * Keeps four static strings that the whole process shares, each null until some caller assigns it.
 */
package com.dream.info;

public class OptimizeInfo {
	public OptimizeInfo() {
	}
	
	public static String mWeakID = null;
	public static String mWeakStr = null;
	public static String mHobbyID = null;
	public static String mHobbyStr = null;
	
}
