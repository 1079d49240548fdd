/*
 * Immutable event naming a watch-to-earn reward and its amount, both fixed at construction and
 * read through getters.
 */
package com.meldelix.alravan.events;

public class Watch2EarnCongratsEvent {
    private final String rewardName;
    private final int amount;

    public Watch2EarnCongratsEvent(String rewardName, int amount) {
        this.rewardName = rewardName;
        this.amount = amount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getAmount() {
        return amount;
    }
}
