/*
 * Stand-in for the maker's SDK logger com.meldelix.core.util.Log (not served by any registry).
 * Hands every call on to android.util.Log at the same level.
 */
package com.meldelix.core.util;

public final class Log {

    private Log() {
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
