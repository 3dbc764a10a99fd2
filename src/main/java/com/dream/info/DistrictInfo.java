/*
 * Holds a district's id, name, level and pid; with no constructor, the ints start at 0 and name at
 * null.
 */
package com.dream.info;

public class DistrictInfo {
	public int id;
	public String name;
	public int level;
	public int pid;
}
