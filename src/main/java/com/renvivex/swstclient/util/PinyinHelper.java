package com.renvivex.swstclient.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Writes Chinese characters in pinyin with plain ASCII letters ("中文" gives "zhong wen", ü is
 * written v); other text passes through. pinyin4j does the work, on every Android version.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * A character with several readings is written with its first; syllables are parted by a
     * space.
     */
    public String toPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        boolean afterSyllable = false;
        for (char c : text.toCharArray()) {
            String[] readings;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings != null && readings.length > 0) {
                if (afterSyllable) {
                    pinyin.append(' ');
                }
                pinyin.append(readings[0]);
                afterSyllable = true;
            } else {
                pinyin.append(c);
                afterSyllable = false;
            }
        }
        return pinyin.toString();
    }
}
