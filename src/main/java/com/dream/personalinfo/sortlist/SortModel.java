package com.dream.personalinfo.sortlist;

/**
 * One school row of the sorted list: its id, name and the section letter ("A".."Z" or "#").
 */
public class SortModel {
	private int id;
	private String name;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
