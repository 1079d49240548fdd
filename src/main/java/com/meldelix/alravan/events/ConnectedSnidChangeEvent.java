/*
 * An immutable event carrying an int code for the kind of sign-in change.
 */
package com.meldelix.alravan.events;

public class ConnectedSnidChangeEvent {
    private final int signInChangeType;

    /**
     * The code is stored as given, with no check on its range.
     */
    public ConnectedSnidChangeEvent(int signInChangeType) {
        this.signInChangeType = signInChangeType;
    }

    public int getSignInChangeType() {
        return signInChangeType;
    }
}
