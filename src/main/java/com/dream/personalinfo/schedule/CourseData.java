/*
 * A serializable timetable cell holding weekday, period, span, course name, times, reminder
 * settings and a color index. The color index select is tied to a color group: createColorbyGroup
 * picks an index from a group and getColorGroup maps an index back to its group, so their sets of
 * numbers must stay in step. The schedule reader uses only the weekday, period and name.
 */
package com.dream.personalinfo.schedule;

import java.io.Serializable;
import java.util.Random;

public class CourseData implements Serializable{

	public int _id; // 该表中的id
	public int id;
	/**
	 * Groups are assigned to this index in createColorbyGroup and read back in getColorGroup.
	 */
	public int select;		// 该节课的颜色

	private static final	long serialVersionUID = 2979545627210927374L;

	private int wide;
	private int height = 1; // 当前这节课持续的节数
	private int xp = -1; // 第xp天，星期几
	private int yp = -1; // 第yp节课
	public String course = new String("?"); // 课程
	private int isFirstone = 0;
	private String ringset = "";
	private String mom = "";
	public static final int isSpace = 0;
	public static final int isAdding = 1;
	public static final int isDrawed = 2;
	/**
	 * One of isSpace, isAdding or isDrawed; getColorGroup reports a group only for isDrawed.
	 */
	private int State = isSpace;
	public	String startTime = new String("?");
	public	String stopTime = new String("?");
	public String remark = new String("?");
	public	int tip = 1;// 提醒，0， 1，2
	public int tipSwitch = 1;// 开关，0， 1
	public int tipTime = 5;// 时间
	public int tipCicle = 1;// 循环模式，0， 1，2
	public String tipSongUrl = new String("?");
	public int alarmId = 0;
	
	/**
	 * Color indexes of group 4; they must match the group-4 case labels in getColorGroup.
	 */
	private int[] groupFour = new int[] { 0, 2, 5, 6, 9, 15 };
	/**
	 * Color indexes of group 5, mirrored by the group-5 case labels in getColorGroup.
	 */
	private int[] groupFive = new int[] { 4, 7, 13, 10, 11,	8, 14 };
	/**
	 * This constructor and the one taking only a name pick a random color; the other two leave
	 * select at 0.
	 */
	public CourseData(int xp, int yp, int height, String course) {
		super();
		this.xp = xp;
		this.yp = yp;
		this.height = height;
		this.course = course;
		initColor();
	}

	public CourseData(int xp, int yp, String course) {
		super();
		this.xp = xp;
		this.yp = yp;
		this.height = height;
		this.course = course;
	}
	
	public CourseData(String course) {
		super();
		this.course = course;
		initColor();
	}
	public CourseData() {
		super();
		State = isSpace;
	}
	
	public int getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public int getTip() {
		return tip;
	}
	public void setTip(int tip) {
		this.tip = tip;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getTipSwitch() {
		return tipSwitch;
	}
	public void setTipSwitch(int tipSwitch) {
		this.tipSwitch = tipSwitch;
	}
	public int getTipTime() {
		return tipTime;
	}
	public void setTipTime(int tipTime) {
		this.tipTime = tipTime;
	}
	public int getTipCicle() {
		return tipCicle;
	}
	public void setTipCicle(int tipCicle) {
		this.tipCicle = tipCicle;
	}
	public String getTipSongUrl() {
		return tipSongUrl;
	}
	public void setTipSongUrl(String tipSongUrl) {
		this.tipSongUrl = tipSongUrl;
	}
	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
	/**
	 * Picks a color index from 0 to 6.
	 */
	public void initColor() {
		Random rand = new Random();
		select = rand.nextInt(7);
	}

	public int getCourseColor() {
		return 1;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}
	
	/**
	 * Groups 1 to 3 each have one fixed index, while groups 4 and 5 draw a random index over their
	 * whole array; any other group leaves select unchanged. Example: group 4 may give 9, which
	 * getColorGroup maps back to 4.
	 */
	public void createColorbyGroup(int group) {
		Random rand = new Random();
		switch (group) {
		case 1:
			select = 1;
			break;
		case 2:
			select = 3;
			break;
		case 3:
			select = 12;
			break;
		case 4:
			select = groupFour[rand.nextInt(6)];
			break;
		case 5:
			select = groupFive[rand.nextInt(7)];

			break;
		default:
			break;
		}

	}

	/**
	 * Returns 0 unless the cell is drawn. An index outside every group is reset to 1 and reported
	 * as group 1, so this getter can change select.
	 */
	public int getColorGroup() {
		int group = 0;
		if (getState() == isDrawed) {
			switch (select) {
			case 0:
			case 2:
			case 5:
			case 6:
			case 9:
			case 15:
				group = 4;
				break;
			case 1:
				group = 1;
				break;
			case 3:
				group = 2;
				break;
			case 4:
			case 7:
			case 8:
			case 10:
			case 11:
			case 13:
			case 14:
				group = 5;
				break;
			case 12:
				group = 3;
				break;
			default:
				select = 1;
				group = 1;

			}
		}
		return group;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getYp() {
		return yp;
	}

	public void setYp(int yp) {
		this.yp = yp;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public int isFirstone() {
		return isFirstone;
	}

	public void setFirstone(int isFirstone) {
		this.isFirstone = isFirstone;
	}

	public String getMom() {
		return mom;
	}

	public void setMom(String mom) {
		this.mom = mom;
	}

	public String getRingset() {
		return ringset;
	}

	public void setRingset(String ringset) {
		this.ringset = ringset;
	}
}
