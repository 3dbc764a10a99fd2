/*
 * Holds one book's ids and names; the constructor sets subjectId to 1 and the strings to empty,
 * and leaves gradeId at 0.
 */
package com.dream.info;

public class BookInfo {
	public BookInfo() {
		bookName = "";
		bookId = 0;
		subjectId = 1;
		editionId = 0;
		editionName = "";
		coverPath = "";
		pressId = 0;
		pressName = "";
		barCode = "";
	}
	public String toString() {
		// Prints editionId to standard output, then returns Object's default text.
		System.out.println("BookInfo" + "__" + "editionId = " + editionId + "\n");
		return super.toString();
	}
	public String bookName;
	public int bookId;
	public int gradeId;
	public int subjectId;
	public int editionId;
	public String editionName;
	public String coverPath;
	public int pressId;
	public String pressName;
	public String barCode;
}
