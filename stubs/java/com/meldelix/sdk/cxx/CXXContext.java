/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.cxx.CXXContext (not served by any
 * registry): holds the current Android context for the native (C++) layer.
 */
package com.meldelix.sdk.cxx;

import android.content.Context;

public final class CXXContext {

    private static Context sAndroidContext;

    private CXXContext() {
    }

    public static void setAndroidContext(Context ctx) {
        sAndroidContext = ctx;
    }
}
