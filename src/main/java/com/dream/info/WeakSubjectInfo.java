/*
 * Holds an id, name and amount; name starts empty rather than null.
 */
package com.dream.info;

public class WeakSubjectInfo {
	public WeakSubjectInfo() {
		name = "";
	}

	public int id;
	public String name;
	public int amount;
}
