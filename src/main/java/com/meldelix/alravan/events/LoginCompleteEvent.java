/*
 * Immutable event carrying one flag that says whether the login succeeded.
 */
package com.meldelix.alravan.events;

public class LoginCompleteEvent {
    private final boolean success;

    public LoginCompleteEvent(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
