package com.galdalor.ruitian.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for file names, chat rows and list headers.
 */
public class TimeUtil {

    /**
     * A file-name stamp down to the millisecond, e.g. 20180501093015123.
     */
    public static String getFileTime(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(time));
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getChatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                pattern = "昨天 HH:mm";
            } else {
                pattern = "MM-dd HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * The date part of a server time such as "2018-05-01T09:30:15", here "2018-05-01".
     */
    public static String getTimeNoT(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String s = dateTime.replace("T", " ").trim();
        int space = s.indexOf(' ');
        return space > 0 ? s.substring(0, space) : s;
    }
}
