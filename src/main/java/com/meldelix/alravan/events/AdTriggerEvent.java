/*
 * Asks for an ad of a given type at a given placement.
 */
package com.meldelix.alravan.events;

public class AdTriggerEvent {
    public final String adType;
    public final String placement;

    /**
     * Both strings are final and are kept as given.
     */
    public AdTriggerEvent(String adType, String placement) {
        this.adType = adType;
        this.placement = placement;
    }
}
