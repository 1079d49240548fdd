package com.meldelix.alravan.managers;

import android.app.NotificationManager;
import android.content.Context;

import biz.obralin.toonrunner.ToonApplication;

/**
 * The game's local notifications (lives refilled, news).
 */
public class AlravanNotificationManager {

    /**
     * Called when the player opened the game from a local notification, after native code has
     * handled it: the notification is taken off the notification bar.
     */
    public static void handleLocalNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) ToonApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and then there is nothing to cancel.
        if (manager != null) {
            // This removes only the notification with this id and no tag.
            manager.cancel(notificationId);
        }
    }
}
