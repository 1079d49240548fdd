/*
 * Reports whether an ad in the given zone finished loading.
 */
package com.meldelix.alravan.events;

public class AdColonyAdLoadedEvent {
    public int zone;
    public boolean success;

    /**
     * The success flag is false when the load failed.
     */
    public AdColonyAdLoadedEvent(int zone, boolean success) {
        this.zone = zone;
        this.success = success;
    }
}
