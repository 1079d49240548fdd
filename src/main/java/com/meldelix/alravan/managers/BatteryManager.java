/*
 * Keeps a static listener list, guarded by its own lock, and one shared broadcast receiver. The
 * receiver is registered with the application context when the first listener joins and
 * unregistered when the last one leaves. Each broadcast is delivered to a copy of the list taken
 * under the lock, so a listener may register or unregister from inside its callback without
 * disturbing the loop.
 */
package com.meldelix.alravan.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import biz.obralin.toonrunner.ToonApplication;

import java.util.ArrayList;

/**
 * Tells registered listeners when the battery runs low or the charger is plugged in or out. (Not
 * android.os.BatteryManager.) The broadcast receiver is registered while there are listeners.
 */
public class BatteryManager {

    public interface BatteryListener {
        void onBatteryEvent(Intent intent);
    }

    private static final ArrayList<BatteryListener> sListeners = new ArrayList<BatteryListener>();

    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<BatteryListener> listeners;
            synchronized (sListeners) {
                listeners = new ArrayList<BatteryListener>(sListeners);
            }
            for (BatteryListener listener : listeners) {
                listener.onBatteryEvent(intent);
            }
        }
    };

    public static void registerListener(BatteryListener l) {
        synchronized (sListeners) {
            // Duplicates are ignored, so a listener gets each broadcast once and a single
            // unregister call removes it.
            if (sListeners.contains(l)) {
                return;
            }
            sListeners.add(l);
            // Only the step from empty to one listener registers the receiver, which pairs with
            // the single unregister when the list empties again.
            if (sListeners.size() == 1) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_LOW);
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                ToonApplication.getAppContext().registerReceiver(sReceiver, filter);
            }
        }
    }

    public static void unregisterListener(BatteryListener l) {
        synchronized (sListeners) {
            // remove returns false for a listener never added, so unregistering an unknown
            // listener leaves the receiver registered.
            if (sListeners.remove(l) && sListeners.isEmpty()) {
                ToonApplication.getAppContext().unregisterReceiver(sReceiver);
            }
        }
    }
}
