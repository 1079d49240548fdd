/*
 * Stand-in for the maker's SDK class com.meldelix.core.net.ConnectionManager (not served by any
 * registry): the SDK's connectivity layer, set up once at start-up with the application context.
 * It reads the device's connectivity through ConnectivityManager. Not to be confused with the
 * game's own com.meldelix.alravan.managers.ConnectionManager.
 */
package com.meldelix.core.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meldelix.core.util.Log;

public enum ConnectionManager {
    INSTANCE;

    private ConnectivityManager connectivityManager;

    public void init(Context appContext) {
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = connectivityManager != null
                && connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) != null;
        Log.i("ConnectionManager", "init: connected = " + connected);
    }
}
