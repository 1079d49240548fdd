/*
 * Immutable event carrying only whether loading the user data succeeded.
 */
package com.meldelix.alravan.events;

public class UserDataLoadedEvent {
    private final boolean success;

    public UserDataLoadedEvent(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
