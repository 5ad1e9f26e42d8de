package com.galdalor.ruitian;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the "httpurl" extra (ads, service menus and messages), posting the
 * "postdata" form to it when there is one; links open in the same view, back goes back through
 * the pages first.
 */
public class ChatWebview extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_webview);
        initBackTitle("");
        webView = (WebView) findViewById(R.id.chat_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                initBackTitle(title);
            }
        });
        String url = getIntent().getStringExtra("httpurl");
        String form = getIntent().getStringExtra("postdata");
        if (form != null) {
            webView.postUrl(url, form.getBytes());
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
