/*
 * Event with an optional costume code; the no-argument constructor leaves it null.
 */
package com.meldelix.alravan.events;

public class ShindigCollectedEvent {
    public final String costumeCode;

    public ShindigCollectedEvent() {
        this(null);
    }

    public ShindigCollectedEvent(String costumeCode) {
        this.costumeCode = costumeCode;
    }
}
