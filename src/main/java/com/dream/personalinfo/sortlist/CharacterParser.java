package com.dream.personalinfo.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into its pinyin (lower case, no tones, the first reading of each character);
 * other characters pass through unchanged.
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/** The full pinyin of chs, e.g. "北京四中" gives "beijingsizhong"; "#" for an empty text. */
	public String getSpelling(String chs) {
		if (chs == null || chs.isEmpty()) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
