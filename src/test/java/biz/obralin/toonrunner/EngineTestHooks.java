package biz.obralin.toonrunner;

/** The engine stand-in's entry points for tests only (stubs/engine/test_hooks.c). */
public class EngineTestHooks {
    /** Real-money purchases answer paid while set; they answer unpaid otherwise. */
    public static native void setRealMoneyPurchasesPaid(boolean paid);

    /** The player's state starts over; the engine stays loaded and started. */
    public static native void reset();

    /** What ToonInGameJNI.getDebugAvailable answers until the next reset (available by default). */
    public static native void setDebugAvailable(boolean available);

    /** AlravanJNI.isBoostSpinActive answers the given value until the next reset. */
    public static native void setBoostSpinActive(boolean active);

    /** The engine answers as the Titan build (isTitan) until the next reset. */
    public static native void setTitan(boolean titan);

    /** AlravanJNI.shouldForceUpgrade answers the given value until the next reset. */
    public static native void setForceUpgrade(boolean force);

    /** The engine starts over as in a new process: the next splash loads the game again. */
    public static native void restart();

    /** The player's age until the next reset or restart; with 0 (not known) the next load asks for it. */
    public static native void setUserAge(int age);

    /** AlravanJNI.shouldDisplayDataSync answers the given value until the next reset. */
    public static native void setDataSyncNeeded(boolean needed);

    /** A social event (shindig) with three tiers runs until all its rewards are shown, or the next reset. */
    public static native void setShindigActive(boolean active);

    /** A message of the day whose map button leads to the store, until the next reset. */
    public static native void setMotdActive(boolean active);

    /** What AlravanJNI.getStarterPackVariant answers until the next reset. */
    public static native void setStarterPackVariant(int variant);

    /** How the next run ends, once: 0 normally, 1 in the runner's crash (keep-running offer), 2 just short of its goal (near miss), 3 in the runner's crash past 75% (the "so close" offer). */
    public static native void setRunEnding(int ending);
    /** The zone's level assets are missing until the engine's patcher has fetched them or the next reset. */
    public static native void setLevelAssetsMissing(int zone);
    /** The hats arrive (shouldSurfaceHatsArrived) the given number of seconds from now. */
    public static native void setHatsArriveIn(int seconds);
    /** The running event lasts the given number of seconds from its start (three days by default) until the next reset. */
    public static native void setShindigLength(int seconds);
    /** The player as a fresh install has one (no level done, FTUE and ability tutorial not seen) until the next reset. */
    public static native void startNewPlayer();
    /** AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment answers the given value until the next reset. */
    public static native void setUnlockEpisodesExperiment(boolean inExperiment);
    /** ToonInGameJNI.energyMgrNoLivesLostActive answers the given value (an unlimited-lives promotion) until the next reset. */
    public static native void setNoLivesLostActive(boolean active);
    /** Every gift expires, and cools down, the given number of seconds from now (0 for none) until the next reset. */
    public static native void setGiftTimes(int expiresIn, int cooldownIn);
}
