/*
 * Holds a WebView only weakly, so keeping this reference does not stop the view from being
 * garbage-collected.
 */
package com.iab.omid.library.startapp.e;

import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class a_2 extends WeakReference<WebView> {
    
    /**
     * Casts the argument, so a View that is not a WebView throws ClassCastException here.
     */
    public a_2(final View webview) {
        super((WebView) webview);
    }
    
    public a_2(final WebView webview) {
        super(webview);
    }
}
