package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's com.just.agentweb.WebLifeCycle (not served): passes the activity's
 * pause, resume and destroy on to the WebView.
 */
public class WebLifeCycle {
    private final WebView webView;

    /**
     * AgentWeb declares WebLifeCycle as an interface; here it is a class built around one WebView.
     */
    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
