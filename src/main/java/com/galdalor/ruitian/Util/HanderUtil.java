/*
 * Shared Handler message codes. From case10 on the names do not match the values: case10 is 16 and
 * case13 is 19, while 17 and 18 carry their own names.
 */
package com.galdalor.ruitian.Util;

public class HanderUtil {
    public final static int case1 = 1;
    public final static int case2 = 2;
    public final static int case3 = 3;
    public final static int case4 = 4;
    public final static int case5 = 5;
    public final static int case6 = 6;
    public final static int case7 = 7;
    public final static int case8 = 8;
    public final static int case9 = 9;
    public final static int case10= 16;
    public final static int case13= 19;
    public final static int case_recover_marquee = 17;
    public final static int case_nonetwork = 18;

}
