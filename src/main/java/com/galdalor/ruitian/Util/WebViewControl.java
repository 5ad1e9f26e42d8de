package com.galdalor.ruitian.Util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView settings shared by the report pages.
 */
public class WebViewControl {

    /**
     * Keeps pinch zoom but hides the on-screen +/- zoom buttons.
     */
    public static void setZoomViewInvisible(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
