/*
 * Stand-in for the game's native engine (the library the app loads as "ToonRunner"): shared
 * declarations of the stand-in. The real engine (runner, renderer, audio, social and economy
 * runtime) is not part of the project; this stand-in answers the JNI calls of ToonInGameJNI,
 * AlravanJNI, AudioWrapperJNI and the natives declared in activities and popups with plain values,
 * keeps the state that screens read back after setting it, and calls back into the Java methods
 * that screens wait on.
 *
 * All state lives in memory for the life of the process. Callbacks are made synchronously on the
 * thread that called into the engine; the Java callbacks post to the UI thread themselves. Only the
 * patcher reports from its own thread, on the bus (alravan_jni.c).
 */
#ifndef TOONRUNNER_ENGINE_H
#define TOONRUNNER_ENGINE_H

#include <jni.h>

/* ---- content sizes ---- */
#define ENG_NUM_ZONES 2
#define ENG_LEVELS_PER_ZONE 15          /* the map template has 15 level buttons per zone */
#define ENG_NUM_LEVELS (ENG_NUM_ZONES * ENG_LEVELS_PER_ZONE)
#define ENG_NUM_STARS 3
#define ENG_CARDS_PER_DECK 9            /* one deck per zone; the card screen has nine slots */
#define ENG_NUM_CARDS (ENG_NUM_ZONES * ENG_CARDS_PER_DECK)
#define ENG_MAX_HEARTS 5
#define ENG_RECHARGE_SECONDS 1800

/* getPurchaseStatus values, as the Java side reads them (BuckStorePopup.getPurchaseStatusMessage) */
#define PURCHASE_IN_PROGRESS 0
#define PURCHASE_WAIT 1
#define PURCHASE_FAILED 2
#define PURCHASE_CANCELLED 3
#define PURCHASE_OFFLINE 4
#define PURCHASE_COMPLETE 5

/* ---- static content ---- */
typedef struct {
    int id;                 /* zone * 100 + number in zone, e.g. 101 */
    int zone;               /* 1-based */
    int ordinal;            /* 1-based over all zones; the map wraps it onto 15 buttons */
    int thresholds[ENG_NUM_STARS];
    const char *task;       /* task type of the single goal */
    int task_required;
    int long_run;
    int ftue;
    int shindig_items;
} EngLevel;

typedef struct {
    const char *id;         /* costume id, which is also its item code */
    const char *good;       /* good that owning it puts in the inventory */
    const char *title;      /* localization key */
    const char *description;
    const char *func_description;
    const char *func_upg_description;
    const char *icon;
    const char *task_icon;
    int unlock_level;       /* level id whose completion unlocks it, 0 = bought */
    int unlock_in_events;
} EngCostume;

typedef struct {
    const char *code;       /* item code */
    const char *good;       /* good it adds to the inventory, NULL for none */
    int good_amount;
    int coins;              /* price in coins (0 = not sold for coins) */
    int bucks;              /* price in bucks (0 = not sold for bucks) */
    int grant_coins;        /* currency it grants (packs) */
    int grant_bucks;
    int real_money;         /* bought through the store for real money */
} EngItem;

typedef struct {
    const char *id;
    const char *name;
    const char *description;
    const char *pickup;
    const char *icon;
    const char *badge1;
    const char *badge2;
    const char *type;
    const char *score_type;
    float value;
} EngBoost;

typedef struct {
    long id;
    int type;               /* 1 coming attractions, 2 helpful tip, 3 generic tip */
    const char *loc_key;
    const char *image;
    int min_ordinal;
} EngTip;

typedef struct {
    const char *type;       /* task type */
    const char *stat;       /* stat counted for it */
    const char *action;     /* localization keys */
    const char *object;
    const char *description;
    const char *description_required;
    const char *icon;
    const char *icon_large;
} EngTask;

extern const EngCostume eng_costumes[];
extern const int eng_num_costumes;
extern const EngItem eng_items[];
extern const int eng_num_items;
extern const EngBoost eng_boosts[];
extern const int eng_num_boosts;
extern const EngTip eng_tips[];
extern const int eng_num_tips;
extern const EngTask eng_tasks[];
extern const int eng_num_tasks;
extern const char *const eng_upgrade_goods[];   /* consumable upgrades first, then abilities */
extern const int eng_num_upgrades;
extern const int eng_num_consumable_upgrades;

/* ---- state ---- */
typedef struct {
    int completed;
    int high_score;
    int stars;
    int attempts;
    int just_completed;
    int shindig_difficulty;
    int shindig_found;      /* items of the running event found on the level */
} EngLevelState;

enum { RUN_NONE, RUN_LOADING, RUN_PLAYING, RUN_OUTRO, RUN_RESULTS };
enum { RUN_END_NORMAL, RUN_END_CRASH, RUN_END_NEAR_MISS, RUN_END_SO_CLOSE };   /* how a run ends (EngineTestHooks.setRunEnding) */

typedef struct {
    int state;
    int frame;
    int score;
    int coins;
    int task_count;
    int completed;
    int first_time;
    int prev_stars;
    int stars;
    int mulligans_used;
    int card_collected;     /* card id found this run, -1 none */
    int near_missed;        /* the run stopped just short of its goal */
    int shindig_items;      /* the event's items on the level when the run started */
    int shindig;            /* of them, found this run */
    int goal_complete;      /* exposeGoalComplete was raised this run */
    int ability_steps;      /* steps left of the ability in use */
    int charge_steps;       /* steps left until the ability is charged again */
} EngRun;

typedef struct {
    char code[96];
    int amount;
} EngInventory;

#define ENG_MAX_INVENTORY 64
#define ENG_MAX_POPUPS 24
#define ENG_MAX_CALLBACKS 16
#define ENG_MAX_SOUNDS 64

typedef struct {
    /* start-up */
    int initialized;            /* AlravanJNI.isInitializationComplete */
    int rt_initialized;         /* ToonInGameJNI.isRTInitialized */
    float init_progress;        /* 0..100 */

    /* player */
    long long coins;
    long long bucks;
    int hearts;
    long long recharge_start;   /* epoch seconds of the running recharge, 0 none */
    int zone_unlocked[ENG_NUM_ZONES + 1];
    int zone_unlock_popup[ENG_NUM_ZONES + 1];
    int user_zones_unlocked;
    EngLevelState levels[ENG_NUM_LEVELS];
    int active_level;
    int returned_to_map;
    EngInventory inventory[ENG_MAX_INVENTORY];
    int num_inventory;
    int cards[ENG_NUM_CARDS];
    int cards_just[ENG_NUM_CARDS];
    int deck_rewarded[ENG_NUM_ZONES];

    /* game */
    EngRun run;
    int paused;
    int in_game;
    int in_costume;
    int render_quality;
    int jump_grace_frames;
    char probability_variant[8];
    int boost_active[8];        /* per eng_boosts index */
    int selected_boosts[3];     /* eng_boosts index per spinner slot, -1 empty */
    int boost_spin_active;      /* the level popup shows the boost spinner instead of boost select */

    /* costumes */
    int costume_selected;       /* index into eng_costumes shown in the wardrobe */
    int costume_worn;           /* -1 none */
    int costume_tutorial;

    /* purchases */
    int purchase_status;
    int real_money_paid;        /* only a test's own call sets this */
    char last_item[96];

    /* settings and flags */
    float bgm_volume;
    float sfx_volume;
    int bg_playing;
    int seen_ftue;
    int user_age;
    int coppa;
    int seen_titan_welcome;
    int friends_gifts;
    int notif_lives;
    int other_news;
    int google_play_was_connected;
    int google_plus_connected;
    int facebook_ever;
    int reward_help_survey;
    int help_survey_version;
    int shown_gacha_ftue;
    int starter_pack_seen;
    long long starter_pack_surface;
    int no_ads_seen;
    long long no_ads_surface;
    long long hats_arrived_surface;
    int shindig_tutorial_shown;
    int shindig_intro_shown;
    int client_id;
    int mulligans;
    int card_event_reward_collected;

    /* popup manager */
    char popups[ENG_MAX_POPUPS][40];
    int popup_args[ENG_MAX_POPUPS];
    int num_popups;
    char last_popup[40];
    int last_popup_arg;

    /* test hooks (test_hooks.c) */
    int debug_unavailable;      /* getDebugAvailable answers false while set */
    /* platform: the Titan build (coins buy bucks, no real-money store); only a test's own call sets it */
    int titan;
    /* start-up: only a test's own call sets it */
    int force_upgrade;          /* AlravanJNI.shouldForceUpgrade */
    /* a screen change the game screen is told of on the next step, as the engine's own thread
       tells it after the call that asked for it has returned; NULL none */
    const char *game_call;
    /* map extras: only a test's own call sets them */
    int data_sync;              /* AlravanJNI.shouldDisplayDataSync */
    int shindig_active;         /* a social event is running (the content in toonrunner_jni.c) */
    int motd_active;            /* a message of the day whose map button leads to the store */
    int starter_pack_variant;   /* AlravanJNI.getStarterPackVariant */
    int run_ending;             /* RUN_END_*: how the next run ends; only a test's own call sets it */
    /* patching: only a test's own call marks a zone's level assets missing; the patcher fetches them */
    int level_assets_missing[ENG_NUM_ZONES + 1];
    int patching;               /* number of the running patch (alravan_jni.c), 0 none */
    /* the running event's progress: items found on its levels, tiers whose reward was granted */
    int shindig_collected;
    int shindig_granted[3];
    /* the running event's start (eng_now) and length in seconds; the engine refreshed its events upon its expiry */
    long long shindig_start;
    int shindig_length;
    int shindig_expiry_refreshed;
    /* a new player (EngineTestHooks.startNewPlayer) is a fresh install that has not seen the ability's tutorial */
    int fresh_install;          /* AlravanJNI.isFreshInstall */
    int ability_tutorial_seen;  /* set once the first run with the ability has shown its tutorial */
    int unlock_episodes_experiment;     /* AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment; only a test's own call sets it */
    int no_lives_lost;          /* ToonInGameJNI.energyMgrNoLivesLostActive; only a test's own call sets it */
    long long gift_expiration;  /* epoch seconds in every gift's data (AlravanJNI.getGiftData), 0 for none */
    long long gift_cooldown;    /* the same for the cooldown; removeCooldown clears it */
} EngState;

extern EngState eng;

/* ---- state helpers (engine_state.c) ---- */
void eng_ensure_init(void);
void eng_reset(void);
long long eng_now(void);
const EngLevel *eng_level(int level_id);
int eng_level_index(int level_id);
const EngLevel *eng_level_at(int index);
int eng_first_level_in_zone(int zone);
int eng_last_level_in_zone(int zone);
int eng_stars_for_score(const EngLevel *lv, int score);
int eng_first_incomplete_level(void);
int eng_last_complete_level(void);
int eng_last_accessible_level(void);
int eng_zone_stars(int zone);
int eng_zone_completed(int zone);
int eng_stars_to_unlock(int zone);
const EngTask *eng_task(const char *type);
const EngItem *eng_item(const char *code);
int eng_inventory(const char *good);
void eng_inventory_add(const char *good, int amount);
int eng_boost_index(const char *id);
int eng_costume_index(const char *id);
int eng_costume_owned(int index);
void eng_energy_update(void);
void eng_energy_decrement(void);
void eng_energy_add(int amount);
int eng_seconds_to_recharge(void);
int eng_buy_virtual(const char *code, int with_coins, int with_bucks);
void eng_grant_item(const char *code);
void eng_run_start(void);
int eng_active_level(void);

/* ---- JNI helpers (engine_state.c) ---- */
jstring eng_str(JNIEnv *env, const char *s);
void eng_chars(JNIEnv *env, jstring s, char *buf, int size);
int eng_call_void(JNIEnv *env, jobject obj, const char *method);
int eng_call_void_bool(JNIEnv *env, jobject obj, const char *method, jboolean arg);
int eng_call_void_int(JNIEnv *env, jobject obj, const char *method, jint arg);
void eng_post(JNIEnv *env, jobject event);
jobject eng_new(JNIEnv *env, const char *cls, const char *sig, ...);
jobject eng_boost_entry(JNIEnv *env, int index);
jobject eng_new_array_list(JNIEnv *env);
void eng_list_add(JNIEnv *env, jobject list, jobject item);

/* ---- registered Java objects (global references; engine_state.c, screens_jni.c) ---- */
void eng_set_ref(JNIEnv *env, jobject *slot, jobject obj);
void eng_clear_ref(JNIEnv *env, jobject *slot);
extern jobject eng_game_activity;
extern jobject eng_costume_activity;
extern jobject eng_splash_activity;
void eng_purchase_callbacks(JNIEnv *env);
void eng_purchase_result(JNIEnv *env, int status);
void eng_real_money_result(JNIEnv *env, int status);

/* ---- the run (toonrunner_jni.c) ---- */
void eng_run_step(JNIEnv *env);
void eng_game_screen_registered(JNIEnv *env, jobject activity);

#endif
