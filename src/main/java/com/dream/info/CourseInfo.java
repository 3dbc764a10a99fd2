/*
 * Holds one course's ids, names and its book's edition and cover; the constructor sets every int
 * to 0 and every string to empty.
 */
package com.dream.info;

public class CourseInfo {
	public CourseInfo() {
		courseId = 0;
		stage = 0;
		subject = 0;
		name = "";
		shortName = "";
		bookId = 0;
		editionId = 0;
		bookCoverPath = "";
		editionName = "";
		bookName = "";
	}
	
	public String toString() {
		return super.toString();
	}
	
	public int courseId;
	public int stage;
	public int subject;
	public String name;
	public String shortName;
	public int bookId;
	public int editionId;
	public String bookCoverPath;
	public String editionName;
	public String bookName;
}
