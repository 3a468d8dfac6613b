package com.renvivex.swstclient.util;

import android.icu.text.Transliterator;

/**
 * Writes Chinese characters in pinyin with plain ASCII letters ("中文" gives "zhong wen"); other
 * text passes through.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final Transliterator transliterator;

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return transliterator.transliterate(text);
    }
}
