/*
 * Parallel lookup tables of 13 grades in which each index maps to an id, a name, a stage id and a
 * stage name.
 */
package com.dream.info;

public class GradeInfo {
	/**
	 * Indexes 5 and 6 share id 5 and the same name but have stage 1 and stage 2; ISSHOWSTAGE is
	 * true only at 0, 6 and 10, the first index of each stage.
	 */
	public final int[] GRADEID = {0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 10, 11};
    public final String[] GRADENAME = {"一年级","二年级",  "三年级", "四年级", "五年级", "六年级", "六年级", "七年级", "八年级", "九年级", "高一","高二", "高三"};
    public final int[] STAGEID = {1,1,1,1,1,1,2,2,2,2,3,3,3};
    public final boolean[] ISSHOWSTAGE = {true,false,false,false,false,false,true,false,false,false,true,false,false};
    public final String[] STAGENAME={"小学","小学","小学","小学","小学","小学","初中","初中","初中","初中","高中","高中","高中"};

}
