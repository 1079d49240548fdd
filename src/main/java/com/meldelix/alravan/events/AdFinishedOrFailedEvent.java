/*
 * Reports that an ad ended, with a flag telling success from failure.
 */
package com.meldelix.alravan.events;

public class AdFinishedOrFailedEvent {
    public boolean success;

    /**
     * With no argument, the event reports a failure.
     */
    public AdFinishedOrFailedEvent() {
        this(false);
    }

    public AdFinishedOrFailedEvent(boolean success) {
        this.success = success;
    }
}
