package com.galdalor.ruitian.Util;

import java.text.Collator;
import java.util.Locale;

/**
 * Sort key for contact lists. Latin text gives its upper case. For a Chinese name no pinyin table
 * is available: the key is the initial letter found by the Chinese collator (which orders by
 * pinyin) followed by the name itself. Anything else gives "#".
 */
public class PinyinUtil {
    // The first character of each initial in pinyin order; I, U and V start no syllable.
    private static final String[] BOUNDS = {"阿", "芭", "擦", "搭", "蛾", "发", "噶", "哈", "击", "喀", "垃",
            "妈", "拿", "哦", "啪", "期", "然", "撒", "塌", "挖", "昔", "压", "匝"};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getAlpha(String str) {
        if (str == null || str.trim().isEmpty()) {
            return "#";
        }
        String s = str.trim();
        char c = s.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return s.toUpperCase(Locale.ROOT);
        }
        if (c < 0x4E00 || c > 0x9FA5) {
            return "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String first = String.valueOf(c);
        for (int i = BOUNDS.length - 1; i >= 0; i--) {
            if (collator.compare(first, BOUNDS[i]) >= 0) {
                return LETTERS.charAt(i) + s;
            }
        }
        return "#";
    }
}
