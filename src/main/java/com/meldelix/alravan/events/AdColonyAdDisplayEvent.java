/*
 * Reports whether an ad in the given zone was shown.
 */
package com.meldelix.alravan.events;

public class AdColonyAdDisplayEvent {
    public int zone;
    public boolean shown;

    /**
     * The shown flag is false when the ad in the zone was not displayed.
     */
    public AdColonyAdDisplayEvent(int zone, boolean shown) {
        this.zone = zone;
        this.shown = shown;
    }
}
