/*
 * Stand-in for the game's native engine (libToonRunner): the natives that screens declare
 * themselves (the splash, the map, the game, the wardrobe, the stores and the buy popups). They
 * hand the engine a screen to call back: the splash gets its load progress (its GameLoadTask posts
 * the InitializationCompleteEvent), the game and the wardrobe get the calls of their runs
 * (toonrunner_jni.c), and every registered buy screen gets its purchase callback when a purchase
 * ends. The real engine, which loads the game content at this point, is not part of the project;
 * here loading has nothing to read and reports its progress in four steps.
 */
#include "engine.h"

#include <stdio.h>
#include <string.h>

jobject eng_game_activity;
jobject eng_costume_activity;
jobject eng_splash_activity;

/* ---- purchase callbacks: screen and method, called when a purchase ends ---- */

static struct {
    jobject screen;
    char method[40];
} callbacks[ENG_MAX_CALLBACKS];
static int num_callbacks;

static void register_callback(JNIEnv *env, jobject screen, const char *method)
{
    for (int i = 0; i < num_callbacks; i++)
        if (strcmp(callbacks[i].method, method) == 0 && (*env)->IsSameObject(env, callbacks[i].screen, screen)) return;
    if (num_callbacks == ENG_MAX_CALLBACKS) return;
    callbacks[num_callbacks].screen = (*env)->NewGlobalRef(env, screen);
    snprintf(callbacks[num_callbacks].method, sizeof(callbacks[0].method), "%s", method);
    num_callbacks++;
}

/* screen NULL: every screen registered with that method */
static void unregister_callback(JNIEnv *env, jobject screen, const char *method)
{
    for (int i = 0; i < num_callbacks; ) {
        if (strcmp(callbacks[i].method, method) == 0
            && (screen == NULL || (*env)->IsSameObject(env, callbacks[i].screen, screen))) {
            (*env)->DeleteGlobalRef(env, callbacks[i].screen);
            callbacks[i] = callbacks[--num_callbacks];
        } else {
            i++;
        }
    }
}

/* Calls every registered purchase callback. A callback may unregister itself, so the list is
 * copied first. */
void eng_purchase_callbacks(JNIEnv *env)
{
    jobject screens[ENG_MAX_CALLBACKS];
    char methods[ENG_MAX_CALLBACKS][40];
    int n = num_callbacks;
    for (int i = 0; i < n; i++) {
        screens[i] = (*env)->NewLocalRef(env, callbacks[i].screen);
        memcpy(methods[i], callbacks[i].method, sizeof(methods[i]));
    }
    for (int i = 0; i < n; i++) {
        eng_call_void(env, screens[i], methods[i]);
        (*env)->DeleteLocalRef(env, screens[i]);
    }
}

void eng_purchase_result(JNIEnv *env, int status)
{
    eng.purchase_status = status;
    eng_purchase_callbacks(env);
}

/* A real-money purchase also ends with PurchaseItemCompleteEvent on the bus. */
void eng_real_money_result(JNIEnv *env, int status)
{
    eng_purchase_result(env, status);
    eng_post(env, eng_new(env, "com/meldelix/alravan/events/PurchaseItemCompleteEvent", "()V"));
}

#define CALLBACK_PAIR(cls, reg, unreg, method) \
    JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_##cls##_##reg(JNIEnv *env, jobject thiz) \
    { register_callback(env, thiz, method); } \
    JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_##cls##_##unreg(JNIEnv *env, jobject thiz) \
    { unregister_callback(env, thiz, method); }

CALLBACK_PAIR(BoostBuyPopup, registerBoostPurchaseCallback, unregisterBoostPurchaseCallback, "boostPurchaseCallback")
CALLBACK_PAIR(OptionsAdsFragment, registerNoAdPurchaseCallback, unregisterNoAdPurchaseCallback, "noAdPurchaseCallback")
CALLBACK_PAIR(StoreCoinsFragment, registerCoinsPurchaseCallback, unregisterCoinsPurchaseCallback, "coinsPurchaseCallback")
CALLBACK_PAIR(StoreBucksFragment, registerBucksPurchaseCallback, unregisterBucksPurchaseCallback, "bucksPurchaseCallback")
CALLBACK_PAIR(OutOfBucksPopup, registerBucksPurchaseCallback, unregisterBucksPurchaseCallback, "bucksPurchaseCallback")
CALLBACK_PAIR(StarterPackPopup, registerBucksPurchaseCallback, unregisterBucksPurchaseCallback, "bucksPurchaseCallback")
CALLBACK_PAIR(CostumeActivity, registerCostumePurchaseCallback, unregisterCostumePurchaseCallback, "costumePurchaseCallback")

JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_BuyLivesDialogFragment_registerLivesPurchaseCallback(JNIEnv *env, jobject thiz)
{
    register_callback(env, thiz, "livesPurchaseCallback");
}

/* static: drops the callback whichever popup registered it */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_BuyLivesDialogFragment_unregisterLivesPurchaseCallback(JNIEnv *env, jclass cls)
{
    unregister_callback(env, NULL, "livesPurchaseCallback");
}

JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_ToonInGameActivity_registerGameUiPurchaseCallback(JNIEnv *env, jobject thiz)
{
    register_callback(env, thiz, "gameUiPurchaseCallback");
}

/* ---- the game and the wardrobe ---- */

JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_ToonInGameActivity_registerGameUiCallbacks(JNIEnv *env, jobject thiz)
{
    eng_ensure_init();
    eng_set_ref(env, &eng_game_activity, thiz);
    eng_game_screen_registered(env, thiz);
}

/* The engine switches to the wardrobe; the screen starts its views once isInCostume says so. */
JNIEXPORT void JNICALL Java_biz_obralin_toonrunner_CostumeActivity_registerCostumeCallbacks(JNIEnv *env, jobject thiz)
{
    eng_ensure_init();
    eng_set_ref(env, &eng_costume_activity, thiz);
    eng.in_costume = 1;
}

/* ---- the splash: loading the game ---- */

JNIEXPORT jfloat JNICALL Java_com_meldelix_alravan_SplashScreenActivity_getInitializationProgress(JNIEnv *env, jobject thiz)
{
    eng_ensure_init();
    return eng.init_progress;
}

JNIEXPORT void JNICALL Java_com_meldelix_alravan_SplashScreenActivity_registerInitializationProgressCallback(JNIEnv *env, jobject thiz)
{
    eng_ensure_init();
    eng_set_ref(env, &eng_splash_activity, thiz);
    if (!eng.initialized) {
        for (int step = 1; step <= 4; step++) {
            eng.init_progress = 25.0f * step;
            if (!eng_call_void(env, thiz, "initializationProgressCallback")) return;
        }
        /* the player's age is not known: the splash asks for it, and the load completes once
           alravanInitializationCoppaComplete has the age (alravan_jni.c) */
        if (eng.user_age == 0) {
            eng_call_void(env, thiz, "showCoppaDialogFragment");
            return;
        }
        eng.initialized = 1;
    }
}

JNIEXPORT void JNICALL Java_com_meldelix_alravan_SplashScreenActivity_releaseSplashScreenActivityReference(JNIEnv *env, jobject thiz)
{
    eng_clear_ref(env, &eng_splash_activity);
}

/* ---- the map ---- */

JNIEXPORT jstring JNICALL Java_com_meldelix_alravan_map_AlravanEpisodeActivity_getPid(JNIEnv *env, jclass cls)
{
    return eng_str(env, "1000001");
}

JNIEXPORT void JNICALL Java_com_meldelix_alravan_map_AlravanEpisodeActivity_loadLevelStatuses(JNIEnv *env, jobject thiz)
{
    eng_ensure_init();
}

/* The saved progress as text: level id, stars and high score of every completed level. */
JNIEXPORT jstring JNICALL Java_com_meldelix_alravan_map_AlravanEpisodeActivity_getSavedBlob(JNIEnv *env, jobject thiz)
{
    char blob[2048];
    eng_ensure_init();
    int len = snprintf(blob, sizeof(blob), "{\"coins\":%lld,\"bucks\":%lld,\"levels\":[", eng.coins, eng.bucks);
    for (int i = 0, first = 1; i < ENG_NUM_LEVELS && len < (int)sizeof(blob) - 64; i++) {
        if (!eng.levels[i].completed) continue;
        len += snprintf(blob + len, sizeof(blob) - len, "%s{\"id\":%d,\"stars\":%d,\"score\":%d}", first ? "" : ",",
                        eng_level_at(i)->id, eng.levels[i].stars, eng.levels[i].high_score);
        first = 0;
    }
    snprintf(blob + len, sizeof(blob) - len, "]}");
    return eng_str(env, blob);
}

JNIEXPORT void JNICALL Java_com_meldelix_alravan_map_AlravanEpisodeActivity_registerGameCallbacks(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
}
