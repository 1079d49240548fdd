/*
 * Carries the index of the boost whose selection should refresh.
 */
package com.meldelix.alravan.events;

public class BoostSelectRefreshEvent {
    public int BoostIndex;

    public BoostSelectRefreshEvent(int boostIndex) {
        BoostIndex = boostIndex;
    }
}
