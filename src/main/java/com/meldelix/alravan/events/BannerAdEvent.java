/*
 * An immutable report that a banner ad is showing or hidden at a location.
 */
package com.meldelix.alravan.events;

public class BannerAdEvent {
    /**
     * MAP is the only location defined so far.
     */
    public enum LOCATION {
        MAP
    }

    private final boolean showing;
    private final LOCATION location;

    /**
     * Neither value can change after construction.
     */
    public BannerAdEvent(boolean showing, LOCATION location) {
        this.showing = showing;
        this.location = location;
    }

    public boolean isShowing() {
        return showing;
    }

    public LOCATION getLocation() {
        return location;
    }
}
