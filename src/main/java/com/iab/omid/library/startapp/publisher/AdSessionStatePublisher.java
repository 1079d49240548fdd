package com.iab.omid.library.startapp.publisher;

import android.webkit.WebView;

import com.iab.omid.library.startapp.e.a_2;

/**
 * Sends an ad session's view state to the measurement script in its web view, which it holds
 * weakly. Called on the main thread.
 */
public class AdSessionStatePublisher {
    private final a_2 a;
    /**
     * True once an empty state has been sent. Each native state resets it, so the next empty state
     * goes out again.
     */
    private boolean b;
    
    public AdSessionStatePublisher(final WebView webView) {
        this.a = new a_2(webView);
    }
    
    /**
     * Native view state: always sent.
     */
    public void a(final String json, final double timestamp) {
        this.b = false;
        this.c(json, timestamp);
    }
    
    /**
     * Empty view state: sent once, until a native view state has been sent again.
     */
    public void b(final String json, final double timestamp) {
        if (!this.b) {
            this.b = true;
            this.c(json, timestamp);
        }
    }
    
    private void c(final String json, final double timestamp) {
        final WebView webView = this.a.get();
        // The web view is held weakly and may already be gone. In that case the state is dropped.
        if (webView != null) {
            // The JSON is spliced in as code, so it must be a valid JavaScript literal. The
            // script's result is not read.
            webView.evaluateJavascript("omidBridge.setNativeViewHierarchy(" + json + ", " + timestamp + ")", null);
        }
    }
}
