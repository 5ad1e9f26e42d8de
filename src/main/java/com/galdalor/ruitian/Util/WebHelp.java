package com.galdalor.ruitian.Util;

import android.content.Context;

import com.galdalor.ruitian.R;

/**
 * The server address: the System property "ruitian.server" if set, else R.string.server_url.
 * Always ends with "/".
 */
public class WebHelp {

    public static String serverUrl(Context context) {
        String url = System.getProperty("ruitian.server");
        if ((url == null || url.trim().isEmpty()) && context != null) {
            url = context.getString(R.string.server_url);
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Base URL of the web pages (reports, service messages); the same server.
     */
    public static String callWebservice(Context context) {
        return serverUrl(context);
    }
}
