package com.meldelix.alravan.features;

import biz.obralin.toonrunner.ToonInGameJNI;

/**
 * Unlimited lives: while the engine's unlimited-lives promotion runs, the player spends no lives.
 */
public class InfiniteLives {

    public static boolean isActive() {
        return ToonInGameJNI.energyMgrNoLivesLostActive();
    }
}
