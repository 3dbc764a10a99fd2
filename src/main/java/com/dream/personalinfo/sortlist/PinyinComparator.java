package com.dream.personalinfo.sortlist;

import java.util.Comparator;

/**
 * Orders rows by their section letter, with "#" after "Z"; rows of one letter keep their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		boolean aOther = "#".equals(a.getSortLetters()), bOther = "#".equals(b.getSortLetters());
		if (aOther || bOther) {
			return aOther == bOther ? 0 : (aOther ? 1 : -1);
		}
		return a.getSortLetters().compareTo(b.getSortLetters());
	}
}
