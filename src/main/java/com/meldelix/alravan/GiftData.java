package com.meldelix.alravan;

/**
 * Timing of a gift from a friend, as native code hands it out (AlravanJNI.getGiftData). Both
 * values are epoch seconds written as text; "" means none.
 */
public class GiftData {
    public String mCooldown;
    public String mExpiration;

    /**
     * Copies both strings; as String is immutable, sharing the references is enough.
     */
    public GiftData(GiftData other) {
        this.mCooldown = other.mCooldown;
        this.mExpiration = other.mExpiration;
    }
}
