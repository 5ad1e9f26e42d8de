package com.galdalor.ruitian.Util;

/**
 * Text helpers for chat user names and prices.
 */
public class StringUtil {

    /**
     * The user part of a jid such as "name@host/resource"; a plain user name comes back as is.
     */
    public static String getUserNameByJid(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at >= 0 ? jid.substring(0, at) : jid;
    }

    public static boolean isPrice(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
