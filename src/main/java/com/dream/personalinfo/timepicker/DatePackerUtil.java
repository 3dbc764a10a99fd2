package com.dream.personalinfo.timepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Labels for the birthday wheels: years up to the current one, months and days without a
 * leading zero ("1月", "1日"), and the leap-year test.
 */
public class DatePackerUtil {
	private static final int FIRST_YEAR = 1950;

	/** "1950年" up to the current year, ascending. */
	public static List<String> getBirthYearList() {
		List<String> list = new ArrayList<String>();
		int last = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = FIRST_YEAR; i <= last; i++) {
			list.add(i + "年");
		}
		return list;
	}

	/** "1月" up to last + "月". */
	public static List<String> getBirthMonthList(int last) {
		return numbered(last, "月");
	}

	/** "1日" up to last + "日"; last is the day count (28 to 31, or today in the current month). */
	public static List<String> getBirthDayList(int last) {
		return numbered(last, "日");
	}

	/** A leap year: divisible by 4 and not by 100, or by 400. False when the text is no number. */
	public static boolean isLeapYear(String year) {
		try {
			int y = Integer.parseInt(year.trim());
			return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static List<String> numbered(int last, String suffix) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= last; i++) {
			list.add(i + suffix);
		}
		return list;
	}
}
