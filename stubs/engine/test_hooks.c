/*
 * Stand-in for the game's native engine (libToonRunner): entry points for tests only. No game code
 * calls them; a test declares them in its own class biz.obralin.toonrunner.EngineTestHooks:
 *
 *     static native void setRealMoneyPurchasesPaid(boolean paid);  // real-money purchases answer paid
 *     static native void reset();                                  // the player's state starts over
 *     static native void setDebugAvailable(boolean available);     // what getDebugAvailable answers
 *     static native void setBoostSpinActive(boolean active);       // the level popup shows the boost spinner
 *     static native void setTitan(boolean titan);                  // the engine answers as the Titan build
 *     static native void setForceUpgrade(boolean force);           // the app must be upgraded
 *     static native void restart();                                // as in a new process: not loaded yet
 *     static native void setUserAge(int age);                      // the player's age, 0 unknown
 *     static native void setDataSyncNeeded(boolean needed);        // the map shows the data-sync view
 *     static native void setShindigActive(boolean active);         // a social event is running
 *     static native void setMotdActive(boolean active);            // a message of the day leading to the store
 *     static native void setStarterPackVariant(int variant);       // getStarterPackVariant's answer
 *     static native void setRunEnding(int ending);                 // the next run: 0 normal, 1 crash, 2 near miss, 3 crash past 75%
 *     static native void setLevelAssetsMissing(int zone);          // the zone's level assets must be patched
 *     static native void setHatsArriveIn(int seconds);             // the hats arrive that many seconds from now
 *     static native void setShindigLength(int seconds);            // the event lasts that many seconds from its start
 *     static native void startNewPlayer();                         // the player as a fresh install has one
 *     static native void setUnlockEpisodesExperiment(boolean in);  // the player is in the unlock-episodes-on-install experiment
 *
 * Without the first call every real-money purchase answers unpaid (failed).
 */
#include "engine.h"

#include <string.h>

JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setRealMoneyPurchasesPaid(JNIEnv *env, jclass cls, jboolean paid)
{
    eng_ensure_init();
    eng.real_money_paid = paid ? 1 : 0;
}

/* The engine stays loaded and started; the player's progress, balances and settings start over. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_reset(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    int initialized = eng.initialized, rt = eng.rt_initialized;
    eng_reset();
    eng.initialized = initialized;
    eng.rt_initialized = rt;
}

/* What ToonInGameJNI.getDebugAvailable answers until the next reset (available by default). */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setDebugAvailable(JNIEnv *env, jclass cls, jboolean available)
{
    eng_ensure_init();
    eng.debug_unavailable = available ? 0 : 1;
}

/* AlravanJNI.isBoostSpinActive answers this until the next reset: the level popup then shows the
 * boost spinner instead of boost select. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setBoostSpinActive(JNIEnv *env, jclass cls, jboolean active)
{
    eng_ensure_init();
    eng.boost_spin_active = active ? 1 : 0;
}

/* The Titan build: the store's bucks page becomes the coin-to-buck exchange. reset() ends it. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setTitan(JNIEnv *env, jclass cls, jboolean titan)
{
    eng_ensure_init();
    eng.titan = titan ? 1 : 0;
}

/* AlravanJNI.shouldForceUpgrade answers this until the next reset; it answers no otherwise. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setForceUpgrade(JNIEnv *env, jclass cls, jboolean force)
{
    eng_ensure_init();
    eng.force_upgrade = force ? 1 : 0;
}

/* The engine starts over as in a new process: the player's state and the load, which the next
 * splash runs again. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_restart(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng_reset();
}

/* The player's age until the next reset or restart; with 0 (not known) the next load asks for it
 * on the splash. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setUserAge(JNIEnv *env, jclass cls, jint age)
{
    eng_ensure_init();
    eng.user_age = age;
}

/* AlravanJNI.shouldDisplayDataSync answers this until the next reset (no by default). */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setDataSyncNeeded(JNIEnv *env, jclass cls, jboolean needed)
{
    eng_ensure_init();
    eng.data_sync = needed ? 1 : 0;
}

/* A social event runs until all its rewards are granted and shown, or the next reset (the content
 * in toonrunner_jni.c); none by default. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setShindigActive(JNIEnv *env, jclass cls, jboolean active)
{
    eng_ensure_init();
    eng.shindig_active = active ? 1 : 0;
    eng.shindig_start = eng_now();
}

/* A message of the day, with its map button leading to the store, until the next reset. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setMotdActive(JNIEnv *env, jclass cls, jboolean active)
{
    eng_ensure_init();
    eng.motd_active = active ? 1 : 0;
}

/* What AlravanJNI.getStarterPackVariant answers until the next reset (0, not eligible, by default). */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setStarterPackVariant(JNIEnv *env, jclass cls, jint variant)
{
    eng_ensure_init();
    eng.starter_pack_variant = variant;
}

/* How the next run ends, once: 0 (RUN_END_NORMAL) as its script plays out, 1 in the runner's crash
 * halfway, 2 one step short of its goal (a near miss), 3 in the runner's crash at four fifths (the
 * "so close" offer). The runs after it end normally. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setRunEnding(JNIEnv *env, jclass cls, jint ending)
{
    eng_ensure_init();
    eng.run_ending = ending;
}

/* The zone's level assets are missing until the patcher has fetched them or the next reset: a tap
 * on one of its levels patches first (alravan_jni.c). */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setLevelAssetsMissing(JNIEnv *env, jclass cls, jint zone)
{
    eng_ensure_init();
    if (zone >= 1 && zone <= ENG_NUM_ZONES) eng.level_assets_missing[zone] = 1;
}

/* The hats arrive (AlravanJNI.shouldSurfaceHatsArrived answers yes) the given number of seconds from
 * now, until the hats-arrived popup schedules them again or the next reset; without it, never. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setHatsArriveIn(JNIEnv *env, jclass cls, jint seconds)
{
    eng_ensure_init();
    eng.hats_arrived_surface = eng_now() + seconds;
}

/* The running event lasts the given number of seconds from its start (setShindigActive), until the
 * next reset (three days by default); past it the event is expired. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setShindigLength(JNIEnv *env, jclass cls, jint seconds)
{
    eng_ensure_init();
    eng.shindig_length = seconds;
}

/* The player as a fresh install has one, until the next reset: no level done, so nothing that
 * winning them hands out (cards, upgrades, the ability) and nothing in the inventory; the
 * first-time experience (FTUE) and the ability's tutorial not seen. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_startNewPlayer(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    memset(eng.levels, 0, sizeof(eng.levels));
    memset(eng.cards, 0, sizeof(eng.cards));
    eng.num_inventory = 0;
    eng.active_level = eng_first_incomplete_level();
    eng.seen_ftue = 0;
    eng.fresh_install = 1;
    eng.ability_tutorial_seen = 0;
}

/* AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment answers this until the next reset (no by
 * default): the map then also marks the first incomplete levels of zones 2 and 3. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setUnlockEpisodesExperiment(JNIEnv *env, jclass cls, jboolean in)
{
    eng_ensure_init();
    eng.unlock_episodes_experiment = in ? 1 : 0;
}

/* ToonInGameJNI.energyMgrNoLivesLostActive answers this until the next reset (no by default): an
 * unlimited-lives promotion runs. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setNoLivesLostActive(JNIEnv *env, jclass cls, jboolean active)
{
    eng_ensure_init();
    eng.no_lives_lost = active ? 1 : 0;
}

/* Every gift (AlravanJNI.getGiftData) expires, and cools down, the given number of seconds from now,
 * until the next reset; 0 for none, as by default. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_EngineTestHooks_setGiftTimes(JNIEnv *env, jclass cls, jint expiresIn, jint cooldownIn)
{
    eng_ensure_init();
    eng.gift_expiration = expiresIn ? eng_now() + expiresIn : 0;
    eng.gift_cooldown = cooldownIn ? eng_now() + cooldownIn : 0;
}
