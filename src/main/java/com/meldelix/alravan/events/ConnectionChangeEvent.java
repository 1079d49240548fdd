/*
 * An immutable report of whether the device is connected.
 */
package com.meldelix.alravan.events;

public class ConnectionChangeEvent {
    private final boolean connected;

    /**
     * The flag cannot change after construction.
     */
    public ConnectionChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
