/*
 * Reports the outcome of an ad reward: the zone, whether it succeeded, and the reward's name and
 * amount.
 */
package com.meldelix.alravan.events;

public class AdColonyAdRewardEvent {
    public int zone;
    public boolean success;
    public String rewardName;
    public int rewardAmount;

    /**
     * The fields are public and mutable; nothing checks the amount or name.
     */
    public AdColonyAdRewardEvent(int zone, boolean success, String rewardName, int rewardAmount) {
        this.zone = zone;
        this.success = success;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }
}
