/*
 * Wraps ten string slots that start null.
 */
package com.dream.info;

public class SubjectInfo {
	public SubjectInfo() {
		subjectInfos = new String[10];
	}
	
	public String[] subjectInfos;
}
