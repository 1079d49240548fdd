/*
 * Event naming one of two map-popup stages, held in a public, mutable field.
 */
package com.meldelix.alravan.events;

public class MapPopupEvent {
    public enum EventType {
        POPUP_CLOSING, POPUPS_DONE
    }

    public EventType eventType;

    public MapPopupEvent(EventType eventType) {
        this.eventType = eventType;
    }
}
