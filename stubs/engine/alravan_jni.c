/*
 * Stand-in for the game's native engine (libToonRunner): the functions behind
 * com.meldelix.alravan.AlravanJNI, the bridge into the engine's start-up, player profile, social,
 * economy, boost, promotion and settings services. None of those services is part of the project.
 * Here the player is signed in to no social network and has no friends; the economy is this
 * engine's own (isMecoDeprecated answers true, so EconomyHelper takes balances, inventory and
 * virtual purchases from here); settings and seen-flags are kept in memory.
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define AJ(ret, name) JNIEXPORT ret JNICALL Java_com_meldelix_alravan_AlravanJNI_##name

#define PLAYER_ID "1000001"

/* The one helper character of the friend-progress list. */
static int character_level = 4;
static int character_rewarded = 0;
static const struct { int level; int amount; const char *icon; } friend_rewards[] = {
    { 3, 200, "coin" }, { 6, 400, "coin" }, { 10, 5, "buck" },
};
#define NUM_FRIEND_REWARDS 3

static int get_code(JNIEnv *env, jstring s, char *buf, int size)
{
    eng_ensure_init();
    eng_chars(env, s, buf, size);
    return buf[0] != 0;
}

/* Virtual purchases report through the registered purchase callbacks, like the store does. */
static jboolean purchase(JNIEnv *env, jstring code, int coins, int bucks)
{
    char s[96];
    get_code(env, code, s, sizeof(s));
    int ok = eng_buy_virtual(s, coins, bucks);
    eng_purchase_result(env, ok ? PURCHASE_COMPLETE : PURCHASE_CANCELLED);
    return (jboolean)ok;
}

/* ---- start-up, client and device ---- */

AJ(jboolean, isInitializationComplete)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.initialized; }
AJ(jboolean, shouldForceUpgrade)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.force_upgrade; }
AJ(void, setClientOSVersion)(JNIEnv *env, jclass cls, jstring v) { }
AJ(void, setUserAppVersion)(JNIEnv *env, jclass cls, jstring v) { }
AJ(void, setUserCountry)(JNIEnv *env, jclass cls, jstring v) { }
AJ(void, setClientIdByBool)(JNIEnv *env, jclass cls, jboolean tablet) { eng_ensure_init(); eng.client_id = tablet ? 2 : 1; }
AJ(jint, getClientId)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.client_id; }
AJ(void, setAppLoadStartTime)(JNIEnv *env, jclass cls) { }
AJ(jstring, getAppStoreUrl)(JNIEnv *env, jclass cls) { return eng_str(env, "market://details?id=com.meldelix.alravan"); }
AJ(jstring, getVersion)(JNIEnv *env, jclass cls) { return eng_str(env, "1.0"); }
AJ(jstring, getLanguage)(JNIEnv *env, jclass cls) { return eng_str(env, "en"); }
AJ(jint, getMeldelixAppId)(JNIEnv *env, jclass cls) { return 5000; }
AJ(jboolean, isNetworkConnected)(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* ---- player profile ---- */

AJ(jstring, getPid)(JNIEnv *env, jclass cls) { return eng_str(env, PLAYER_ID); }
AJ(jstring, getUserZid)(JNIEnv *env, jclass cls) { return eng_str(env, PLAYER_ID); }
AJ(jstring, getUserPictureUrl)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
AJ(jint, getUserAge)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.user_age; }
AJ(jboolean, getCoppaState)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.coppa; }
/* The age the player gave; a load that waits for it (its progress steps done) completes now. */
AJ(void, alravanInitializationCoppaComplete)(JNIEnv *env, jclass cls, jint age)
{
    eng_ensure_init();
    eng.user_age = age;
    eng.coppa = 1;
    if (eng.init_progress >= 100.0f) eng.initialized = 1;
}
AJ(jboolean, isFreshInstall)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.fresh_install; }
AJ(jboolean, hasSeenFTUE)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.seen_ftue; }
AJ(void, setFTUESeen)(JNIEnv *env, jclass cls, jboolean seen) { eng_ensure_init(); eng.seen_ftue = seen ? 1 : 0; }
AJ(jboolean, isTitan)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.titan; }
AJ(jboolean, hasSeenTitanWelcome)(JNIEnv *env, jclass cls) { return (jboolean)eng.seen_titan_welcome; }
AJ(void, setHasSeenTitanWelcome)(JNIEnv *env, jclass cls) { eng.seen_titan_welcome = 1; }
AJ(jboolean, shouldDisplayDataSync)(JNIEnv *env, jclass cls) { return (jboolean)eng.data_sync; }
/* A different account signed in: the player's data starts over; the engine stays started. */
AJ(void, resetUserData)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    int initialized = eng.initialized, rt = eng.rt_initialized, paid = eng.real_money_paid;
    eng_reset();
    eng.initialized = initialized;
    eng.rt_initialized = rt;
    eng.real_money_paid = paid;
}
AJ(void, saveAlravanUser)(JNIEnv *env, jclass cls) { }

/* ---- social networks: not connected ---- */

AJ(jboolean, isFacebookConnected)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(void, disconnectFacebook)(JNIEnv *env, jclass cls) { }
AJ(jboolean, getWasUserEverFacebookConnected)(JNIEnv *env, jclass cls) { return (jboolean)eng.facebook_ever; }
AJ(void, setWasUserEverFacebookConnected)(JNIEnv *env, jclass cls) { eng.facebook_ever = 1; }
AJ(jboolean, isFacebookIncentiveAvailable)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(jboolean, wasFacebookIncentiveGranted)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(void, setFacebookPrestitialShown)(JNIEnv *env, jclass cls) { }
AJ(void, showRequestPermissionsForThisZone)(JNIEnv *env, jclass cls) { }
AJ(jboolean, isGooglePlusConnected)(JNIEnv *env, jclass cls) { return (jboolean)eng.google_plus_connected; }
/* There is no game service to connect to, so the player stays disconnected. */
AJ(void, connectToGooglePlay)(JNIEnv *env, jclass cls) { }
AJ(void, disconnectFromGooglePlay)(JNIEnv *env, jclass cls) { eng.google_plus_connected = 0; }
AJ(jboolean, shouldDisplayGooglePlusPrompt)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(void, setGooglePlayWasConnected)(JNIEnv *env, jclass cls, jboolean was) { eng_ensure_init(); eng.google_play_was_connected = was ? 1 : 0; }

/* ---- friends, gifts, zone tickets, friend progress ---- */

AJ(jint, getNumFriends)(JNIEnv *env, jclass cls) { return 0; }
AJ(jobject, getFBFriendsProfiles)(JNIEnv *env, jclass cls, jboolean app_users) { return eng_new_array_list(env); }
AJ(jobject, getFriendByFbId)(JNIEnv *env, jclass cls, jstring snuid) { return NULL; }
AJ(jstring, getFriendFirstName)(JNIEnv *env, jclass cls, jstring snuid) { return eng_str(env, ""); }
AJ(jstring, getFriendPictureUrl)(JNIEnv *env, jclass cls, jstring snuid) { return eng_str(env, ""); }
AJ(jstring, getFriendSnuid)(JNIEnv *env, jclass cls, jstring id) { return id; }
AJ(jobject, getFriendMapProgress)(JNIEnv *env, jclass cls) { return eng_new(env, "java/util/HashMap", "()V"); }
/* Only the player's own score is known. */
AJ(jobject, getLevelHighScores)(JNIEnv *env, jclass cls, jint level_id)
{
    eng_ensure_init();
    jobject map = eng_new(env, "java/util/HashMap", "()V");
    int i = eng_level_index(level_id);
    if (map == NULL || i < 0 || !eng.levels[i].completed) return map;
    jobject score = NULL;
    jclass ic = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = ic ? (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;") : NULL;
    if (valueOf != NULL) score = (*env)->CallStaticObjectMethod(env, ic, valueOf, (jint)eng.levels[i].high_score);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass mc = (*env)->GetObjectClass(env, map);
    jmethodID put = (*env)->GetMethodID(env, mc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    if (put != NULL && score != NULL) (*env)->CallObjectMethod(env, map, put, eng_str(env, PLAYER_ID), score);
    return (*env)->ExceptionCheck(env) ? NULL : map;
}
AJ(jobject, getExcludedPeople)(JNIEnv *env, jclass cls, jstring action) { return eng_new(env, "java/util/HashSet", "()V"); }
AJ(jobject, getGiftData)(JNIEnv *env, jclass cls, jstring sender, jstring gift)
{
    jclass gc = (*env)->FindClass(env, "com/meldelix/alravan/GiftData");
    if (gc == NULL) return NULL;
    jobject o = (*env)->AllocObject(env, gc);
    jfieldID cool = (*env)->GetFieldID(env, gc, "mCooldown", "Ljava/lang/String;");
    jfieldID exp = cool ? (*env)->GetFieldID(env, gc, "mExpiration", "Ljava/lang/String;") : NULL;
    if (o == NULL || exp == NULL) return NULL;
    char cool_s[24] = "", exp_s[24] = "";
    eng_ensure_init();
    if (eng.gift_cooldown) snprintf(cool_s, sizeof(cool_s), "%lld", eng.gift_cooldown);
    if (eng.gift_expiration) snprintf(exp_s, sizeof(exp_s), "%lld", eng.gift_expiration);
    (*env)->SetObjectField(env, o, cool, eng_str(env, cool_s));
    (*env)->SetObjectField(env, o, exp, eng_str(env, exp_s));
    return o;
}
AJ(void, removeCooldown)(JNIEnv *env, jclass cls, jstring sender, jstring object) { eng_ensure_init(); eng.gift_cooldown = 0; }
AJ(void, resetRequestTimer)(JNIEnv *env, jclass cls) { }
AJ(jboolean, areFriendsSendGiftsEnabled)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.friends_gifts; }
AJ(void, setFriendsSendGiftsEnabled)(JNIEnv *env, jclass cls, jboolean on) { eng_ensure_init(); eng.friends_gifts = on ? 1 : 0; }
AJ(jint, getNumZoneTicketsReceived)(JNIEnv *env, jclass cls) { return 0; }
AJ(jstring, getZoneTicketSender)(JNIEnv *env, jclass cls, jint index) { return eng_str(env, ""); }
AJ(void, clearZoneTicketSenders)(JNIEnv *env, jclass cls) { }

static jobjectArray friend_rewards_array(JNIEnv *env)
{
    jclass rc = (*env)->FindClass(env, "biz/obralin/toonrunner/FriendProgressReward");
    if (rc == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, NUM_FRIEND_REWARDS, rc, NULL);
    for (int i = 0; arr != NULL && i < NUM_FRIEND_REWARDS; i++) {
        jobject r = eng_new(env, "biz/obralin/toonrunner/FriendProgressReward", "(IILjava/lang/String;)V",
                            friend_rewards[i].level, friend_rewards[i].amount, eng_str(env, friend_rewards[i].icon));
        if (r == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, r);
    }
    return arr;
}

/* The helper character, then the row that offers to connect for friends. */
/* loc: friend_character_daffy "Daffy" */
AJ(jobjectArray, getFriendProgressData)(JNIEnv *env, jclass cls)
{
    jclass dc = (*env)->FindClass(env, "biz/obralin/toonrunner/FriendProgressData");
    if (dc == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, 2, dc, NULL);
    jobject character = eng_new(env, "biz/obralin/toonrunner/FriendProgressData",
                                "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;[Lbiz/obralin/toonrunner/FriendProgressReward;)V",
                                1, eng_str(env, "friend_character_daffy"), eng_str(env, "char_daffy"), eng_str(env, "friend_daffy.png"),
                                character_level, character_rewarded, eng_str(env, ""), friend_rewards_array(env));
    jobject connect = eng_new(env, "biz/obralin/toonrunner/FriendProgressData", "(I)V", 4);
    if (arr == NULL || character == NULL || connect == NULL) return NULL;
    (*env)->SetObjectArrayElement(env, arr, 0, character);
    (*env)->SetObjectArrayElement(env, arr, 1, connect);
    return arr;
}
AJ(jobjectArray, getRewardsForFriends)(JNIEnv *env, jclass cls) { return friend_rewards_array(env); }
AJ(jint, getNumberOfFriendProgressRewardsAvailable)(JNIEnv *env, jclass cls)
{
    int n = 0;
    for (int i = 0; i < NUM_FRIEND_REWARDS; i++)
        if (friend_rewards[i].level > character_rewarded && friend_rewards[i].level <= character_level) n++;
    return n;
}
/* Grants the next reward the character has reached; answers the new last rewarded level. */
AJ(jint, collectFriendProgressReward)(JNIEnv *env, jclass cls, jboolean free_gift, jstring zid)
{
    eng_ensure_init();
    for (int i = 0; i < NUM_FRIEND_REWARDS; i++) {
        if (friend_rewards[i].level > character_rewarded && friend_rewards[i].level <= character_level) {
            if (strcmp(friend_rewards[i].icon, "buck") == 0) eng.bucks += friend_rewards[i].amount;
            else eng.coins += friend_rewards[i].amount;
            character_rewarded = friend_rewards[i].level;
            break;
        }
    }
    return character_rewarded;
}
AJ(void, helpFriendProgress)(JNIEnv *env, jclass cls, jstring zid) { }
AJ(void, helpCharacterProgress)(JNIEnv *env, jclass cls, jstring zid) { character_level++; }
AJ(void, checkIfProgressRefreshRequired)(JNIEnv *env, jclass cls) { }

/* ---- economy ---- */

AJ(void, alravanEconomyCheckAndStartUpEconomy)(JNIEnv *env, jclass cls) { eng_ensure_init(); }
AJ(jboolean, isMecoDeprecated)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
AJ(jboolean, isStartupCompleteAndOnline)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.initialized; }
AJ(jlong, alravanEconomyGetCoinBalance)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.coins; }
AJ(jlong, alravanEconomyGetBuckBalance)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.bucks; }
AJ(jlong, alravanEconomyGetVirtualBalance)(JNIEnv *env, jclass cls, jstring currency)
{
    char s[32];
    get_code(env, currency, s, sizeof(s));
    if (strcmp(s, "alravan_coin") == 0) return eng.coins;
    if (strcmp(s, "alravan_buck") == 0) return eng.bucks;
    return 0;
}
AJ(jint, alravanEconomyGetQuantityInInventory)(JNIEnv *env, jclass cls, jstring good)
{
    char s[96];
    get_code(env, good, s, sizeof(s));
    return eng_inventory(s);
}
AJ(jint, alravanEconomyGetNumBucksToPurchaseVirtualItem)(JNIEnv *env, jclass cls, jstring code)
{
    char s[96];
    get_code(env, code, s, sizeof(s));
    const EngItem *it = eng_item(s);
    return it ? it->bucks : 0;
}
AJ(jint, alravanEconomyGetNumCoinsToPurchaseVirtualItem)(JNIEnv *env, jclass cls, jstring code)
{
    char s[96];
    get_code(env, code, s, sizeof(s));
    const EngItem *it = eng_item(s);
    return it ? it->coins : 0;
}
AJ(jboolean, alravanEconomyPurchaseVirtualItem)(JNIEnv *env, jclass cls, jstring code) { return purchase(env, code, 1, 1); }
AJ(jboolean, alravanEconomyPurchaseVirtualItemWithBucks)(JNIEnv *env, jclass cls, jstring code) { return purchase(env, code, 0, 1); }
AJ(jboolean, alravanEconomyPurchaseVirtualItemWithCoins)(JNIEnv *env, jclass cls, jstring code) { return purchase(env, code, 1, 0); }
AJ(jboolean, alravanEconomyPurchaseVirtualItemWithReason)(JNIEnv *env, jclass cls, jstring code, jstring reason) { return purchase(env, code, 0, 1); }
/* A priced consumable (the zone unlock, a refill) is paid and applied at once. */
AJ(jboolean, alravanEconomySpendConsumable)(JNIEnv *env, jclass cls, jstring code, jstring source)
{
    char s[96];
    get_code(env, code, s, sizeof(s));
    return (jboolean)eng_buy_virtual(s, 1, 1);
}
/* "<good>.use" spends one of the good; a priced item is bought. */
AJ(jboolean, alravanEconomySpendVirtualItem)(JNIEnv *env, jclass cls, jstring code)
{
    char s[96];
    get_code(env, code, s, sizeof(s));
    size_t n = strlen(s);
    if (n > 4 && strcmp(s + n - 4, ".use") == 0) {
        s[n - 4] = 0;
        if (eng_inventory(s) <= 0) return JNI_FALSE;
        eng_inventory_add(s, -1);
        return JNI_TRUE;
    }
    return (jboolean)eng_buy_virtual(s, 1, 1);
}
AJ(void, alravanEconomyApplyIncentive)(JNIEnv *env, jclass cls, jstring code, jstring args)
{
    char s[96];
    if (get_code(env, code, s, sizeof(s))) eng_grant_item(s);
}
AJ(jint, alravanEconomyModifyMulliganPriceForExperiment)(JNIEnv *env, jclass cls, jint price) { return 0; }
AJ(jboolean, reduceVirtualCoins)(JNIEnv *env, jclass cls, jint amount, jint reason)
{
    eng_ensure_init();
    if (amount < 0 || amount > eng.coins) return JNI_FALSE;
    eng.coins -= amount;
    return JNI_TRUE;
}
AJ(void, remoteSync)(JNIEnv *env, jclass cls) { }
AJ(void, incrementUserTimesRefilled)(JNIEnv *env, jclass cls) { }
AJ(void, w2eGrantedLive)(JNIEnv *env, jclass cls, jint granted, jint hearts) { }

/* ---- boosts and the boost spinner ---- */

/* Boost select by default; the boost spinner only when a test turns it on. */
AJ(jboolean, isBoostSpinActive)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.boost_spin_active; }
/* The player installed this build, which has the spinner's watch-to-spin video. */
AJ(jboolean, hasPlayerInstalledAfterW2S)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
AJ(jstring, GetBoostDTOTableForLevel)(JNIEnv *env, jclass cls, jint level) { return eng_str(env, "dto_default"); }
AJ(jstring, GetBoostFillerTableForLevel)(JNIEnv *env, jclass cls, jint level) { return eng_str(env, "filler_default"); }
AJ(jstring, GetBoostSafetyTableForLevel)(JNIEnv *env, jclass cls, jint level) { return eng_str(env, "safety_default"); }
AJ(jint, GetBoostSafetyNetTableCount)(JNIEnv *env, jclass cls, jint level) { return 1; }

static jobjectArray boost_array(JNIEnv *env, int count, const int *indexes)
{
    jclass bc = (*env)->FindClass(env, "biz/obralin/toonrunner/BoostEntry");
    if (bc == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, count, bc, NULL);
    for (int i = 0; arr != NULL && i < count; i++) {
        int b = indexes ? indexes[i] : i;
        if (b < 0) continue;
        jobject e = eng_boost_entry(env, b);
        if (e == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, e);
        (*env)->DeleteLocalRef(env, e);
    }
    return arr;
}

AJ(jobjectArray, GetTableBoostEntries)(JNIEnv *env, jclass cls, jstring dto, jstring filler) { return boost_array(env, eng_num_boosts, NULL); }
AJ(jobject, GetBoostEntry)(JNIEnv *env, jclass cls, jstring id)
{
    char s[64];
    eng_chars(env, id, s, sizeof(s));
    return eng_boost_entry(env, eng_boost_index(s));
}
/* One boost per slot, turned by the level so that levels differ. */
AJ(void, DetermineBoosts)(JNIEnv *env, jclass cls, jobjectArray tables, jbooleanArray chance, jint level)
{
    eng_ensure_init();
    for (int i = 0; i < 3; i++) eng.selected_boosts[i] = (level + i) % eng_num_boosts;
}
AJ(void, ForceBoost)(JNIEnv *env, jclass cls, jstring id, jint slot)
{
    char s[64];
    eng_ensure_init();
    eng_chars(env, id, s, sizeof(s));
    if (slot >= 0 && slot < 3) eng.selected_boosts[slot] = eng_boost_index(s);
}
AJ(jobjectArray, GetSelectedBoostsVec)(JNIEnv *env, jclass cls) { eng_ensure_init(); return boost_array(env, 3, eng.selected_boosts); }
AJ(void, ClearSelectedBoostsVec)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    for (int i = 0; i < 3; i++) eng.selected_boosts[i] = -1;
}

/* ---- levels, zones and patching ---- */

AJ(void, notifyMapReached)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_game = 0;
    eng.in_costume = 0;
    eng.paused = 0;
    memset(&eng.run, 0, sizeof(eng.run));
    eng.run.card_collected = -1;
}
/* A level's assets are there unless a test marked its zone's missing and they are not patched yet. */
AJ(jboolean, hasVerifiedLevelAssets)(JNIEnv *env, jclass cls, jint level)
{
    eng_ensure_init();
    const EngLevel *lv = eng_level(level);
    return (jboolean)!(lv != NULL && eng.level_assets_missing[lv->zone]);
}

/* The patcher fetches a zone's missing level assets, one file per level, on its own thread, and
 * posts its statuses on the bus, which hands them to the main thread: began (0) at once, progress
 * (6) after each file, complete (1) once the assets are there. Its files take the program's time
 * (SystemClock.uptimeMillis), which tests move on. With nothing missing it completes at once. A
 * newer patch or a reset ends a running one. */
#define PATCH_FILE_MILLIS 200

typedef struct {
    int run, zone, id;
    long long start;
    jobject bus;                /* global references made on the caller's thread, since the */
    jclass status, clock;       /* patcher's own thread finds no class of the program */
    jmethodID post, status_new, uptime;
} EngPatch;

static JavaVM *patch_vm;
static int patch_runs;

static void patch_report(JNIEnv *env, EngPatch *p, int status, int files)
{
    jobject e = (*env)->NewObject(env, p->status, p->status_new, status, p->id, JNI_FALSE, files, ENG_LEVELS_PER_ZONE);
    if (e != NULL) (*env)->CallVoidMethod(env, p->bus, p->post, e);
    (*env)->ExceptionClear(env);
    if (e != NULL) (*env)->DeleteLocalRef(env, e);
}

static void *patch_thread(void *arg)
{
    EngPatch *p = arg;
    JNIEnv *env;
    if ((*patch_vm)->AttachCurrentThread(patch_vm, (void **)&env, NULL) != JNI_OK) return NULL;
    int files = 0;
    while (files < ENG_LEVELS_PER_ZONE && eng.patching == p->run && !(*env)->ExceptionCheck(env)) {
        if ((*env)->CallStaticLongMethod(env, p->clock, p->uptime) < p->start + (files + 1) * PATCH_FILE_MILLIS)
            usleep(1000);
        else
            patch_report(env, p, 6, ++files);
    }
    (*env)->ExceptionClear(env);
    if (files == ENG_LEVELS_PER_ZONE && eng.patching == p->run) {
        eng.level_assets_missing[p->zone] = 0;
        eng.patching = 0;
        patch_report(env, p, 1, files);
    }
    (*env)->DeleteGlobalRef(env, p->bus);
    (*env)->DeleteGlobalRef(env, p->status);
    (*env)->DeleteGlobalRef(env, p->clock);
    free(p);
    (*patch_vm)->DetachCurrentThread(patch_vm);
    return NULL;
}

static void patch(JNIEnv *env, int zone, int id)
{
    eng_ensure_init();
    int missing = zone >= 1 && zone <= ENG_NUM_ZONES && eng.level_assets_missing[zone];
    eng_post(env, eng_new(env, "com/meldelix/alravan/events/PatcherStatusCallback", "(IIZ)V", missing ? 0 : 1, id, JNI_FALSE));
    if (!missing || (*env)->GetJavaVM(env, &patch_vm) != JNI_OK) return;
    EngPatch *p = calloc(1, sizeof(EngPatch));
    jclass bus = (*env)->FindClass(env, "de/greenrobot/event/EventBus");
    jclass status = (*env)->FindClass(env, "com/meldelix/alravan/events/PatcherStatusCallback");
    jclass clock = (*env)->FindClass(env, "android/os/SystemClock");
    if (p == NULL || bus == NULL || status == NULL || clock == NULL) { free(p); return; }
    jobject def = (*env)->CallStaticObjectMethod(env, bus, (*env)->GetStaticMethodID(env, bus, "getDefault", "()Lde/greenrobot/event/EventBus;"));
    p->post = (*env)->GetMethodID(env, bus, "post", "(Ljava/lang/Object;)V");
    p->status_new = (*env)->GetMethodID(env, status, "<init>", "(IIZII)V");
    p->uptime = (*env)->GetStaticMethodID(env, clock, "uptimeMillis", "()J");
    p->start = (*env)->CallStaticLongMethod(env, clock, p->uptime);
    p->bus = (*env)->NewGlobalRef(env, def);
    p->status = (*env)->NewGlobalRef(env, status);
    p->clock = (*env)->NewGlobalRef(env, clock);
    p->zone = zone;
    p->id = id;
    p->run = eng.patching = ++patch_runs;
    pthread_t thread;
    if (pthread_create(&thread, NULL, patch_thread, p) == 0) pthread_detach(thread);
}
AJ(void, patchLevel)(JNIEnv *env, jclass cls, jint level)
{
    eng_ensure_init();
    const EngLevel *lv = eng_level(level);
    patch(env, lv != NULL ? lv->zone : 0, level);
}
AJ(void, patchZone)(JNIEnv *env, jclass cls, jint zone) { patch(env, zone, zone); }
static int first_incomplete_in_zone(int zone)
{
    eng_ensure_init();
    for (int i = 0; i < ENG_NUM_LEVELS; i++) {
        const EngLevel *lv = eng_level_at(i);
        if (lv->zone == zone && !eng.levels[i].completed) return lv->id;
    }
    return eng_last_level_in_zone(zone);
}
AJ(jint, getFirstIncompleteLevelInZone2)(JNIEnv *env, jclass cls) { return first_incomplete_in_zone(2); }
AJ(jint, getFirstIncompleteLevelInZone3)(JNIEnv *env, jclass cls) { return first_incomplete_in_zone(3); }
AJ(jboolean, isUserInUnlockEpisodesOnInstallExperiment)(JNIEnv *env, jclass cls) { return (jboolean)eng.unlock_episodes_experiment; }
AJ(void, setUserZonesUnlocked)(JNIEnv *env, jclass cls, jint zone)
{
    eng_ensure_init();
    if (zone > eng.user_zones_unlocked) eng.user_zones_unlocked = zone;
}
/* The level debug screen's "Reset all Shindig data": the running event starts over, its items back on the levels. */
AJ(void, debugResetShindigData)(JNIEnv *env, jclass cls)
{
    for (int i = 0; i < ENG_NUM_LEVELS; i++) eng.levels[i].shindig_found = 0;
    eng.shindig_collected = 0;
    memset(eng.shindig_granted, 0, sizeof(eng.shindig_granted));
    eng.shindig_intro_shown = eng.shindig_tutorial_shown = eng.shindig_expiry_refreshed = 0;
    eng.shindig_start = eng_now();
}

/* ---- promotions, popups and timers ---- */

AJ(jint, getStarterPackVariant)(JNIEnv *env, jclass cls) { return eng.starter_pack_variant; }
AJ(jint, getNumTimesSeenStarterPack)(JNIEnv *env, jclass cls) { return eng.starter_pack_seen; }
AJ(void, incrementNumTimesSeenStarterPack)(JNIEnv *env, jclass cls) { eng.starter_pack_seen++; }
AJ(jint, getSecsToSurfaceStarterPack)(JNIEnv *env, jclass cls, jboolean on_create) { return (jint)eng.starter_pack_surface; }
AJ(void, setSecsToSurfaceStarterPackFromNow)(JNIEnv *env, jclass cls, jint seconds, jboolean from_store)
{
    eng.starter_pack_surface = eng_now() + seconds;
}
AJ(jint, getNumTimesSeenNoAdsPromo)(JNIEnv *env, jclass cls) { return eng.no_ads_seen; }
AJ(void, incrementNumTimeSeenNoAdsPromo)(JNIEnv *env, jclass cls) { eng.no_ads_seen++; }
AJ(jint, getSecsToSurfaceNoAdsPromo)(JNIEnv *env, jclass cls) { return (jint)eng.no_ads_surface; }
AJ(void, setSecsToSurfaceNoAdsPromoFromNow)(JNIEnv *env, jclass cls, jint seconds) { eng.no_ads_surface = eng_now() + seconds; }
AJ(jint, getTimeNow)(JNIEnv *env, jclass cls) { return (jint)eng_now(); }
AJ(jboolean, shouldSurfaceHatsArrived)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    return (jboolean)(eng.hats_arrived_surface > 0 && eng_now() >= eng.hats_arrived_surface);
}
/* A negative time means never. */
AJ(void, setSecsToSurfaceHatsArrived)(JNIEnv *env, jclass cls, jdouble seconds)
{
    eng_ensure_init();
    eng.hats_arrived_surface = seconds < 0 ? -1 : eng_now() + (long long)seconds;
}
AJ(jboolean, shouldShowUnlimitedLivesPromotionPopup)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(jboolean, getRewardUserForHelpSurvey)(JNIEnv *env, jclass cls) { return (jboolean)eng.reward_help_survey; }
AJ(void, setRewardUserForHelpSurvey)(JNIEnv *env, jclass cls, jboolean reward) { eng.reward_help_survey = reward ? 1 : 0; }
AJ(jint, getHelpSurveyVersion)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.help_survey_version; }
AJ(void, setHelpSurveyVersion)(JNIEnv *env, jclass cls, jint version) { eng_ensure_init(); eng.help_survey_version = version; }
AJ(jint, getConfigHelpSurveyVersion)(JNIEnv *env, jclass cls) { return 1; }
AJ(jboolean, isGachaCooldownActive)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
AJ(jstring, getGachaCoolDownTimeRemaining)(JNIEnv *env, jclass cls) { return eng_str(env, "00:00:00"); }
AJ(void, restoreGachaCooldownStartTime)(JNIEnv *env, jclass cls) { }
AJ(jboolean, getShownW2eGachaFtue)(JNIEnv *env, jclass cls) { return (jboolean)eng.shown_gacha_ftue; }
AJ(void, setShownW2eGachaFtue)(JNIEnv *env, jclass cls, jboolean shown) { eng.shown_gacha_ftue = shown ? 1 : 0; }
AJ(void, setCardCollectionEventRewardCollected)(JNIEnv *env, jclass cls, jboolean collected) { eng_ensure_init(); eng.card_event_reward_collected = collected ? 1 : 0; }
AJ(void, launchNewsTabURL)(JNIEnv *env, jclass cls, jstring url) { }
AJ(void, launchZadeBrandedHUD)(JNIEnv *env, jclass cls) { }

/* ---- notifications, options and sound ---- */

AJ(void, handleLocalNotificationClick)(JNIEnv *env, jclass cls, jint id) { }
AJ(jboolean, areLocalNotifLivesEnabled)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.notif_lives; }
AJ(void, setLocalNotifLivesEnabled)(JNIEnv *env, jclass cls, jboolean on) { eng_ensure_init(); eng.notif_lives = on ? 1 : 0; }
AJ(jboolean, areOtherNewsEnabled)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.other_news; }
AJ(void, setOtherNewsEnabled)(JNIEnv *env, jclass cls, jboolean on) { eng_ensure_init(); eng.other_news = on ? 1 : 0; }
/* The music and effects volumes are the audio engine's (AudioWrapperJNI reads the same values). */
AJ(jfloat, getBGMVol)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.bgm_volume; }
AJ(void, setBGMVol)(JNIEnv *env, jclass cls, jfloat v) { eng_ensure_init(); eng.bgm_volume = v; }
AJ(jfloat, getSFXVol)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.sfx_volume; }
AJ(void, setSFXVol)(JNIEnv *env, jclass cls, jfloat v) { eng_ensure_init(); eng.sfx_volume = v; }
AJ(void, playUISoundGroupEvent)(JNIEnv *env, jclass cls, jstring group, jstring event) { }

/* ---- analytics and logging: nothing is sent ---- */

AJ(void, ztCount)(JNIEnv *env, jclass cls, jint counter, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5,
                  jstring s6, jint count) { }
AJ(void, ztCardCollectionEventStatus)(JNIEnv *env, jclass cls, jstring status) { }
AJ(void, logSplunk)(JNIEnv *env, jclass cls, jstring category, jstring message) { }
AJ(jstring, analyticsMgrGetLvlAttStr)(JNIEnv *env, jclass cls)
{
    char s[48];
    int level = eng_active_level();
    int i = eng_level_index(level);
    snprintf(s, sizeof(s), "%d_%d", level, i >= 0 ? eng.levels[i].attempts : 0);
    return eng_str(env, s);
}
AJ(void, processStartOfAttemptAnalytics)(JNIEnv *env, jclass cls) { }
