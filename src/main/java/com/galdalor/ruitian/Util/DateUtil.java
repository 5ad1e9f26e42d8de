package com.galdalor.ruitian.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text conversion; the default pattern is "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date) {
        return date2Str(date, DEFAULT_PATTERN);
    }

    public static String date2Str(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Accepts the server's "T" separator as well.
     */
    public static Date str2Date(String str) {
        return str == null ? null : str2Date(str.replace("T", " "), DEFAULT_PATTERN);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date str2Date(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
