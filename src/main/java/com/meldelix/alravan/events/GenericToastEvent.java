/*
 * An immutable event carrying the text of a toast message.
 */
package com.meldelix.alravan.events;

public class GenericToastEvent {
    private final String message;

    /**
     * The message is stored as given, with no check for null or empty text.
     */
    public GenericToastEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
