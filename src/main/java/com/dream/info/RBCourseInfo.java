/*
 * Groups a user's grade, stage, district and school with ten two-letter int fields.
 */
package com.dream.info;

public class RBCourseInfo {
	/**
	 * grade and stage start at 1 and the two-letter fields at 0; username and uid stay null and 0.
	 */
	public RBCourseInfo() {
		grade = 1;  
		stage = 1;
		districtId = 0; 
		schoolId = 0; 
		schoolName = null; 
		yw = 0; 
		sx = 0;  
		yy = 0;  
		wl = 0;   
		hx = 0;
		sw = 0;	
		ls = 0; 
		dl = 0;  
		zz = 0;  
		kx = 0;
	}
	
	public String username;
	public int uid;  
	public int grade;  
	public int stage;
	public int districtId; 
	public int schoolId; 
	public String schoolName; 
	public int yw;
	public int sx;  
	public int yy;  
	public int wl;   
	public int hx;
	public int sw;	
	public int ls; 
	public int dl;  
	public int zz;  
	public int kx;
}
