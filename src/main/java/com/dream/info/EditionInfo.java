/*
 * Describes an edition as an id and name plus four stacks that are read in parallel, where index i
 * in each stack belongs to the same book.
 */
package com.dream.info;

import java.util.Stack;

public class EditionInfo implements Cloneable {
	public int editionId;
	public String editionName;
	
	public EditionInfo() {
		editionId = 0;
		coverPath = new Stack<String>();
		bookId = new Stack<Integer>();
		bookName = new Stack<String>();
		gradeId = new Stack<Integer>();
	}
	
	
	
	/**
	 * Builds a fresh instance instead of calling super.clone, so it never throws
	 * CloneNotSupportedException; it copies entries up to gradeId.size(), so the other three
	 * stacks must be at least that long or get throws.
	 */
	public Object clone() throws CloneNotSupportedException {
		EditionInfo editionInfo = new EditionInfo();
		editionInfo.editionId = editionId;
		editionInfo.editionName = editionName;
		for(int index = 0; index < gradeId.size(); index++) {
			editionInfo.coverPath.push(coverPath.get(index));
			editionInfo.bookId.push(bookId.get(index));
			editionInfo.bookName.push(bookName.get(index));
			editionInfo.gradeId.push(gradeId.get(index));
		}
		return editionInfo;
	}
	public Stack<String> coverPath;
	public Stack<Integer> bookId;
	public Stack<String> bookName;
	public Stack<Integer> gradeId;
}
