package com.meldelix.alravan.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.obralin.toonrunner.ToonApplication;

/**
 * The device's network state. (Not com.meldelix.core.net.ConnectionManager, the SDK's network
 * layer.)
 */
public class ConnectionManager {

    /**
     * True when the device has a working network connection.
     */
    public static boolean isConnected() {
        return isConnected(ToonApplication.getAppContext());
    }

    public static boolean isConnected(Context ctx) {
        NetworkInfo network = getActiveNetwork(ctx);
        // No connectivity service or no active network counts as disconnected.
        return network != null && network.isConnected();
    }

    /**
     * True when the connection in use is a mobile (cellular) one.
     */
    public static boolean isCellular() {
        NetworkInfo network = getActiveNetwork(ToonApplication.getAppContext());
        // Wi-Fi and every other type give false, even when connected.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is reported as no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
