/*
 * Stand-in for the game's native engine (libToonRunner): the functions behind
 * biz.obralin.toonrunner.ToonInGameJNI. The real runner, renderer and game services are not part
 * of the project. Here a run is a short script played out by step(), which the game view calls
 * once a frame: the first step starts the level (onGameStarting, exposeLevelIntro), the score and
 * the goal count grow for RUN_FRAMES steps (a count reaching its goal raises exposeGoalComplete;
 * the ability's tap dashes the run ahead), then the level is won with two stars
 * (exposeLevelOutro) and, OUTRO_FRAMES steps later, the results open (exposeGameResults: the
 * screen sets them up from the run and shows them). A test may have the next run end instead in
 * the runner's crash halfway or past three quarters (exposeKeepRunning: the plain or the "so close"
 * offer) or one step short of its goal, a near miss
 * (exposeLevelOutro, then exposeNearMissPinch); the run then waits, paused, for the player's
 * choice: Keep Running resumes it, End ends it failed and opens its results.
 * Level progress, stars, cards, lives, coins and bucks are kept in engine_state.c.
 */
#include "engine.h"

#include <stdio.h>
#include <string.h>

#define TIG(ret, name) JNIEXPORT ret JNICALL Java_biz_obralin_toonrunner_ToonInGameJNI_##name

#define RUN_FRAMES 240
#define OUTRO_FRAMES 90
#define RUN_SECOND 10               /* steps a second of the run counts: a run of RUN_FRAMES steps is a 24-second level */
#define ABILITY_CHARGE_SECONDS 5    /* the ability charges again over this much of the run once used */
#define SHINDIG_OBJECTIVE "CollectGoldenCarrots"    /* the event's items: a task no level has as its goal */
#define TUTORIAL_FRAME (RUN_FRAMES / 4)     /* the run's footer tutorials come once its intro is over */

TIG(jboolean, isActiveLevelTaskCompleted)(JNIEnv *env, jclass cls, jint task);

static jobject last_game_activity;      /* weak: the game screen the current run belongs to */

static const EngLevel *active(void)
{
    return eng_level(eng_active_level());
}

static EngLevelState *level_state(int level_id)
{
    int i = eng_level_index(level_id);
    return (i < 0) ? NULL : &eng.levels[i];
}

/* The running event's items still on a level: the levels up to the first incomplete one carry
 * theirs until runs find them. */
static int shindig_left(int level_id)
{
    const EngLevel *lv = eng_level(level_id);
    if (!eng.shindig_active || lv == NULL || lv->ordinal > eng_level(eng_first_incomplete_level())->ordinal) return 0;
    return lv->shindig_items - level_state(level_id)->shindig_found;
}

static int run_target_score(const EngLevel *lv)
{
    return lv->thresholds[1] + (lv->thresholds[2] - lv->thresholds[1]) / 2;
}

static int run_target_coins(const EngLevel *lv)
{
    return 60 + 2 * lv->ordinal;
}

void eng_run_start(void)
{
    eng_ensure_init();
    memset(&eng.run, 0, sizeof(eng.run));
    eng.run.card_collected = -1;
    eng.run.state = RUN_LOADING;
    eng.run.shindig_items = shindig_left(eng_active_level());
    eng.paused = 0;
    eng.in_game = 1;
}

/* The run is left; its counts stay readable until the next run starts (eng_run_start). */
static void run_reset(void)
{
    eng.run.state = RUN_NONE;
}

/* The End of the keep-running or near-miss offer: the run ends failed where it stands. */
static void run_fail(void)
{
    eng.run.state = RUN_RESULTS;
    eng.game_call = "exposeGameResults";
}

/* The level is won: the result is stored and the card of the level, if any, is found. */
static void run_finish(void)
{
    const EngLevel *lv = active();
    EngLevelState *ls = level_state(eng.active_level);
    if (lv == NULL || ls == NULL) return;
    eng.run.completed = 1;
    eng.run.first_time = !ls->completed;
    eng.run.prev_stars = ls->completed ? ls->stars : 0;
    eng.run.stars = eng_stars_for_score(lv, eng.run.score);
    ls->completed = 1;
    ls->just_completed = 1;
    if (eng.run.score > ls->high_score) ls->high_score = eng.run.score;
    if (eng.run.stars > ls->stars) ls->stars = eng.run.stars;
    ls->shindig_found += eng.run.shindig;
    eng.shindig_collected += eng.run.shindig;
    /* levels 2 to 10 of a zone hold a card each */
    int n = lv->id % 100;
    if (n >= 2 && n - 2 < ENG_CARDS_PER_DECK) {
        int card = (lv->zone - 1) * ENG_CARDS_PER_DECK + n - 2;
        if (!eng.cards[card]) eng.run.card_collected = card;
    }
}

TIG(jboolean, isActiveAbilityUnlocked)(JNIEnv *env, jclass cls);

/* A new player's run of the FTUE level: it is not won yet. */
static int ftue_run(const EngLevel *lv)
{
    return lv->ftue && !level_state(lv->id)->completed;
}

/* The FTUE run's footer A ("Tap to jump!"), paused until tapped; or, on a player's first run with
 * the ability on another level (the FTUE level's HUD hides the ability), the ability's tutorial
 * and footer B, paused until the ability is tapped. */
static void run_tutorial(JNIEnv *env, const EngLevel *lv)
{
    if (ftue_run(lv)) {
        eng_call_void(env, eng_game_activity, "showFooterA");
        eng_call_void(env, eng_game_activity, "pauseUntilTapped");
    } else if (!lv->ftue && !eng.ability_tutorial_seen && Java_biz_obralin_toonrunner_ToonInGameJNI_isActiveAbilityUnlocked(env, NULL)) {
        eng.ability_tutorial_seen = 1;
        eng_call_void(env, eng_game_activity, "exposeAbilityTutorial");
        eng_call_void(env, eng_game_activity, "showFooterB");
    }
}

void eng_run_step(JNIEnv *env)
{
    EngRun *run = &eng.run;
    const EngLevel *lv = active();
    if (eng.game_call != NULL) {
        const char *method = eng.game_call;
        eng.game_call = NULL;
        eng_call_void(env, eng_game_activity, method);
        return;
    }
    if (run->state == RUN_NONE || run->state == RUN_RESULTS || eng.paused || lv == NULL) return;
    run->frame++;
    if (run->state == RUN_LOADING) {
        run->state = RUN_PLAYING;
        run->frame = 0;
        if (eng_call_void(env, eng_game_activity, "onGameStarting"))
            eng_call_void(env, eng_game_activity, "exposeLevelIntro");
        if (ftue_run(lv)) eng_call_void(env, eng_game_activity, "exposeFtuePopup");   /* paused until its Continue */
        return;
    }
    if (run->state == RUN_PLAYING) {
        /* the dash runs at double pace; once it is over the ability charges, then its button shows again */
        if (run->ability_steps > 0) {
            run->frame++;
            if (--run->ability_steps == 0) run->charge_steps = ABILITY_CHARGE_SECONDS * RUN_SECOND;
        } else if (run->charge_steps > 0 && --run->charge_steps == 0) {
            eng_call_void_int(env, eng_game_activity, "exposeSpecialButton", 1);
        }
        int f = run->frame < RUN_FRAMES ? run->frame : RUN_FRAMES;
        run->score = (int)((long long)run_target_score(lv) * f / RUN_FRAMES);
        run->coins = run_target_coins(lv) * f / RUN_FRAMES;
        run->task_count = (int)((long long)lv->task_required * f / RUN_FRAMES);
        run->shindig = run->shindig_items * f / RUN_FRAMES;
        if (!run->goal_complete && strcmp(lv->task, "ReachEnd") != 0
            && Java_biz_obralin_toonrunner_ToonInGameJNI_isActiveLevelTaskCompleted(env, NULL, 0)) {
            run->goal_complete = 1;
            eng_call_void(env, eng_game_activity, "exposeGoalComplete");
        }
        if (run->frame == TUTORIAL_FRAME) run_tutorial(env, lv);
        int ending = eng.run_ending;
        if ((ending == RUN_END_CRASH && run->frame >= RUN_FRAMES / 2) || (ending == RUN_END_SO_CLOSE && run->frame >= RUN_FRAMES * 4 / 5)
            || (ending == RUN_END_NEAR_MISS && run->frame >= RUN_FRAMES - 1)) {
            eng.run_ending = RUN_END_NORMAL;
            eng.paused = 1;
            run->near_missed = (ending == RUN_END_NEAR_MISS);
            if (!run->near_missed) eng_call_void(env, eng_game_activity, "exposeKeepRunning");
            else if (eng_call_void(env, eng_game_activity, "exposeLevelOutro")) eng_call_void(env, eng_game_activity, "exposeNearMissPinch");
            return;
        }
        if (run->frame >= RUN_FRAMES) {
            run_finish();
            run->state = RUN_OUTRO;
            eng_call_void(env, eng_game_activity, "exposeLevelOutro");
        }
        return;
    }
    if (run->state == RUN_OUTRO && run->frame >= RUN_FRAMES + OUTRO_FRAMES) {
        run->state = RUN_RESULTS;
        eng_call_void(env, eng_game_activity, "exposeGameResults");
    }
}

/* Called when a game screen registers: a new screen with no run pending starts its level. */
void eng_game_screen_registered(JNIEnv *env, jobject activity)
{
    if (last_game_activity == NULL || !(*env)->IsSameObject(env, last_game_activity, activity)) {
        if (last_game_activity != NULL) (*env)->DeleteWeakGlobalRef(env, last_game_activity);
        last_game_activity = (*env)->NewWeakGlobalRef(env, activity);
        if (eng.run.state == RUN_NONE || eng.run.state == RUN_RESULTS) eng_run_start();
    }
}

/* ---- set-up ---- */

TIG(void, setAssetManager)(JNIEnv *env, jclass cls, jobject assets) { eng_ensure_init(); }
TIG(void, setAppDataPath)(JNIEnv *env, jclass cls, jstring path) { eng_ensure_init(); }
TIG(void, ToonRunnerPreGraphicsContextCreation)(JNIEnv *env, jclass cls) { }
TIG(void, ToonRunnerPostGraphicsContextCreation)(JNIEnv *env, jclass cls) { }
TIG(void, ToonRTInitSingleton)(JNIEnv *env, jclass cls) { eng_ensure_init(); eng.rt_initialized = 1; }
TIG(void, onetimeFuelInit)(JNIEnv *env, jclass cls, jint budget, jint swap, jstring experiments) { eng_ensure_init(); }
TIG(jboolean, isRTInitialized)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.rt_initialized; }
TIG(void, AssetVersionManagerInit)(JNIEnv *env, jclass cls) { eng_ensure_init(); }
TIG(void, setClientVersion)(JNIEnv *env, jclass cls, jstring v) { }
TIG(void, setOsVersion)(JNIEnv *env, jclass cls, jstring v) { }
TIG(void, setDeviceType)(JNIEnv *env, jclass cls, jstring v) { }
TIG(jstring, getDeviceId)(JNIEnv *env, jclass cls) { return eng_str(env, "robolectric"); }
TIG(void, setDynamicContentPath)(JNIEnv *env, jclass cls, jstring path) { }
TIG(void, setExperimentLocalData)(JNIEnv *env, jclass cls, jstring data) { }
TIG(void, checkReloadConfigsRequestFromDownloadedFile)(JNIEnv *env, jclass cls, jstring file, jint type) { }
TIG(jboolean, getDebugAvailable)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)!eng.debug_unavailable; }
TIG(jstring, getFullLog)(JNIEnv *env, jclass cls) { return eng_str(env, "ToonRunner engine stand-in: no log kept."); }
TIG(jboolean, isServerTargetProduction)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jboolean, isOnline)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
TIG(jboolean, postShutdownTime)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

/* ---- frame loop and rendering ---- */

TIG(void, step)(JNIEnv *env, jclass cls) { eng_ensure_init(); eng_run_step(env); }
TIG(void, clearCurrentDeltaTime)(JNIEnv *env, jclass cls) { }
TIG(void, clearFrameCount)(JNIEnv *env, jclass cls) { }
TIG(jfloat, getTimer1)(JNIEnv *env, jclass cls) { return (jfloat)eng.run.frame; }
TIG(void, pausePatching)(JNIEnv *env, jclass cls) { }
TIG(void, touchEvent)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y) { }
TIG(void, onPause)(JNIEnv *env, jclass cls) { }
TIG(void, setMemoryUsed)(JNIEnv *env, jclass cls, jint used, jboolean loading) { }
TIG(void, setRenderQuality)(JNIEnv *env, jclass cls, jint q) { eng.render_quality = q; }
TIG(jint, getRenderQuality)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.render_quality; }
TIG(void, setShadowCascadeBoundary)(JNIEnv *env, jclass cls, jfloat b) { }
TIG(void, resetViewport)(JNIEnv *env, jclass cls, jfloat w, jfloat h) { }
TIG(jboolean, getRenderToBackBuffer)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(void, toggleDebugDraw)(JNIEnv *env, jclass cls) { }
TIG(void, setJumpGraceFrames)(JNIEnv *env, jclass cls, jint frames) { eng.jump_grace_frames = frames; }
TIG(void, setProbabilityVariant)(JNIEnv *env, jclass cls, jstring v)
{
    eng_ensure_init();
    eng_chars(env, v, eng.probability_variant, sizeof(eng.probability_variant));
}
TIG(jstring, getProbabilityVariant)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng_str(env, eng.probability_variant); }
TIG(jstring, getDTOArrayString)(JNIEnv *env, jclass cls) { return eng_str(env, "dto_default"); }
TIG(void, setFontCharDefs)(JNIEnv *env, jclass cls, jint padding, jintArray ids, jfloatArray u, jfloatArray v,
                           jfloatArray w, jfloatArray h, jfloatArray scale) { }
TIG(jobjectArray, getFontDefs)(JNIEnv *env, jclass cls)
{
    jclass fd = (*env)->FindClass(env, "biz/obralin/toonrunner/FontDef");
    if (fd == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, 1, fd, NULL);
    jobject def = eng_new(env, "biz/obralin/toonrunner/FontDef", "(FFLjava/lang/String;Ljava/lang/String;)V",
                          (double)512.0f, (double)512.0f, eng_str(env, "sans-serif"),
                          eng_str(env, "0123456789+-x/%.,:!? ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"));
    if (arr != NULL && def != NULL) (*env)->SetObjectArrayElement(env, arr, 0, def);
    return arr;
}
TIG(void, recordBitmap)(JNIEnv *env, jclass cls, jstring name, jint w, jint h, jintArray raw) { }

/* ---- the run ---- */

TIG(void, setActiveLevel)(JNIEnv *env, jclass cls, jint level_id)
{
    eng_ensure_init();
    if (eng_level(level_id) == NULL) return;
    eng.active_level = level_id;
    eng_run_start();
}
TIG(void, enterGame)(JNIEnv *env, jclass cls, jstring level, jstring source) { eng_run_start(); }
TIG(void, retryLevel)(JNIEnv *env, jclass cls) { eng_run_start(); }
TIG(void, resetActiveLevel)(JNIEnv *env, jclass cls, jboolean add_heart) { eng_ensure_init(); run_reset(); }
/* Called after the End of the keep-running or near-miss offer, which has already ended the run:
 * its results stay. */
TIG(void, quitGame)(JNIEnv *env, jclass cls, jboolean buy_coins) { }
TIG(void, quitGameAndSave)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    run_reset();
    eng.in_game = 0;
    eng.paused = 0;
    eng.returned_to_map = 1;
    eng.game_call = "returnToMapSelect";
}
TIG(void, returnToMapView)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_game = 0;
    eng.returned_to_map = 1;
    eng.game_call = "returnToMapSelect";
}
TIG(void, returnToCardCollectionView)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_game = 0;
    eng.game_call = "returnToCardCollections";
}
TIG(void, returnToCardCollectionEventView)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_game = 0;
    eng.game_call = "returnToCardCollectionsEvent";
}
TIG(void, quitFromGCButtonPressed)(JNIEnv *env, jclass cls, jboolean dump) { eng.in_game = 0; eng.paused = 0; }
TIG(void, retryFromGCButtonPressed)(JNIEnv *env, jclass cls, jboolean add_heart, jint stars) { }
TIG(void, alravanBinGCButtonPressed)(JNIEnv *env, jclass cls, jboolean pressed) { }
TIG(void, setPaused)(JNIEnv *env, jclass cls, jboolean paused) { eng.paused = paused ? 1 : 0; }
TIG(void, pauseButtonPressed)(JNIEnv *env, jclass cls) { eng.paused = 1; }
/* The engine stays paused through the screen's 3-2-1 countdown, which unpauses it at GO. */
TIG(void, resumeButtonFromPauseMenuPressed)(JNIEnv *env, jclass cls) { }
TIG(void, resumeNoDelay)(JNIEnv *env, jclass cls) { eng.paused = 0; }
TIG(void, keepRunningResume)(JNIEnv *env, jclass cls) { eng.paused = 0; }
TIG(void, keepRunningButtonFromOuchPressed)(JNIEnv *env, jclass cls) { }
TIG(void, endButtonFromOuchPress)(JNIEnv *env, jclass cls) { run_fail(); }
TIG(void, keepRunningButtonFromNearMissPressed)(JNIEnv *env, jclass cls) { }
TIG(void, endButtonFromNearMissPress)(JNIEnv *env, jclass cls) { run_fail(); }
TIG(void, keepRunBuyPopupBuyButtonPressed)(JNIEnv *env, jclass cls) { }
TIG(void, keepRunBuyPopupCloseButtonPressed)(JNIEnv *env, jclass cls) { }
/* The near miss is taken back: the run goes on to its end. */
TIG(void, boughtRewind)(JNIEnv *env, jclass cls) { eng.run.near_missed = 0; }
TIG(void, skipCinematic)(JNIEnv *env, jclass cls) { }
TIG(jboolean, isInGame)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    return (jboolean)(eng.in_game && eng.run.state != RUN_NONE && eng.run.state != RUN_RESULTS);
}
TIG(jboolean, isInCinematic)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jboolean, isInResultsScreen)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)(eng.run.state == RUN_RESULTS); }
TIG(jboolean, isInToonMapState)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)(!eng.in_game && !eng.in_costume); }
TIG(jfloat, getRepawnDelayTime)(JNIEnv *env, jclass cls) { return 0.0f; }
TIG(jboolean, getPlayerNearMissedLevel)(JNIEnv *env, jclass cls) { return (jboolean)eng.run.near_missed; }
TIG(jboolean, getPlayerCompletedLevel)(JNIEnv *env, jclass cls) { return (jboolean)eng.run.completed; }
TIG(jint, getPlayerScore)(JNIEnv *env, jclass cls) { return eng.run.score; }
TIG(jint, getPlayerCoinCount)(JNIEnv *env, jclass cls) { return eng.run.coins; }
TIG(jfloat, getLevelPercentComplete)(JNIEnv *env, jclass cls)
{
    if (eng.run.state == RUN_PLAYING) return (jfloat)eng.run.frame / RUN_FRAMES;
    return eng.run.state >= RUN_OUTRO ? 1.0f : 0.0f;
}
TIG(jint, getStatCount)(JNIEnv *env, jclass cls, jstring stat)
{
    char s[64];
    eng_chars(env, stat, s, sizeof(s));
    const EngLevel *lv = active();
    if (strcmp(s, "CollectCoins") == 0) return eng.run.coins;
    if (strcmp(s, "Score") == 0) return eng.run.score;
    if (strcmp(s, "Distance") == 0) return eng.run.frame;
    if (strcmp(s, SHINDIG_OBJECTIVE) == 0) return eng.run.shindig;
    if (lv != NULL) {
        const EngTask *t = eng_task(lv->task);
        if (t != NULL && strcmp(t->stat, s) == 0) return eng.run.task_count;
    }
    return 0;
}
TIG(jstring, getStatTypeForTaskType)(JNIEnv *env, jclass cls, jstring task)
{
    char s[64];
    eng_chars(env, task, s, sizeof(s));
    const EngTask *t = eng_task(s);
    return eng_str(env, t != NULL ? t->stat : "");
}
TIG(jint, getDaffyLootCoinCount)(JNIEnv *env, jclass cls) { return 0; }
TIG(jint, getDaffyLootObjCount)(JNIEnv *env, jclass cls) { return 0; }
TIG(jint, getDaffyLootPointsCount)(JNIEnv *env, jclass cls) { return 0; }
TIG(jstring, getScoreBonusStr)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jint, getScoreBonusXCount)(JNIEnv *env, jclass cls) { return 2; }
/* A mulligan the player holds is used first; otherwise one is bought with bucks if they suffice. */
TIG(jboolean, requestMulligan)(JNIEnv *env, jclass cls, jstring source)
{
    eng_ensure_init();
    if (eng.mulligans > 0) {
        eng.mulligans--;
    } else {
        const EngItem *it = eng_item("lt.mulligans.mulligan_comsume");
        if (it == NULL || eng.bucks < it->bucks) return JNI_FALSE;
        eng.bucks -= it->bucks;
    }
    eng.run.mulligans_used++;
    return JNI_TRUE;
}
TIG(void, addMulligans)(JNIEnv *env, jclass cls, jint extra) { eng_ensure_init(); eng.mulligans += extra; }
TIG(void, setMulligansUsed)(JNIEnv *env, jclass cls, jint val) { eng.run.mulligans_used = val; }

/* ---- HUD and in-game texts ---- */

TIG(void, setSpecialAvailable)(JNIEnv *env, jclass cls, jboolean available) { }
TIG(void, setToasterH)(JNIEnv *env, jclass cls, jfloat h) { }
TIG(void, fadeInToasterBG)(JNIEnv *env, jclass cls, jfloat alpha, jfloat duration) { }
TIG(void, fadeOutToasterBG)(JNIEnv *env, jclass cls, jfloat duration) { }
TIG(void, displaySpecialOnHud)(JNIEnv *env, jclass cls, jboolean display) { }
TIG(void, newHudDisplayHud)(JNIEnv *env, jclass cls, jboolean display) { }
TIG(void, newHudDisableAllHudElements)(JNIEnv *env, jclass cls) { }
/* The footers are shown as given (the screen does not translate them); the toaster text is a key.
 * loc: info_toaster_message "Goal complete!" */
TIG(jfloat, getFooterBDuration)(JNIEnv *env, jclass cls) { return 3.0f; }
TIG(jstring, getFooterBMessage)(JNIEnv *env, jclass cls) { return eng_str(env, "Tap the button to use your ability!"); }
TIG(jfloat, getFooterADuration)(JNIEnv *env, jclass cls) { return 3.0f; }
TIG(jstring, getFooterAMessage)(JNIEnv *env, jclass cls) { return eng_str(env, "Tap to jump!"); }
TIG(jfloat, getInfoToasterDuration)(JNIEnv *env, jclass cls) { return 2.0f; }
TIG(jstring, getInfoToasterMessage)(JNIEnv *env, jclass cls) { return eng_str(env, "info_toaster_message"); }
TIG(jstring, getFtuePopupTitle)(JNIEnv *env, jclass cls) { return eng_str(env, "Welcome!"); }
TIG(jstring, getFtuePopupMessage)(JNIEnv *env, jclass cls) { return eng_str(env, "Tap the screen to jump over the gaps."); }

/* ---- the active level ---- */

TIG(jint, getActiveLevelId)(JNIEnv *env, jclass cls) { return eng_active_level(); }
TIG(jint, getActiveLevelZoneId)(JNIEnv *env, jclass cls) { const EngLevel *lv = active(); return lv ? lv->zone : 0; }
TIG(jint, getActiveZoneId)(JNIEnv *env, jclass cls) { const EngLevel *lv = active(); return lv ? lv->zone : 1; }
TIG(jint, getActiveLevelOrdinal)(JNIEnv *env, jclass cls) { const EngLevel *lv = active(); return lv ? lv->ordinal : 0; }
TIG(jint, getActiveLevelTaskCount)(JNIEnv *env, jclass cls) { return active() ? 1 : 0; }
TIG(jint, getActiveLevelNumAttempts)(JNIEnv *env, jclass cls) { EngLevelState *ls = level_state(eng_active_level()); return ls ? ls->attempts : 0; }
TIG(void, incActiveLevelNumAttempts)(JNIEnv *env, jclass cls) { EngLevelState *ls = level_state(eng_active_level()); if (ls) ls->attempts++; }
TIG(jboolean, isActiveLevelFTUE)(JNIEnv *env, jclass cls) { const EngLevel *lv = active(); return (jboolean)(lv && lv->ftue); }
TIG(jint, getActiveLevelStarThreshold)(JNIEnv *env, jclass cls, jint star)
{
    const EngLevel *lv = active();
    return (lv && star >= 0 && star < ENG_NUM_STARS) ? lv->thresholds[star] : 0;
}
/* Called as (star, score) by every caller. */
TIG(jfloat, getActiveLevelProgressTowardsStar)(JNIEnv *env, jclass cls, jint star, jint score)
{
    const EngLevel *lv = active();
    if (lv == NULL || star < 0 || star >= ENG_NUM_STARS) return 0.0f;
    int from = star > 0 ? lv->thresholds[star - 1] : 0;
    int to = lv->thresholds[star];
    float p = (float)(score - from) / (float)(to - from);
    return p < 0.0f ? 0.0f : (p > 1.0f ? 1.0f : p);
}
TIG(jint, getActiveLevelEarnedScore)(JNIEnv *env, jclass cls) { return eng.run.score; }
TIG(jint, getActiveLevelStarsForScore)(JNIEnv *env, jclass cls, jint score) { return eng_stars_for_score(active(), score); }
TIG(jint, getActiveLevelStarsJustEarned)(JNIEnv *env, jclass cls) { return eng.run.completed ? eng.run.stars : 0; }
TIG(jint, getActiveLevelStarsPreviouslyEarned)(JNIEnv *env, jclass cls)
{
    if (eng.run.completed) return eng.run.prev_stars;
    EngLevelState *ls = level_state(eng_active_level());
    return (ls && ls->completed) ? ls->stars : 0;
}
TIG(jint, getActiveLevelBonusPoints)(JNIEnv *env, jclass cls) { return 0; }
TIG(jboolean, isActiveLevelFirstTimeCompleted)(JNIEnv *env, jclass cls) { return (jboolean)(eng.run.completed && eng.run.first_time); }
TIG(jboolean, isActiveLevelJustCompleted)(JNIEnv *env, jclass cls) { return (jboolean)eng.run.completed; }
TIG(jint, getActiveLevelTaskCountRequired)(JNIEnv *env, jclass cls, jint task)
{
    const EngLevel *lv = active();
    return (lv && task == 0) ? lv->task_required : 0;
}
TIG(jint, getActiveLevelTaskCountCompleted)(JNIEnv *env, jclass cls, jint task)
{
    const EngLevel *lv = active();
    if (lv == NULL || task != 0) return 0;
    if (strcmp(lv->task, "Score") == 0) return eng.run.score < lv->task_required ? eng.run.score : lv->task_required;
    if (strcmp(lv->task, "ReachEnd") == 0) return eng.run.completed ? 1 : 0;
    return eng.run.task_count;
}
TIG(jint, getActiveLevelTaskCountRemaining)(JNIEnv *env, jclass cls, jint task)
{
    const EngLevel *lv = active();
    if (lv == NULL || task != 0) return 0;
    int done = Java_biz_obralin_toonrunner_ToonInGameJNI_getActiveLevelTaskCountCompleted(env, cls, task);
    return lv->task_required > done ? lv->task_required - done : 0;
}
TIG(jstring, getActiveLevelTaskType)(JNIEnv *env, jclass cls, jint task)
{
    const EngLevel *lv = active();
    return eng_str(env, (lv && task == 0) ? lv->task : "");
}
TIG(jboolean, isActiveLevelTaskCompleted)(JNIEnv *env, jclass cls, jint task)
{
    return (jboolean)(active() != NULL && task == 0
                      && Java_biz_obralin_toonrunner_ToonInGameJNI_getActiveLevelTaskCountRemaining(env, cls, task) == 0);
}

/* ---- levels ---- */

TIG(jboolean, isLevelIdValid)(JNIEnv *env, jclass cls, jint id) { return (jboolean)(eng_level(id) != NULL); }
TIG(jboolean, isLongRunLevel)(JNIEnv *env, jclass cls, jint id) { const EngLevel *lv = eng_level(id); return (jboolean)(lv && lv->long_run); }
TIG(jboolean, isLevelFTUE)(JNIEnv *env, jclass cls, jint id) { const EngLevel *lv = eng_level(id); return (jboolean)(lv && lv->ftue); }
TIG(jint, getLevelOrdinal)(JNIEnv *env, jclass cls, jint id) { const EngLevel *lv = eng_level(id); return lv ? lv->ordinal : 0; }
TIG(jint, getLevelZoneId)(JNIEnv *env, jclass cls, jint id) { const EngLevel *lv = eng_level(id); return lv ? lv->zone : 0; }
TIG(jint, getLevelHighScore)(JNIEnv *env, jclass cls, jint id) { eng_ensure_init(); EngLevelState *ls = level_state(id); return ls ? ls->high_score : 0; }
TIG(jint, getLevelStarsForHighScore)(JNIEnv *env, jclass cls, jint id)
{
    eng_ensure_init();
    EngLevelState *ls = level_state(id);
    return (ls && ls->completed) ? ls->stars : 0;
}
TIG(jint, getLevelStarThreshold)(JNIEnv *env, jclass cls, jint id, jint star)
{
    const EngLevel *lv = eng_level(id);
    return (lv && star >= 0 && star < ENG_NUM_STARS) ? lv->thresholds[star] : 0;
}
TIG(jint, getLevelStarThresholdCount)(JNIEnv *env, jclass cls, jint id) { return eng_level(id) ? ENG_NUM_STARS : 0; }
TIG(jint, getLevelTaskCount)(JNIEnv *env, jclass cls, jint id) { return eng_level(id) ? 1 : 0; }
TIG(jint, getLevelTaskCountRequired)(JNIEnv *env, jclass cls, jint id, jint task)
{
    const EngLevel *lv = eng_level(id);
    return (lv && task == 0) ? lv->task_required : 0;
}
TIG(jint, getLevelTaskCountCompleted)(JNIEnv *env, jclass cls, jint id, jint task)
{
    const EngLevel *lv = eng_level(id);
    EngLevelState *ls = level_state(id);
    return (lv && ls && task == 0 && ls->completed) ? lv->task_required : 0;
}
TIG(jstring, getLevelTaskType)(JNIEnv *env, jclass cls, jint id, jint task)
{
    const EngLevel *lv = eng_level(id);
    return eng_str(env, (lv && task == 0) ? lv->task : "");
}
/* The first two levels are played without boosts. */
TIG(jint, getLevelBoostCount)(JNIEnv *env, jclass cls, jint id)
{
    const EngLevel *lv = eng_level(id);
    return (lv == NULL || lv->ordinal <= 2) ? 0 : eng_num_boosts;
}
TIG(jstring, getLevelBoostName)(JNIEnv *env, jclass cls, jint id, jint i)
{
    return eng_str(env, (i >= 0 && i < eng_num_boosts) ? eng_boosts[i].id : "");
}
TIG(jboolean, isLevelJustCompleted)(JNIEnv *env, jclass cls, jint id) { EngLevelState *ls = level_state(id); return (jboolean)(ls && ls->just_completed); }
/* Clears the "just completed" mark once the map has shown the new stars. */
TIG(void, resetLevel)(JNIEnv *env, jclass cls, jint id) { EngLevelState *ls = level_state(id); if (ls) ls->just_completed = 0; }
TIG(jboolean, isLevelCompleted)(JNIEnv *env, jclass cls, jint id) { eng_ensure_init(); EngLevelState *ls = level_state(id); return (jboolean)(ls && ls->completed); }
TIG(jint, getLevelNumAttempts)(JNIEnv *env, jclass cls, jint id) { EngLevelState *ls = level_state(id); return ls ? ls->attempts : 0; }
TIG(jint, getLevelNumTries)(JNIEnv *env, jclass cls, jint id) { EngLevelState *ls = level_state(id); return ls ? ls->attempts : 0; }
TIG(jstring, getLevelDebugName)(JNIEnv *env, jclass cls, jint id)
{
    char s[48];
    const EngLevel *lv = eng_level(id);
    snprintf(s, sizeof(s), "Level %d (zone %d, #%d)", id, lv ? lv->zone : 0, lv ? lv->ordinal : 0);
    return eng_str(env, s);
}
TIG(jstring, getLevelRunName)(JNIEnv *env, jclass cls, jint id)
{
    char s[48];
    const EngLevel *lv = eng_level(id);
    snprintf(s, sizeof(s), "run_zone%d_%s", lv ? lv->zone : 0, (lv && lv->long_run) ? "long" : "short");
    return eng_str(env, s);
}
TIG(jstring, getLevelBonusName)(JNIEnv *env, jclass cls, jint id) { return eng_str(env, ""); }
TIG(jint, getFirstIncompleteLevel)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng_first_incomplete_level(); }
TIG(jint, getLastCompleteLevel)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng_last_complete_level(); }
TIG(jint, getLastAccessibleLevel)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng_last_accessible_level(); }
TIG(jint, getLastAccessibleLevelOrdinal)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    const EngLevel *lv = eng_level(eng_last_accessible_level());
    return lv ? lv->ordinal : 1;
}
TIG(jint, getLastLevelIdInZone)(JNIEnv *env, jclass cls, jint zone) { return eng_last_level_in_zone(zone); }
TIG(jint, getLevelsInZoneCount)(JNIEnv *env, jclass cls, jint zone) { return (zone >= 1 && zone <= ENG_NUM_ZONES) ? ENG_LEVELS_PER_ZONE : 0; }
/* ordinal counted from 0 within the zone */
TIG(jint, getLevelFromZone)(JNIEnv *env, jclass cls, jint ordinal, jint zone)
{
    return (zone >= 1 && zone <= ENG_NUM_ZONES && ordinal >= 0 && ordinal < ENG_LEVELS_PER_ZONE) ? zone * 100 + ordinal + 1 : 0;
}
TIG(jint, getNextLevelFromId)(JNIEnv *env, jclass cls, jint id)
{
    int i = eng_level_index(id);
    const EngLevel *lv = eng_level_at(i + 1);
    return (i >= 0 && lv) ? lv->id : 0;
}
TIG(jint, getPrevLevelFromId)(JNIEnv *env, jclass cls, jint id)
{
    int i = eng_level_index(id);
    const EngLevel *lv = eng_level_at(i - 1);
    return (i >= 1 && lv) ? lv->id : 0;
}
TIG(jint, getFinalZoneId)(JNIEnv *env, jclass cls) { return ENG_NUM_ZONES; }
TIG(jint, getFinalLevelIdOfFinalZone)(JNIEnv *env, jclass cls) { return eng_last_level_in_zone(ENG_NUM_ZONES); }
TIG(jint, getTotalLevelsCompleted)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    int n = 0;
    for (int i = 0; i < ENG_NUM_LEVELS; i++) n += eng.levels[i].completed;
    return n;
}
TIG(jint, getTotalStarsEarned)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    int n = 0;
    for (int z = 1; z <= ENG_NUM_ZONES; z++) n += eng_zone_stars(z);
    return n;
}
/* Debug: star index counted from 0, as the debug screens pass it (level, star). */
TIG(void, debugSetLevelCompleteWithStar)(JNIEnv *env, jclass cls, jint id, jint star)
{
    const EngLevel *lv = eng_level(id);
    EngLevelState *ls = level_state(id);
    if (lv == NULL || ls == NULL) return;
    int stars = star + 1;
    if (stars < 1) stars = 1;
    if (stars > ENG_NUM_STARS) stars = ENG_NUM_STARS;
    ls->completed = 1;
    ls->stars = stars;
    ls->high_score = lv->thresholds[stars - 1];
}
TIG(void, debugSetLevelIncomplete)(JNIEnv *env, jclass cls, jint id)
{
    EngLevelState *ls = level_state(id);
    if (ls == NULL) return;
    memset(ls, 0, sizeof(*ls));
}
TIG(void, resetLevelStatuses)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    memset(eng.levels, 0, sizeof(eng.levels));
    eng.active_level = eng_first_incomplete_level();
}
TIG(void, saveLevelStatuses)(JNIEnv *env, jclass cls, jboolean want_play) { }
TIG(void, setReturnedToMap)(JNIEnv *env, jclass cls, jboolean from) { eng.returned_to_map = from ? 1 : 0; }
TIG(jboolean, getReturnedToMap)(JNIEnv *env, jclass cls) { return (jboolean)eng.returned_to_map; }

/* ---- zones ---- */

TIG(jint, getNumberOfZones)(JNIEnv *env, jclass cls) { return ENG_NUM_ZONES; }
TIG(jint, getTotalZoneCount)(JNIEnv *env, jclass cls) { return ENG_NUM_ZONES; }
TIG(void, setZoneUnlocked)(JNIEnv *env, jclass cls, jint zone) { eng_ensure_init(); if (zone >= 1 && zone <= ENG_NUM_ZONES) eng.zone_unlocked[zone] = 1; }
TIG(jboolean, getZoneUnlocked)(JNIEnv *env, jclass cls, jint zone)
{
    eng_ensure_init();
    return (jboolean)(zone >= 1 && zone <= ENG_NUM_ZONES && eng.zone_unlocked[zone]);
}
TIG(void, clearZoneUnlocked)(JNIEnv *env, jclass cls, jint zone) { if (zone >= 2 && zone <= ENG_NUM_ZONES) eng.zone_unlocked[zone] = 0; }
TIG(void, setZoneUnlockPopupDisplayed)(JNIEnv *env, jclass cls, jint zone) { if (zone >= 1 && zone <= ENG_NUM_ZONES) eng.zone_unlock_popup[zone] = 1; }
TIG(jboolean, getZoneUnlockPopupDisplayed)(JNIEnv *env, jclass cls, jint zone)
{
    return (jboolean)(zone >= 1 && zone <= ENG_NUM_ZONES && eng.zone_unlock_popup[zone]);
}
TIG(void, clearZoneUnlockPopupDisplayed)(JNIEnv *env, jclass cls, jint zone) { if (zone >= 1 && zone <= ENG_NUM_ZONES) eng.zone_unlock_popup[zone] = 0; }
TIG(jboolean, isZoneCompleted)(JNIEnv *env, jclass cls, jint zone) { eng_ensure_init(); return (jboolean)eng_zone_completed(zone); }
TIG(jboolean, isZoneMasteryAvailable)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
TIG(jint, getStarsEarnedTowardsZoneUnlock)(JNIEnv *env, jclass cls, jint zone) { eng_ensure_init(); return eng_zone_stars(zone); }
TIG(jint, getStarsRequiredToUnlockNextZone)(JNIEnv *env, jclass cls, jint zone) { return eng_stars_to_unlock(zone); }
TIG(jboolean, hasPreviouslyDownloadedZoneAssets)(JNIEnv *env, jclass cls, jint zone) { return JNI_TRUE; }
TIG(jboolean, hasVerifiedZoneAssets)(JNIEnv *env, jclass cls, jint zone) { return JNI_TRUE; }

/* ---- lives ---- */

TIG(jint, getNumHeartsAvailable)(JNIEnv *env, jclass cls) { eng_energy_update(); return eng.hearts; }
TIG(jint, getSecondsToNextRecharge)(JNIEnv *env, jclass cls) { return eng_seconds_to_recharge(); }
TIG(jint, energyMgrGetMaxHearts)(JNIEnv *env, jclass cls) { return ENG_MAX_HEARTS; }
TIG(void, energyMgrUpdate)(JNIEnv *env, jclass cls) { eng_energy_update(); }
TIG(void, energyMgrSaveFile)(JNIEnv *env, jclass cls) { }
TIG(void, energyMgrIncrementEnergy)(JNIEnv *env, jclass cls) { eng_energy_add(1); }
TIG(void, energyMgrDecrementEnergy)(JNIEnv *env, jclass cls) { eng_energy_decrement(); }
TIG(void, grantHeartOnLevelComplete)(JNIEnv *env, jclass cls) { eng_energy_add(1); }
TIG(void, incrementEnergyWithAmount)(JNIEnv *env, jclass cls, jint amount) { eng_energy_add(amount); }
TIG(jboolean, energyMgrNoLivesLostActive)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.no_lives_lost; }
/* Both refills return the number of hearts added. */
TIG(jint, grantEnergyRefillGood)(JNIEnv *env, jclass cls, jint harder)
{
    eng_energy_update();
    int added = ENG_MAX_HEARTS - eng.hearts;
    eng_energy_add(added);
    return added;
}
TIG(jint, grantEnergyRefillFull)(JNIEnv *env, jclass cls, jint harder)
{
    eng_energy_update();
    int added = ENG_MAX_HEARTS - eng.hearts;
    eng_energy_add(added);
    return added;
}

/* ---- currency and goods ---- */

TIG(void, grantVirtualBucks)(JNIEnv *env, jclass cls, jint count, jint reason) { eng_ensure_init(); eng.bucks += count; }
TIG(void, grantVirtualCoins)(JNIEnv *env, jclass cls, jint count, jint reason) { eng_ensure_init(); eng.coins += count; }
TIG(void, grantGood)(JNIEnv *env, jclass cls, jstring item)
{
    char s[96];
    eng_ensure_init();
    eng_chars(env, item, s, sizeof(s));
    eng_grant_item(s);
}
TIG(jboolean, isGrantRewardPending)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(void, applyCoupon)(JNIEnv *env, jclass cls, jstring code)
{
    char s[96];
    eng_ensure_init();
    eng_chars(env, code, s, sizeof(s));
    const EngItem *it = eng_item(s);
    if (it != NULL && !it->real_money) eng_grant_item(s);
}

/* ---- real-money purchases: they answer unpaid unless a test has said otherwise ---- */

TIG(jint, getPurchaseStatus)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng.purchase_status; }
TIG(void, purchaseItemRealMoney)(JNIEnv *env, jclass cls, jstring item)
{
    char s[96];
    eng_ensure_init();
    eng_chars(env, item, s, sizeof(s));
    snprintf(eng.last_item, sizeof(eng.last_item), "%s", s);
    if (eng.real_money_paid) {
        eng_grant_item(s);
        eng_real_money_result(env, PURCHASE_COMPLETE);
    } else {
        eng_real_money_result(env, PURCHASE_FAILED);
    }
}
TIG(jboolean, grantIAPforDebug)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jstring, getPayerMostPopularBuckItem)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_2"); }
TIG(jstring, getNonPayerMostPopularBuckItem)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_1"); }
TIG(jstring, getPayerBestValueBuckItem)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_4"); }
TIG(jstring, getNonPayerBestValueBuckItem)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_3"); }
TIG(jstring, getStarterPackItem)(JNIEnv *env, jclass cls, jint version) { return eng_str(env, "lt.packs.starter_pack"); }
TIG(jstring, getOutOfBucks4PayerItems)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_2,lt.bucks.bucks_3,lt.bucks.bucks_4"); }
TIG(jstring, getOutOfBucks4NonPayerItems)(JNIEnv *env, jclass cls) { return eng_str(env, "lt.bucks.bucks_1,lt.bucks.bucks_2,lt.bucks.bucks_3"); }
TIG(jstring, getLastPurchasedReceipt)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getLastPurchasedReceiptSignature)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getLastPurchasedItem)(JNIEnv *env, jclass cls) { eng_ensure_init(); return eng_str(env, eng.last_item); }

/* ---- power-ups and abilities ---- */

TIG(jstring, getAvailablePowerups)(JNIEnv *env, jclass cls) { return eng_str(env, "upgrades.helmet,upgrades.gapcap,upgrades.multiplier"); }
TIG(jstring, getAvailableAbilities)(JNIEnv *env, jclass cls) { return eng_str(env, "abilities.dash,abilities.magnet"); }
/* The active ability is the first owned one, counted after the consumable upgrades; -1 none. */
TIG(jint, getActiveAbility)(JNIEnv *env, jclass cls)
{
    for (int i = eng_num_consumable_upgrades; i < eng_num_upgrades; i++)
        if (eng_inventory(eng_upgrade_goods[i]) > 0) return i;
    return -1;
}
TIG(jboolean, isActiveAbilityUnlocked)(JNIEnv *env, jclass cls)
{
    return (jboolean)(Java_biz_obralin_toonrunner_ToonInGameJNI_getActiveAbility(env, cls) >= 0);
}
TIG(jint, getUpgradeType)(JNIEnv *env, jclass cls, jstring good)
{
    char s[96];
    eng_chars(env, good, s, sizeof(s));
    for (int i = 0; i < eng_num_upgrades; i++)
        if (strcmp(eng_upgrade_goods[i], s) == 0) return i;
    return -1;
}
/* helmet: seconds, gap cap: gaps, multiplier: times, dash: seconds, magnet: seconds */
TIG(jfloat, getUpgradeModifierForLevel)(JNIEnv *env, jclass cls, jint type, jint level)
{
    static const float base[] = { 5.0f, 1.0f, 2.0f, 3.0f, 5.0f };
    static const float step[] = { 2.0f, 1.0f, 1.0f, 1.0f, 2.0f };
    if (type < 0 || type >= eng_num_upgrades) return 0.0f;
    return base[type] + step[type] * (level > 0 ? level - 1 : 0);
}
/* The active ability, once charged, as the store tells it: Super Dash runs ahead at double pace for
 * its seconds at the level the player owns; its button is hidden until it is charged again. */
TIG(void, handleSpecialAbilityButtonPressed)(JNIEnv *env, jclass cls)
{
    char code[48];
    int type = Java_biz_obralin_toonrunner_ToonInGameJNI_getActiveAbility(env, cls), level = 0;
    if (type < 0 || strcmp(eng_upgrade_goods[type], "abilities.dash") != 0 || eng.run.state != RUN_PLAYING
        || eng.run.ability_steps > 0 || eng.run.charge_steps > 0) return;
    while (snprintf(code, sizeof(code), "%s.%d", eng_upgrade_goods[type], level + 1), eng_inventory(code) > 0) level++;
    eng.run.ability_steps = (int)(Java_biz_obralin_toonrunner_ToonInGameJNI_getUpgradeModifierForLevel(env, cls, type, level) * RUN_SECOND);
    eng_call_void_int(env, eng_game_activity, "exposeSpecialButton", 0);
}
TIG(jstring, getUpgradeGoodCode)(JNIEnv *env, jclass cls, jint type)
{
    return eng_str(env, (type >= 0 && type < eng_num_upgrades) ? eng_upgrade_goods[type] : "");
}
TIG(jint, getNumConsumableUpgrades)(JNIEnv *env, jclass cls) { return eng_num_consumable_upgrades; }
TIG(jboolean, getUpgradeInfirstThreeZones)(JNIEnv *env, jclass cls, jint type) { return JNI_TRUE; }
/* Unlock i is upgrade type i, handed out the first time its level is won. */
static const int unlock_levels[] = { 103, 107, 110, 104, 113 };
TIG(jint, getNumUnlocks)(JNIEnv *env, jclass cls) { return eng_num_upgrades; }
TIG(jint, getUnlockLevelId)(JNIEnv *env, jclass cls, jint i) { return (i >= 0 && i < eng_num_upgrades) ? unlock_levels[i] : 0; }
TIG(void, upgradeManagerPostGameUpdate)(JNIEnv *env, jclass cls) { }

/* ---- boosts ---- */

TIG(void, boostsReset)(JNIEnv *env, jclass cls) { memset(eng.boost_active, 0, sizeof(eng.boost_active)); }
TIG(jboolean, getBoostIsActive)(JNIEnv *env, jclass cls, jstring id)
{
    char s[64];
    eng_chars(env, id, s, sizeof(s));
    int i = eng_boost_index(s);
    return (jboolean)(i >= 0 && eng.boost_active[i]);
}
TIG(void, setBoostIsActive)(JNIEnv *env, jclass cls, jstring id, jboolean on)
{
    char s[64];
    eng_chars(env, id, s, sizeof(s));
    int i = eng_boost_index(s);
    if (i >= 0) eng.boost_active[i] = on ? 1 : 0;
}
TIG(void, setBoostMultiplier)(JNIEnv *env, jclass cls, jstring id, jint number, jint hearts, jint coins) { }
TIG(jboolean, isGossamerActive)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jboolean, isHelmetQueued)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

/* ---- goal types ---- */

#define TASK_TEXT(name, field) \
    TIG(jstring, name)(JNIEnv *env, jclass cls, jstring type) \
    { \
        char s[64]; \
        eng_chars(env, type, s, sizeof(s)); \
        const EngTask *t = eng_task(s); \
        return eng_str(env, t != NULL ? t->field : ""); \
    }
TASK_TEXT(getTaskTypeLocActionName, action)
TASK_TEXT(getTaskTypeLocObjectName, object)
TASK_TEXT(getTaskTypeLocDescription, description)
TASK_TEXT(getTaskTypeLocDescriptionRequired, description_required)
TIG(jstring, getTaskTypeIconName)(JNIEnv *env, jclass cls, jstring type, jboolean large)
{
    char s[64];
    eng_chars(env, type, s, sizeof(s));
    const EngTask *t = eng_task(s);
    return eng_str(env, t == NULL ? "" : (large ? t->icon_large : t->icon));
}

/* ---- tips ---- */

static jobject make_tip(JNIEnv *env, const EngTip *tip)
{
    jobject o = eng_new(env, "com/meldelix/alravan/AlravanTip", "(Ljava/lang/String;)V", eng_str(env, tip->loc_key));
    if (o == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, "id", "J");
    if (f != NULL) {
        (*env)->SetLongField(env, o, f, (jlong)tip->id);
    } else {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "id", "I");
        if (f != NULL) (*env)->SetIntField(env, o, f, (jint)tip->id);
        else (*env)->ExceptionClear(env);
    }
    f = (*env)->GetFieldID(env, c, "type", "I");
    if (f != NULL) (*env)->SetIntField(env, o, f, tip->type);
    f = (f != NULL) ? (*env)->GetFieldID(env, c, "image", "Ljava/lang/String;") : NULL;
    if (f != NULL) (*env)->SetObjectField(env, o, f, eng_str(env, tip->image));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static const EngTip *tip_for_ordinal(int ordinal)
{
    const EngTip *best = &eng_tips[0];
    int n = 0;
    for (int i = 0; i < eng_num_tips; i++)
        if (eng_tips[i].min_ordinal <= ordinal) n++;
    /* rotate through the tips the player has reached */
    int pick = n > 0 ? ordinal % n : 0;
    for (int i = 0, k = 0; i < eng_num_tips; i++) {
        if (eng_tips[i].min_ordinal <= ordinal) {
            if (k == pick) return &eng_tips[i];
            k++;
        }
    }
    return best;
}

TIG(jobjectArray, getAllTips)(JNIEnv *env, jclass cls)
{
    jclass tc = (*env)->FindClass(env, "com/meldelix/alravan/AlravanTip");
    if (tc == NULL) return NULL;
    jobjectArray arr = (*env)->NewObjectArray(env, eng_num_tips, tc, NULL);
    for (int i = 0; arr != NULL && i < eng_num_tips; i++) {
        jobject t = make_tip(env, &eng_tips[i]);
        if (t == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, arr, i, t);
        (*env)->DeleteLocalRef(env, t);
    }
    return arr;
}
/* Called with the last accessible level's ordinal. */
TIG(jobject, getNextTipForLevel)(JNIEnv *env, jclass cls, jint ordinal) { return make_tip(env, tip_for_ordinal(ordinal)); }
/* Called with the last accessible level id. */
TIG(jstring, getNextTipStringForLevel)(JNIEnv *env, jclass cls, jint level_id)
{
    const EngLevel *lv = eng_level(level_id);
    return eng_str(env, tip_for_ordinal(lv ? lv->ordinal : 1)->loc_key);
}

/* ---- social event ("shindig"): none is running unless a test starts one (eng.shindig_active):
 * then an event with three tiers. The items that won runs find on its levels add to the collected
 * count; a reached tier's reward waits until it is granted into the inventory; the last tier
 * completes the event, which ends once all its rewards are granted and shown; so does an event past
 * its length (eng.shindig_length from its start), which is then expired ---- */

static const int shindig_goals[3] = { 2, 4, 6 };
static const char *const shindig_rewards[3] = { "boosts.helmet.buy", "lt.hats.bugs.viking", "boosts.multiplier.buy" };
static int shindig_tier_ok(int tier) { return eng.shindig_active && tier >= 0 && tier < 3; }
static int shindig_ready(int tier) { return shindig_tier_ok(tier) && eng.shindig_collected >= shindig_goals[tier] && !eng.shindig_granted[tier]; }
/* The goal of the first tier whose reward is not granted yet (the last tier's when all are). */
static int shindig_next_goal(void)
{
    int tier = 0;
    while (tier < 2 && eng.shindig_granted[tier]) tier++;
    return shindig_goals[tier];
}

/* Past its length from its start; once the engine has refreshed its events upon that, isShindigActiveAndExpired answers no. */
static int shindig_expired(void) { return eng.shindig_active && eng_now() >= eng.shindig_start + eng.shindig_length; }

TIG(void, refreshShindigEventsUponExpire)(JNIEnv *env, jclass cls) { if (shindig_expired()) eng.shindig_expiry_refreshed = 1; }
/* The level item debug screen's amount buttons, called with a level id and the screen's difficulty:
 * the level's items lie at its own difficulty (setShindigDifficulty); one taken off counts as found,
 * one put back as not found, between none and all of the level's items. */
static void shindig_put_back(int level, int items)
{
    const EngLevel *lv = eng_level(level);
    if (lv == NULL) return;
    EngLevelState *ls = level_state(level);
    ls->shindig_found -= items;
    if (ls->shindig_found < 0) ls->shindig_found = 0;
    if (ls->shindig_found > lv->shindig_items) ls->shindig_found = lv->shindig_items;
}
TIG(void, decreaseShindigAmountForLevel)(JNIEnv *env, jclass cls, jint level, jint diff) { shindig_put_back(level, -1); }
TIG(void, increaseShindigAmountForLevel)(JNIEnv *env, jclass cls, jint level, jint diff) { shindig_put_back(level, 1); }
TIG(void, collectAllShindigItemsForLevel)(JNIEnv *env, jclass cls, jint level)
{
    int left = shindig_left(level);
    if (left > 0) level_state(level)->shindig_found += left;
    eng.shindig_collected += left;
}
TIG(void, minShindigAmountForLevel)(JNIEnv *env, jclass cls, jint level) { shindig_put_back(level, -3); }
TIG(void, maxShindigAmountForLevel)(JNIEnv *env, jclass cls, jint level, jint diff) { shindig_put_back(level, 3); }
TIG(void, setShindigDifficulty)(JNIEnv *env, jclass cls, jint level, jint diff)
{
    EngLevelState *ls = level_state(level);
    if (ls) ls->shindig_difficulty = diff;
}
TIG(jint, getShindigDifficulty)(JNIEnv *env, jclass cls, jint level) { EngLevelState *ls = level_state(level); return ls ? ls->shindig_difficulty : 0; }
TIG(void, setShindigTutorialShown)(JNIEnv *env, jclass cls) { eng.shindig_tutorial_shown = 1; }
TIG(void, setShindigIntroPopupShown)(JNIEnv *env, jclass cls) { eng.shindig_intro_shown = 1; }
TIG(void, setShindigAllRewardsGrantedAndShown)(JNIEnv *env, jclass cls) { eng.shindig_active = 0; }
TIG(jboolean, needToShowShindigTutorial)(JNIEnv *env, jclass cls) { return (jboolean)(eng.shindig_active && !eng.shindig_tutorial_shown); }
TIG(jstring, getShindigId)(JNIEnv *env, jclass cls) { return eng_str(env, eng.shindig_active ? "shindig_carrots" : ""); }
TIG(jstring, getShindigIcon)(JNIEnv *env, jclass cls) { return eng_str(env, eng.shindig_active ? "shindig_icon" : ""); }
TIG(jstring, getShindigTitle)(JNIEnv *env, jclass cls) { return eng_str(env, eng.shindig_active ? "Carrot Shindig" : ""); }
TIG(jboolean, isThereAnActiveShindig)(JNIEnv *env, jclass cls) { return (jboolean)eng.shindig_active; }
TIG(jboolean, isShindigActiveAndExpired)(JNIEnv *env, jclass cls) { return (jboolean)(shindig_expired() && !eng.shindig_expiry_refreshed); }
TIG(jboolean, areNewShindigLevelsAvailable)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jstring, getShindigObjective)(JNIEnv *env, jclass cls) { return eng_str(env, eng.shindig_active ? SHINDIG_OBJECTIVE : ""); }
TIG(jstring, getShindigRewardForTier)(JNIEnv *env, jclass cls, jint tier) { return eng_str(env, shindig_tier_ok(tier) ? shindig_rewards[tier] : ""); }
TIG(jstring, getShindigHatRewardForTier)(JNIEnv *env, jclass cls, jint tier) { return eng_str(env, ""); }
TIG(jstring, getShindigMaxLifeRewardForTier)(JNIEnv *env, jclass cls, jint tier) { return eng_str(env, ""); }
TIG(jstring, getShindigMaxBuckRewardForTier)(JNIEnv *env, jclass cls, jint tier) { return eng_str(env, ""); }
TIG(jstring, getShindigMaxCoinRewardForTier)(JNIEnv *env, jclass cls, jint tier) { return eng_str(env, ""); }
/* The tier's reward (one item code here) goes into the inventory. */
TIG(jboolean, grantShindigRewardForTier)(JNIEnv *env, jclass cls, jint tier)
{
    if (!shindig_ready(tier)) return JNI_FALSE;
    eng_grant_item(shindig_rewards[tier]);
    eng.shindig_granted[tier] = 1;
    return JNI_TRUE;
}
TIG(jfloat, getShindigPercentComplete)(JNIEnv *env, jclass cls) { return eng.shindig_active ? (float)eng.shindig_collected / shindig_goals[2] : 0.0f; }
TIG(jfloat, getShindigPercentCompleteForNextObjective)(JNIEnv *env, jclass cls) { return eng.shindig_active ? (float)eng.shindig_collected / shindig_next_goal() : 0.0f; }
TIG(jint, getShindigRequiredForNextReward)(JNIEnv *env, jclass cls) { return eng.shindig_active ? shindig_next_goal() - eng.shindig_collected : 0; }
TIG(jint, getShindigCollectedCount)(JNIEnv *env, jclass cls) { return eng.shindig_active ? eng.shindig_collected : 0; }
TIG(jboolean, isShindigRewardAvailable)(JNIEnv *env, jclass cls) { return (jboolean)(shindig_ready(0) || shindig_ready(1) || shindig_ready(2)); }
TIG(jboolean, isShindigRewardAvailableForTier)(JNIEnv *env, jclass cls, jint tier) { return (jboolean)shindig_ready(tier); }
TIG(jboolean, isActiveShindigComplete)(JNIEnv *env, jclass cls) { return (jboolean)(eng.shindig_active && eng.shindig_collected >= shindig_goals[2]); }
TIG(jboolean, isActiveShindigExpired)(JNIEnv *env, jclass cls) { return (jboolean)shindig_expired(); }
TIG(jboolean, isActiveShindigOver)(JNIEnv *env, jclass cls) { return (jboolean)(eng.shindig_active && eng.shindig_collected >= shindig_goals[2]); }
TIG(jlong, getShindigExpiresDateDelta)(JNIEnv *env, jclass cls) { return eng.shindig_active ? eng.shindig_start + eng.shindig_length - eng_now() : 0; }
TIG(jint, getShindigGoalAtIndex)(JNIEnv *env, jclass cls, jint ix) { return shindig_tier_ok(ix) ? shindig_goals[ix] : 0; }
/* Called with a level id. */
TIG(jint, getTotalShindigUncollectedCount)(JNIEnv *env, jclass cls, jint flags) { return shindig_left(flags); }
/* Called with a level id and a difficulty. */
TIG(jint, getShindigUncollectedCountForDifficulty)(JNIEnv *env, jclass cls, jint level, jint diff)
{
    EngLevelState *ls = level_state(level);
    return (ls && ls->shindig_difficulty == diff) ? shindig_left(level) : 0;
}
TIG(jstring, getShindigActiveObjectiveForLevel)(JNIEnv *env, jclass cls, jint level) { return eng_str(env, shindig_left(level) > 0 ? SHINDIG_OBJECTIVE : ""); }
/* One digit for each of the level's items, 1 for one found. */
TIG(jstring, getShindigBitmaskForLevel)(JNIEnv *env, jclass cls, jint level)
{
    const EngLevel *lv = eng_level(level);
    char mask[4] = "";
    for (int i = 0; lv != NULL && i < lv->shindig_items; i++) mask[i] = i < level_state(level)->shindig_found ? '1' : '0';
    return eng_str(env, mask);
}
TIG(jint, getShindigItemsPerLevel)(JNIEnv *env, jclass cls) { return 3; }
TIG(jint, getShindigMaxItemsPerLevel)(JNIEnv *env, jclass cls) { return 3; }
TIG(jboolean, needToShowShindigExpiredPopup)(JNIEnv *env, jclass cls) { return (jboolean)shindig_expired(); }
TIG(jboolean, needToShowShindigIntroPopup)(JNIEnv *env, jclass cls) { return (jboolean)(eng.shindig_active && !eng.shindig_intro_shown); }
/* The event's items that the active level held when the run started. */
TIG(jint, getActiveShindigUncollectedCount)(JNIEnv *env, jclass cls) { return eng.run.shindig_items; }

/* ---- cross promotion: none; messages of the day: none unless a test sets one (eng.motd_active) ---- */

TIG(void, xigInitXpromoInGame)(JNIEnv *env, jclass cls) { }
TIG(jint, xigShowCongratsPopup)(JNIEnv *env, jclass cls) { return 0; }
TIG(jboolean, xigShouldAutoPopup)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
TIG(jint, xigGetActivePromoId)(JNIEnv *env, jclass cls) { return 0; }
TIG(jstring, xigGetPromoIcon)(JNIEnv *env, jclass cls, jint id) { return eng_str(env, ""); }
TIG(jstring, xigGetPromoImage)(JNIEnv *env, jclass cls, jint id) { return eng_str(env, ""); }
TIG(jstring, xigGetAdjustUrl)(JNIEnv *env, jclass cls, jint id) { return eng_str(env, ""); }
TIG(jint, xigGetRewardsBucks)(JNIEnv *env, jclass cls, jint id) { return 0; }
TIG(void, xigSetLastShown)(JNIEnv *env, jclass cls, jint id) { }
TIG(void, xigSetStatus)(JNIEnv *env, jclass cls, jint id, jint status) { }
TIG(jboolean, isThereAnActiveMOTD)(JNIEnv *env, jclass cls) { return (jboolean)eng.motd_active; }
TIG(jstring, getMotdTitle)(JNIEnv *env, jclass cls) { return eng_str(env, eng.motd_active ? "Store sale" : ""); }
TIG(jstring, getMotdSubtitle)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getMotdLeftButtonLabel)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getMotdRightButtonLabel)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getMotdCenterButtonLabel)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getMotdLeftButtonTarget)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jstring, getMotdRightButtonTarget)(JNIEnv *env, jclass cls) { return eng_str(env, eng.motd_active ? "store" : ""); }
TIG(jstring, getMotdIconFileName)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(jint, getMotdCooldownSeconds)(JNIEnv *env, jclass cls) { return 0; }
TIG(jint, getMotdExpiresDateDelta)(JNIEnv *env, jclass cls) { return eng.motd_active ? 86400 : 0; }
TIG(void, grantMotdAward)(JNIEnv *env, jclass cls) { }
TIG(void, motdPopupSurfaced)(JNIEnv *env, jclass cls) { }
TIG(void, motdLeftButtonClicked)(JNIEnv *env, jclass cls) { }
TIG(void, motdRightButtonClicked)(JNIEnv *env, jclass cls) { }
TIG(void, motdCenterButtonClicked)(JNIEnv *env, jclass cls) { }
TIG(void, motdCloseButtonClicked)(JNIEnv *env, jclass cls) { }
TIG(jboolean, showMotdCloseButton)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
TIG(jboolean, showMotdMapHudButton)(JNIEnv *env, jclass cls) { return (jboolean)eng.motd_active; }
TIG(jboolean, dontShowMotdButton)(JNIEnv *env, jclass cls) { return (jboolean)!eng.motd_active; }

/* ---- rate me and help survey settings ---- */

TIG(jint, getRateMeAfterLevelComp)(JNIEnv *env, jclass cls) { return 8; }
TIG(jstring, getRateMeAppVersionList)(JNIEnv *env, jclass cls) { return eng_str(env, ""); }
TIG(void, logRateMe)(JNIEnv *env, jclass cls, jstring action) { }
TIG(jint, getShowHelpSurveyAfterLevel)(JNIEnv *env, jclass cls) { return 12; }
TIG(jint, getShowHelpSurveyAfterNumAttemptsMainVariant)(JNIEnv *env, jclass cls) { return 10; }
TIG(jint, getShowHelpSurveyAfterNumAttemptsVariantThree)(JNIEnv *env, jclass cls) { return 5; }

/* ---- cards: one deck per zone ---- */

static int card_valid(int card) { return card >= 0 && card < ENG_NUM_CARDS; }
static int deck_valid(int deck) { return deck >= 0 && deck < ENG_NUM_ZONES; }

static int deck_count(int deck)
{
    int n = 0;
    for (int i = 0; i < ENG_CARDS_PER_DECK; i++) n += eng.cards[deck * ENG_CARDS_PER_DECK + i];
    return n;
}

TIG(void, finalizeCardCollection)(JNIEnv *env, jclass cls)
{
    int card = eng.run.card_collected;
    if (card_valid(card)) {
        eng.cards[card] = 1;
        eng.cards_just[card] = 1;
    }
}
TIG(jboolean, isCardJustCollected)(JNIEnv *env, jclass cls, jint card) { return (jboolean)(card_valid(card) && eng.cards_just[card]); }
TIG(jboolean, isCardJustCollectedFromEvent)(JNIEnv *env, jclass cls, jint card) { return JNI_FALSE; }
TIG(void, clearCardJustCollected)(JNIEnv *env, jclass cls, jint card) { if (card_valid(card)) eng.cards_just[card] = 0; }
TIG(void, setCardJustCollectedAndInInventory)(JNIEnv *env, jclass cls, jint card)
{
    eng_ensure_init();
    if (card_valid(card)) eng.cards[card] = eng.cards_just[card] = 1;
}
TIG(void, clearCardJustCollectedAndInInventory)(JNIEnv *env, jclass cls, jint card)
{
    eng_ensure_init();
    if (card_valid(card)) eng.cards[card] = eng.cards_just[card] = 0;
}
TIG(jint, getNumCardsJustCollected)(JNIEnv *env, jclass cls)
{
    int n = 0;
    for (int i = 0; i < ENG_NUM_CARDS; i++) n += eng.cards_just[i];
    return n;
}
TIG(void, resetCardJustCollectedCount)(JNIEnv *env, jclass cls) { memset(eng.cards_just, 0, sizeof(eng.cards_just)); }
TIG(jint, getCardTypeCollectedThisTurn)(JNIEnv *env, jclass cls) { return eng.run.card_collected; }
TIG(void, resetCardCollection)(JNIEnv *env, jclass cls) { eng.run.card_collected = -1; }
TIG(jboolean, isCardInInventory)(JNIEnv *env, jclass cls, jint card) { eng_ensure_init(); return (jboolean)(card_valid(card) && eng.cards[card]); }
/* loc: card_title_<deck>_<n> "Card <n>" for decks 1-2 and n 1-9 */
TIG(jstring, getCardTitle)(JNIEnv *env, jclass cls, jint card)
{
    char s[32];
    snprintf(s, sizeof(s), "card_title_%d_%d", card / ENG_CARDS_PER_DECK + 1, card % ENG_CARDS_PER_DECK + 1);
    return eng_str(env, card_valid(card) ? s : "");
}
TIG(jstring, getCardImageFileName)(JNIEnv *env, jclass cls, jint card)
{
    char s[32];
    snprintf(s, sizeof(s), "card_bugs_%02d.png", card % 3 + 1);   /* three card pictures serve every card */
    return eng_str(env, card_valid(card) ? s : "");
}
TIG(jstring, getCardBackDimImageFileName)(JNIEnv *env, jclass cls, jint card) { return eng_str(env, "deck_back_bb_dim.png"); }
TIG(jstring, getCardHiResImageFileName)(JNIEnv *env, jclass cls, jint card)
{
    char s[32];
    snprintf(s, sizeof(s), "card_bugs_%02d.png", card % 3 + 1);   /* three card pictures serve every card */
    return eng_str(env, card_valid(card) ? s : "");
}
TIG(jint, getCardFoundLevel)(JNIEnv *env, jclass cls, jint card)
{
    return card_valid(card) ? (card / ENG_CARDS_PER_DECK + 1) * 100 + card % ENG_CARDS_PER_DECK + 2 : 0;
}
/* The episode (zone) whose levels hold the card. */
TIG(jint, getCardEpisodeNumber)(JNIEnv *env, jclass cls, jint card) { return card_valid(card) ? card / ENG_CARDS_PER_DECK + 1 : 0; }
/* In the "MMMM d, yyyy" form that CardPopup parses. */
TIG(jstring, getAired)(JNIEnv *env, jclass cls, jint card) { return eng_str(env, "July 27, 1950"); }
TIG(jint, getNumDecks)(JNIEnv *env, jclass cls) { return ENG_NUM_ZONES; }
TIG(jint, getNumCardsPerDeck)(JNIEnv *env, jclass cls) { return ENG_CARDS_PER_DECK; }
TIG(jint, getNumCardsCollectedInDeck)(JNIEnv *env, jclass cls, jint deck) { eng_ensure_init(); return deck_valid(deck) ? deck_count(deck) : 0; }
/* loc: deck_title_1 "Episode 1", deck_title_2 "Episode 2" */
TIG(jstring, getDeckTitle)(JNIEnv *env, jclass cls, jint deck)
{
    char s[32];
    snprintf(s, sizeof(s), "deck_title_%d", deck + 1);
    return eng_str(env, deck_valid(deck) ? s : "");
}
TIG(jstring, getDeckIconImageFileName)(JNIEnv *env, jclass cls, jint deck)
{
    return eng_str(env, deck_valid(deck) ? "card_icon_bugs.png" : "");
}
/* Stars and bucks still to be awarded for completing the deck. */
TIG(jint, getDeckMasteryStars)(JNIEnv *env, jclass cls, jint deck) { return (deck_valid(deck) && !eng.deck_rewarded[deck]) ? 3 : 0; }
TIG(jint, getMasteryStarsAvailableForDeck)(JNIEnv *env, jclass cls, jint deck) { return deck_valid(deck) ? 3 : 0; }
TIG(jint, getDeckBucksReward)(JNIEnv *env, jclass cls, jint deck) { return (deck_valid(deck) && !eng.deck_rewarded[deck]) ? 10 : 0; }
TIG(jboolean, isDeckComplete)(JNIEnv *env, jclass cls, jint deck) { eng_ensure_init(); return (jboolean)(deck_valid(deck) && deck_count(deck) == ENG_CARDS_PER_DECK); }
TIG(void, rewardDeckCompletion)(JNIEnv *env, jclass cls, jint deck)
{
    eng_ensure_init();
    if (!deck_valid(deck) || eng.deck_rewarded[deck] || deck_count(deck) < ENG_CARDS_PER_DECK) return;
    eng.deck_rewarded[deck] = 1;
    eng.bucks += 10;
}
/* A card event runs until its reward is claimed; its nine cards are the cards of episode 1. */
TIG(jboolean, isCardCollectionEventActive)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)!eng.card_event_reward_collected; }
TIG(jboolean, isCardCollectionEventDeckComplete)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    return (jboolean)(!eng.card_event_reward_collected && deck_count(0) == ENG_CARDS_PER_DECK);
}
TIG(void, clearActiveEvent)(JNIEnv *env, jclass cls) { }
TIG(jstring, getCardCollectionEventRewardTime)(JNIEnv *env, jclass cls) { return eng_str(env, "August 1"); }
TIG(jstring, getCardCollectionEventRemainingTime)(JNIEnv *env, jclass cls) { return eng_str(env, "2d 04h"); }
TIG(jint, getCardCollectionEventCardId)(JNIEnv *env, jclass cls, jint index) { return (index >= 0 && index < ENG_CARDS_PER_DECK) ? index : -1; }

/* ---- costumes ---- */

static int costume_from(JNIEnv *env, jstring code)
{
    char s[96];
    eng_chars(env, code, s, sizeof(s));
    return eng_costume_index(s);
}

static const EngCostume *current_costume(void)
{
    eng_ensure_init();
    return (eng.costume_selected >= 0 && eng.costume_selected < eng_num_costumes) ? &eng_costumes[eng.costume_selected] : NULL;
}

/* BUY, WEAR IT, WEAR NONE or SHOW (locked by level or events). */
static const char *costume_action(int i)
{
    const EngCostume *c = &eng_costumes[i];
    if (eng_costume_owned(i)) return (eng.costume_worn == i) ? "WEAR NONE" : "WEAR IT";
    if (c->unlock_level || c->unlock_in_events) return "SHOW";
    return "BUY";
}

/* A costume's upgrade steps are the goods "<good>.1", "<good>.2", ... that the items "<good>.<n>.buy"
 * sell (eng_items); each step owned in a row raises its func level by 5. */
static const EngItem *costume_step_item(int i, int step)
{
    char code[112];
    snprintf(code, sizeof(code), "%s.%d.buy", eng_costumes[i].good, step);
    return eng_item(code);
}

static int costume_steps(int i)
{
    int n = 0;
    while (costume_step_item(i, n + 1) != NULL && eng_inventory(costume_step_item(i, n + 1)->good) > 0) n++;
    return n;
}

static int costume_func_level(int steps) { return 10 + 5 * steps; }

/* The selected costume's next step to buy; NULL once all are owned (the panel then shows "full"). */
static const EngItem *next_costume_step(void)
{
    return current_costume() ? costume_step_item(eng.costume_selected, costume_steps(eng.costume_selected) + 1) : NULL;
}

static jobject make_costume_item(JNIEnv *env, int i)
{
    const EngCostume *c = &eng_costumes[i];
    int owned = eng_costume_owned(i);
    const char *status = (eng.costume_worn == i) ? "check_big.png" : (owned ? "" : "lock.png");   /* the badge over the icon */
    return eng_new(env, "biz/obralin/toonrunner/CostumeItem",
                   "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZZ)V",
                   eng_str(env, c->id), eng_str(env, c->icon), eng_str(env, c->title), eng_str(env, status),
                   (jboolean)(eng.costume_selected == i), (jboolean)!owned);
}

TIG(void, wearNonePressed)(JNIEnv *env, jclass cls) { eng_ensure_init(); eng.costume_worn = -1; }
TIG(void, wearItPressed)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    if (eng_costume_owned(eng.costume_selected)) eng.costume_worn = eng.costume_selected;
}
TIG(void, costumeSelected)(JNIEnv *env, jclass cls, jstring code)
{
    eng_ensure_init();
    int i = costume_from(env, code);
    if (i >= 0) eng.costume_selected = i;
}
TIG(void, costumeTutorialActive)(JNIEnv *env, jclass cls, jboolean active) { eng.costume_tutorial = active ? 1 : 0; }
TIG(void, setUnlockedCostumeId)(JNIEnv *env, jclass cls, jstring code)
{
    eng_ensure_init();
    int i = costume_from(env, code);
    if (i >= 0 && !eng_costume_owned(i)) eng_inventory_add(eng_costumes[i].good, 1);
}
TIG(void, enterCostume)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_costume = 1;
    eng_call_void(env, eng_costume_activity, "startupCostume");
}
/* The wardrobe closes through the screen's own returnToMapSelect. */
TIG(void, finishCostume)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    eng.in_costume = 0;
    eng_call_void(env, eng_costume_activity, "returnToMapSelect");
}
TIG(jboolean, isInCostume)(JNIEnv *env, jclass cls) { eng_ensure_init(); return (jboolean)eng.in_costume; }
/* A costume with steps, owned or for sale, is upgradable; a locked one keeps "coming soon". */
TIG(jboolean, isCurrentCostumeUpgradable)(JNIEnv *env, jclass cls)
{
    return (jboolean)(current_costume() && costume_step_item(eng.costume_selected, 1) != NULL
                      && strcmp(costume_action(eng.costume_selected), "SHOW") != 0);
}
TIG(void, playBuyCostumeParticle)(JNIEnv *env, jclass cls) { }
TIG(void, hatObtained)(JNIEnv *env, jclass cls, jboolean visible, jint level, jint saved) { }
/* The step's good, which the purchase put in the inventory, is already the hat's new level. */
TIG(void, updateUpgradeLevelForHat)(JNIEnv *env, jclass cls) { }
TIG(void, updateBuyForHat)(JNIEnv *env, jclass cls) { }
TIG(jstring, getCurrentCostumeTitle)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return eng_str(env, c ? c->title : ""); }
TIG(jstring, getCurrentCostumeDescription)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return eng_str(env, c ? c->description : ""); }
TIG(jstring, getCurrentCostumeFuncDescript)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return eng_str(env, c ? c->func_description : ""); }
TIG(jint, getCurrentCostumeFuncLevel)(JNIEnv *env, jclass cls) { return current_costume() ? costume_func_level(costume_steps(eng.costume_selected)) : 0; }
TIG(jstring, getCurrentCostumeFuncUpgDescript)(JNIEnv *env, jclass cls) { return eng_str(env, next_costume_step() ? current_costume()->func_upg_description : ""); }
TIG(jint, getCurrentCostumeFuncUpgLevel)(JNIEnv *env, jclass cls) { return next_costume_step() ? costume_func_level(costume_steps(eng.costume_selected) + 1) : 0; }
TIG(jboolean, getCurrentCostumeUnlockInEvents)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return (jboolean)(c && c->unlock_in_events); }
TIG(jint, getCurrentCostumeUnlockAtLevel)(JNIEnv *env, jclass cls)
{
    const EngCostume *c = current_costume();
    const EngLevel *lv = c ? eng_level(c->unlock_level) : NULL;
    return lv ? lv->ordinal : 0;
}
TIG(jstring, getCurrentCostumeItemCode)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return eng_str(env, c ? c->id : ""); }
TIG(jstring, getCurrentCostumeAction)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    return eng_str(env, current_costume() ? costume_action(eng.costume_selected) : "");
}
TIG(jstring, getCurrentCostumeTaskIcon)(JNIEnv *env, jclass cls) { const EngCostume *c = current_costume(); return eng_str(env, c ? c->task_icon : ""); }
TIG(jstring, getUpgradeCostumeItemCode)(JNIEnv *env, jclass cls) { const EngItem *it = next_costume_step(); return eng_str(env, it ? it->code : ""); }
/* Called with the ordinal of the level after the one just won (HatUnlockedPopup adds 1 to the won
 * level's); answers the costume that winning that level unlocks, "" for none. */
TIG(jstring, getCostumeUnlockedAtLevel)(JNIEnv *env, jclass cls, jint ordinal)
{
    for (int i = 0; i < eng_num_costumes; i++) {
        const EngLevel *lv = eng_level(eng_costumes[i].unlock_level);
        if (lv != NULL && lv->ordinal + 1 == ordinal) return eng_str(env, eng_costumes[i].id);
    }
    return eng_str(env, "");
}
TIG(jstring, getCostumeTitle)(JNIEnv *env, jclass cls, jstring code)
{
    int i = costume_from(env, code);
    return eng_str(env, i >= 0 ? eng_costumes[i].title : "");
}
TIG(jstring, getCostumeIconFile)(JNIEnv *env, jclass cls, jstring code)
{
    int i = costume_from(env, code);
    return eng_str(env, i >= 0 ? eng_costumes[i].icon : "");
}
TIG(jobject, getCostumeItem)(JNIEnv *env, jclass cls, jstring code)
{
    eng_ensure_init();
    int i = costume_from(env, code);
    return i >= 0 ? make_costume_item(env, i) : NULL;
}
/* Every costume of the wardrobe; locked ones carry their locked state. */
TIG(jobject, getActiveHatList)(JNIEnv *env, jclass cls)
{
    eng_ensure_init();
    jobject list = eng_new_array_list(env);
    for (int i = 0; list != NULL && i < eng_num_costumes; i++) {
        jobject item = make_costume_item(env, i);
        if (item == NULL) return NULL;
        eng_list_add(env, list, item);
        (*env)->DeleteLocalRef(env, item);
    }
    return list;
}
TIG(jboolean, isCostumeIdValid)(JNIEnv *env, jclass cls, jstring code) { return (jboolean)(costume_from(env, code) >= 0); }

/* ---- screens the engine holds ---- */

TIG(void, releaseGameActivityReference)(JNIEnv *env, jclass cls) { eng_clear_ref(env, &eng_game_activity); }
TIG(void, releaseMapActivityReference)(JNIEnv *env, jclass cls) { }
TIG(void, releaseCostumeActivityReference)(JNIEnv *env, jclass cls) { eng_clear_ref(env, &eng_costume_activity); }

/* ---- popup manager: requests are queued and handed out in request order ---- */

static const struct { const char *name; int id; } popup_ids[] = {
    { "ShindigIntroPopup", 1 }, { "ShindigProgressPopup", 2 }, { "ZoneUnlockCongrats", 3 }, { "ZoneUnlockPopup", 4 },
    { "LastEpisodePopup", 5 }, { "HatsArrivedPopup", 6 }, { "HelpSurveyPopup", 7 }, { "HelpSurveyThanks", 9 },
    { "RateMePopup", 10 }, { "RateMeStorePopup", 11 }, { "HatUnlockedPopup", 12 }, { "StarterPackPopup", 15 },
    { "PrestitialAd", 16 }, { "LapserNotifyReward", 17 }, { "NoAdsPromoViewController", 18 },
    { "ShindigRefreshPopup", 21 }, { "FacebookIncentivePopup", 22 },
};

TIG(void, popupManagerInit)(JNIEnv *env, jclass cls) { eng.num_popups = 0; }
TIG(void, popupManagerUpdate)(JNIEnv *env, jclass cls, jboolean items, jboolean upgrades, jboolean ability) { }
TIG(void, popupManagerRequestToShow)(JNIEnv *env, jclass cls, jstring id, jint arg)
{
    char s[40];
    eng_chars(env, id, s, sizeof(s));
    for (int i = 0; i < eng.num_popups; i++) {
        if (strcmp(eng.popups[i], s) == 0) {
            eng.popup_args[i] = arg;
            return;
        }
    }
    if (eng.num_popups < ENG_MAX_POPUPS) {
        snprintf(eng.popups[eng.num_popups], sizeof(eng.popups[0]), "%s", s);
        eng.popup_args[eng.num_popups] = arg;
        eng.num_popups++;
    }
}
TIG(jint, popupManagerGetPopupToShow)(JNIEnv *env, jclass cls)
{
    while (eng.num_popups > 0) {
        snprintf(eng.last_popup, sizeof(eng.last_popup), "%s", eng.popups[0]);
        eng.last_popup_arg = eng.popup_args[0];
        eng.num_popups--;
        memmove(eng.popups[0], eng.popups[1], sizeof(eng.popups[0]) * eng.num_popups);
        memmove(&eng.popup_args[0], &eng.popup_args[1], sizeof(eng.popup_args[0]) * eng.num_popups);
        for (size_t i = 0; i < sizeof(popup_ids) / sizeof(popup_ids[0]); i++)
            if (strcmp(popup_ids[i].name, eng.last_popup) == 0) return popup_ids[i].id;
    }
    return 0;
}
TIG(jint, popupManagerGetArg)(JNIEnv *env, jclass cls, jstring id)
{
    char s[40];
    eng_chars(env, id, s, sizeof(s));
    if (strcmp(s, eng.last_popup) == 0) return eng.last_popup_arg;
    for (int i = 0; i < eng.num_popups; i++)
        if (strcmp(eng.popups[i], s) == 0) return eng.popup_args[i];
    return 0;
}
