package com.meldelix.alravan.features;

import com.meldelix.alravan.AlravanJNI;

/**
 * Unlimited lives: while the engine's unlimited-lives promotion runs, the player spends no lives.
 */
public class InfiniteLives {

    public static boolean isActive() {
        // Nothing is cached; each call asks the engine again.
        return AlravanJNI.shouldShowUnlimitedLivesPromotionPopup();
    }
}
