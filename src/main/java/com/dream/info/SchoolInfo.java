/*
 * Holds a school's name and location ids, with -1 marking each id that is not yet set.
 */
package com.dream.info;

public class SchoolInfo {
	public SchoolInfo() {
		name = "";
		provinceID = -1;
		cityID = -1;
		districtID = -1;
		type = -1;
		id = -1;
	}
	
	public String name;
	public int provinceID;
	public int cityID;
	public int districtID;
	public int type;
	public int id;
}
