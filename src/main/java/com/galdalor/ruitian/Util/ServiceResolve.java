/*
 * Returns null for any input, and the result string is never read.
 */
package com.galdalor.ruitian.Util;

public class ServiceResolve {
    public static ServiceUtil ResolveInfo(String result) {
        ServiceUtil serviceUtil = null;
        return serviceUtil;
    }
}
