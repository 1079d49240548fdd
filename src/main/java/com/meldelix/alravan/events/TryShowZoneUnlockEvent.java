/*
 * Event with one flag, true by default, for using the popup queue.
 */
package com.meldelix.alravan.events;

public class TryShowZoneUnlockEvent {
    public boolean usePopupQueue = true;
}
