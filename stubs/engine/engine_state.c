/*
 * Stand-in for the game's native engine (libToonRunner): its content and state. The real engine
 * is not part of the project; this file holds the little game content the screens need (two zones
 * of 15 levels with goals, star thresholds and scores, boosts, power-ups, abilities, costumes,
 * tips and cards), the player's state that screens read back after changing it (coins, bucks,
 * lives, level progress, inventory, the active level, settings), and the JNI helpers the other
 * stand-in files share.
 *
 * Strings handed to the screens as localization keys are marked "loc:" with their English text,
 * for the locale file.
 */
#include "engine.h"

#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

EngState eng;

/* ---- content ---- */

/* Goal types. Each level has one goal; the stat is what the run counts for it. */
const EngTask eng_tasks[] = {
    /* loc: task_reachend_action "Reach", task_reachend_object "the end", task_reachend_desc "Reach the end of the level!" */
    { "ReachEnd", "Distance", "task_reachend_action", "task_reachend_object", "task_reachend_desc", "task_reachend_desc",
      "task_reachend", "task_reachend_large" },
    /* loc: task_coins_action "Collect", task_coins_object "coins", task_coins_desc "Collect coins!", task_coins_desc_required "Collect {number} coins!" */
    { "CollectCoins", "CollectCoins", "task_coins_action", "task_coins_object", "task_coins_desc", "task_coins_desc_required",
      "task_coins", "task_coins_large" },
    /* loc: task_score_action "Score", task_score_object "points", task_score_desc "Score points!", task_score_desc_required "Score {number} points!" */
    { "Score", "Score", "task_score_action", "task_score_object", "task_score_desc", "task_score_desc_required",
      "task_score", "task_score_large" },
    /* loc: task_carrots_action "Collect", task_carrots_object "carrots", task_carrots_desc "Collect carrots!", task_carrots_desc_required "Collect {number} carrots!" */
    { "CollectCarrots", "CollectCarrots", "task_carrots_action", "task_carrots_object", "task_carrots_desc", "task_carrots_desc_required",
      "task_carrots", "task_carrots_large" },
    /* the running event's (shindig's) own items, which no level has as its goal */
    { "CollectGoldenCarrots", "CollectGoldenCarrots", "task_carrots_action", "task_carrots_object", "task_carrots_desc",
      "task_carrots_desc_required", "shindig_icon", "shindig_icon" },
};
const int eng_num_tasks = sizeof(eng_tasks) / sizeof(eng_tasks[0]);

/* Level boosts (ids are economy goods; the store sells "<id>.buy"). */
const EngBoost eng_boosts[] = {
    /* loc: boost_helmet_name "Helmet", boost_helmet_desc "Takes one hit for you." */
    { "boosts.helmet", "boost_helmet_name", "boost_helmet_desc", "Helmet", "icon_armor", "", "", "Protection", "Score", 1.0f },
    /* loc: boost_gapcap_name "Gap Cap", boost_gapcap_desc "Carries you over one gap." */
    { "boosts.gapcap", "boost_gapcap_name", "boost_gapcap_desc", "GapCap", "icon_gapcap", "", "", "Protection", "Score", 1.0f },
    /* loc: boost_multiplier_name "Double Goal", boost_multiplier_desc "Every goal item counts twice." */
    { "boosts.multiplier", "boost_multiplier_name", "boost_multiplier_desc", "Multiplier", "icon_magnet", "icon_double", "", "Multiplier", "Goal", 2.0f },
};
const int eng_num_boosts = sizeof(eng_boosts) / sizeof(eng_boosts[0]);

/* Upgrade types: consumable power-ups first, then abilities (getActiveAbility counts over both). */
const char *const eng_upgrade_goods[] = {
    "upgrades.helmet", "upgrades.gapcap", "upgrades.multiplier", "abilities.dash", "abilities.magnet",
};
const int eng_num_upgrades = 5;
const int eng_num_consumable_upgrades = 3;

/* Costumes; the id is the item code the wardrobe buys. */
const EngCostume eng_costumes[] = {
    /* loc: hat_pirate_title "Pirate Hat", hat_pirate_desc "A hat for the high seas.", hat_pirate_func "+{count}% coins", hat_pirate_func_upg "+{count}% coins" */
    { "lt.hats.bugs.pirate", "hats.bugs.pirate", "hat_pirate_title", "hat_pirate_desc", "hat_pirate_func", "hat_pirate_func_upg",
      "costume_hat.png", "task_coins", 106, 0 },
    /* loc: hat_aaclown_title "Clown Nose", hat_aaclown_desc "A nose for fun.", hat_aaclown_func "+{count}% score", hat_aaclown_func_upg "+{count}% score" */
    { "lt.hats.bugs.aaclown", "hats.bugs.aaclown", "hat_aaclown_title", "hat_aaclown_desc", "hat_aaclown_func", "hat_aaclown_func_upg",
      "costume_clown_nose.png", "task_score", 0, 0 },
    /* loc: hat_santa_title "Holiday Hat", hat_santa_desc "Festive and warm.", hat_santa_func "+{count} carrots", hat_santa_func_upg "+{count} carrots" */
    { "lt.hats.bugs.santa", "hats.bugs.santa", "hat_santa_title", "hat_santa_desc", "hat_santa_func", "hat_santa_func_upg",
      "costume_santa_hat.png", "task_carrots", 0, 0 },
    /* loc: hat_viking_title "Viking Helmet", hat_viking_desc "Win it in events!", hat_viking_func "+{count}% score", hat_viking_func_upg "+{count}% score" */
    { "lt.hats.bugs.viking", "hats.bugs.viking", "hat_viking_title", "hat_viking_desc", "hat_viking_func", "hat_viking_func_upg",
      "costume_helmet.png", "task_score", 0, 1 },
};
const int eng_num_costumes = sizeof(eng_costumes) / sizeof(eng_costumes[0]);

/* The native economy: item code -> good, price, grant. Kept in step with the local catalog of the
 * economy SDK stand-in (EconomyManager), which shows the same items and prices. */
const EngItem eng_items[] = {
    /* boosts, bought with bucks */
    { "boosts.helmet.buy", "boosts.helmet", 1, 0, 3, 0, 0, 0 },
    { "boosts.gapcap.buy", "boosts.gapcap", 1, 0, 3, 0, 0, 0 },
    { "boosts.multiplier.buy", "boosts.multiplier", 1, 0, 5, 0, 0, 0 },
    { "boosts.helmet.use", NULL, 0, 0, 0, 0, 0, 0 },
    { "boosts.gapcap.use", NULL, 0, 0, 0, 0, 0, 0 },
    { "boosts.multiplier.use", NULL, 0, 0, 0, 0, 0, 0 },
    /* power-up levels, bought with coins */
    { "upgrades.helmet.1.buy", "upgrades.helmet.1", 1, 500, 0, 0, 0, 0 },
    { "upgrades.helmet.2.buy", "upgrades.helmet.2", 1, 1500, 0, 0, 0, 0 },
    { "upgrades.helmet.3.buy", "upgrades.helmet.3", 1, 4000, 0, 0, 0, 0 },
    { "upgrades.helmet.4.buy", "upgrades.helmet.4", 1, 10000, 0, 0, 0, 0 },
    { "upgrades.helmet.5.buy", "upgrades.helmet.5", 1, 25000, 0, 0, 0, 0 },
    { "upgrades.gapcap.1.buy", "upgrades.gapcap.1", 1, 500, 0, 0, 0, 0 },
    { "upgrades.gapcap.2.buy", "upgrades.gapcap.2", 1, 1500, 0, 0, 0, 0 },
    { "upgrades.gapcap.3.buy", "upgrades.gapcap.3", 1, 4000, 0, 0, 0, 0 },
    { "upgrades.gapcap.4.buy", "upgrades.gapcap.4", 1, 10000, 0, 0, 0, 0 },
    { "upgrades.gapcap.5.buy", "upgrades.gapcap.5", 1, 25000, 0, 0, 0, 0 },
    { "upgrades.multiplier.1.buy", "upgrades.multiplier.1", 1, 750, 0, 0, 0, 0 },
    { "upgrades.multiplier.2.buy", "upgrades.multiplier.2", 1, 2000, 0, 0, 0, 0 },
    { "upgrades.multiplier.3.buy", "upgrades.multiplier.3", 1, 5000, 0, 0, 0, 0 },
    { "upgrades.multiplier.4.buy", "upgrades.multiplier.4", 1, 12000, 0, 0, 0, 0 },
    { "upgrades.multiplier.5.buy", "upgrades.multiplier.5", 1, 30000, 0, 0, 0, 0 },
    /* abilities: the good unlocks it, then three levels, bought with coins */
    { "abilities.dash.buy", "abilities.dash", 1, 2000, 0, 0, 0, 0 },
    { "abilities.dash.1.buy", "abilities.dash.1", 1, 3000, 0, 0, 0, 0 },
    { "abilities.dash.2.buy", "abilities.dash.2", 1, 8000, 0, 0, 0, 0 },
    { "abilities.dash.3.buy", "abilities.dash.3", 1, 20000, 0, 0, 0, 0 },
    { "abilities.magnet.buy", "abilities.magnet", 1, 4000, 0, 0, 0, 0 },
    { "abilities.magnet.1.buy", "abilities.magnet.1", 1, 5000, 0, 0, 0, 0 },
    { "abilities.magnet.2.buy", "abilities.magnet.2", 1, 12000, 0, 0, 0, 0 },
    { "abilities.magnet.3.buy", "abilities.magnet.3", 1, 30000, 0, 0, 0, 0 },
    /* lives, keep running, zone unlock: bucks */
    { "lt.energy.energy_refill_for_bucks", "energy.refill", 1, 0, 10, 0, 0, 0 },
    { "lt.mulligans.mulligan_comsume", NULL, 0, 0, 5, 0, 0, 0 },
    { "mulligans.mulligan.buy", NULL, 0, 0, 5, 0, 0, 0 },
    { "lt.zones.unlock_with_bucks", NULL, 0, 0, 15, 0, 0, 0 },
    /* costumes */
    { "lt.hats.bugs.santa", "hats.bugs.santa", 1, 0, 25, 0, 0, 0 },
    { "lt.hats.bugs.aaclown", "hats.bugs.aaclown", 1, 15000, 0, 0, 0, 0 },
    /* costume upgrade steps: the goods "<good>.1" .. "<good>.3", bought with coins */
    { "hats.bugs.pirate.1.buy", "hats.bugs.pirate.1", 1, 5000, 0, 0, 0, 0 },
    { "hats.bugs.pirate.2.buy", "hats.bugs.pirate.2", 1, 10000, 0, 0, 0, 0 },
    { "hats.bugs.pirate.3.buy", "hats.bugs.pirate.3", 1, 20000, 0, 0, 0, 0 },
    { "hats.bugs.aaclown.1.buy", "hats.bugs.aaclown.1", 1, 5000, 0, 0, 0, 0 },
    { "hats.bugs.aaclown.2.buy", "hats.bugs.aaclown.2", 1, 10000, 0, 0, 0, 0 },
    { "hats.bugs.aaclown.3.buy", "hats.bugs.aaclown.3", 1, 20000, 0, 0, 0, 0 },
    { "hats.bugs.santa.1.buy", "hats.bugs.santa.1", 1, 5000, 0, 0, 0, 0 },
    { "hats.bugs.santa.2.buy", "hats.bugs.santa.2", 1, 10000, 0, 0, 0, 0 },
    { "hats.bugs.santa.3.buy", "hats.bugs.santa.3", 1, 20000, 0, 0, 0, 0 },
    { "hats.bugs.viking.1.buy", "hats.bugs.viking.1", 1, 5000, 0, 0, 0, 0 },
    { "hats.bugs.viking.2.buy", "hats.bugs.viking.2", 1, 10000, 0, 0, 0, 0 },
    { "hats.bugs.viking.3.buy", "hats.bugs.viking.3", 1, 20000, 0, 0, 0, 0 },
    /* real money: no ads, coin and buck packs, the starter pack */
    { "lt.upgrades.noadforever", "upgrades.noads.forever", 1, 0, 0, 0, 0, 1 },
    { "lt.coins.coins_1", NULL, 0, 0, 0, 2500, 0, 1 },
    { "lt.coins.coins_2", NULL, 0, 0, 0, 15000, 0, 1 },
    { "lt.coins.coins_3", NULL, 0, 0, 0, 35000, 0, 1 },
    { "lt.coins.coins_4", NULL, 0, 0, 0, 80000, 0, 1 },
    { "lt.bucks.bucks_1", NULL, 0, 0, 0, 0, 10, 1 },
    { "lt.bucks.bucks_2", NULL, 0, 0, 0, 0, 55, 1 },
    { "lt.bucks.bucks_3", NULL, 0, 0, 0, 0, 120, 1 },
    { "lt.bucks.bucks_4", NULL, 0, 0, 0, 0, 260, 1 },
    { "lt.packs.starter_pack", NULL, 0, 0, 0, 10000, 50, 1 },
};
const int eng_num_items = sizeof(eng_items) / sizeof(eng_items[0]);

/* Loading screen tips. */
const EngTip eng_tips[] = {
    /* loc: tip_jump "Tap to jump over obstacles!" */
    { 1, 3, "tip_jump", "", 1 },
    /* loc: tip_boosts "Boosts help you finish hard levels." */
    { 2, 2, "tip_boosts", "tip_generic", 2 },
    /* loc: tip_stars "Score more points to earn three stars." */
    { 3, 2, "tip_stars", "tip_generic", 3 },
    /* loc: tip_costumes "New costumes are waiting in the wardrobe!", tip_costumes_2 "Unlock at level 4" (a coming attraction: its second line) */
    { 4, 1, "tip_costumes", "tip_coming_soon", 4 },
    /* loc: tip_cards "Find a card in every episode." */
    { 5, 3, "tip_cards", "", 6 },
};
const int eng_num_tips = sizeof(eng_tips) / sizeof(eng_tips[0]);

/* The levels are made from their ordinal: zone z holds ids z*100+1 .. z*100+15. */
static EngLevel levels[ENG_NUM_LEVELS];
static const char *const level_tasks[] = { "CollectCoins", "Score", "CollectCarrots", "ReachEnd" };

static void make_levels(void)
{
    for (int i = 0; i < ENG_NUM_LEVELS; i++) {
        EngLevel *lv = &levels[i];
        int ord = i + 1;
        lv->zone = i / ENG_LEVELS_PER_ZONE + 1;
        lv->id = lv->zone * 100 + i % ENG_LEVELS_PER_ZONE + 1;
        lv->ordinal = ord;
        int base = 4000 + 500 * ord;
        lv->thresholds[0] = base;
        lv->thresholds[1] = base * 2;
        lv->thresholds[2] = base * 3;
        lv->task = (ord == 1) ? "ReachEnd" : level_tasks[ord % 4];
        if (strcmp(lv->task, "CollectCoins") == 0) lv->task_required = 40 + 5 * ord;
        else if (strcmp(lv->task, "Score") == 0) lv->task_required = base;
        else if (strcmp(lv->task, "CollectCarrots") == 0) lv->task_required = 10 + ord;
        else lv->task_required = 1;
        lv->long_run = (ord % 5 == 0);
        lv->ftue = (ord == 1);
        lv->shindig_items = 3;
    }
}

/* ---- state ---- */

long long eng_now(void)
{
    return (long long)time(NULL);
}

void eng_reset(void)
{
    static const int start_stars[] = { 3, 2, 3, 1, 2 };
    memset(&eng, 0, sizeof(eng));
    make_levels();

    eng.coins = 2500;
    eng.bucks = 25;
    eng.hearts = ENG_MAX_HEARTS;
    eng.zone_unlocked[1] = 1;
    eng.user_zones_unlocked = 1;
    /* a returning player: the first five levels of zone 1 are done */
    for (int i = 0; i < 5; i++) {
        EngLevelState *ls = &eng.levels[i];
        ls->completed = 1;
        ls->stars = start_stars[i];
        ls->high_score = levels[i].thresholds[start_stars[i] - 1] + 250 * (i + 1);
        ls->attempts = 1 + i % 2;
    }
    eng.active_level = eng_first_incomplete_level();
    eng.run.card_collected = -1;

    eng_inventory_add("boosts.helmet", 2);
    eng_inventory_add("boosts.gapcap", 1);
    eng_inventory_add("upgrades.helmet.1", 1);
    eng_inventory_add("abilities.dash", 1);
    eng_inventory_add("abilities.dash.1", 1);

    /* the cards of levels 102 and 104 are found; 103 and 105 still hold theirs */
    eng.cards[0] = eng.cards[2] = 1;
    eng.render_quality = 2;
    eng.jump_grace_frames = 4;
    strcpy(eng.probability_variant, "A");
    for (int i = 0; i < 3; i++) eng.selected_boosts[i] = -1;
    eng.costume_worn = -1;
    eng.costume_selected = 0;
    eng.purchase_status = PURCHASE_CANCELLED;

    eng.bgm_volume = 1.0f;
    eng.sfx_volume = 1.0f;
    eng.seen_ftue = 1;
    eng.ability_tutorial_seen = 1;
    eng.user_age = 25;
    eng.coppa = 1;
    eng.friends_gifts = 1;
    eng.notif_lives = 1;
    eng.other_news = 1;
    eng.help_survey_version = 0;      /* no survey answered yet */
    eng.hats_arrived_surface = -1;
    eng.shindig_length = 3 * 86400;  /* a running event lasts three days */
    eng.client_id = 1;
}

void eng_ensure_init(void)
{
    static int done = 0;
    if (!done) {
        done = 1;
        eng_reset();
    }
}

int eng_level_index(int level_id)
{
    int zone = level_id / 100, n = level_id % 100;
    if (zone < 1 || zone > ENG_NUM_ZONES || n < 1 || n > ENG_LEVELS_PER_ZONE) return -1;
    return (zone - 1) * ENG_LEVELS_PER_ZONE + n - 1;
}

const EngLevel *eng_level(int level_id)
{
    eng_ensure_init();
    int i = eng_level_index(level_id);
    return (i < 0) ? NULL : &levels[i];
}

const EngLevel *eng_level_at(int index)
{
    eng_ensure_init();
    return (index < 0 || index >= ENG_NUM_LEVELS) ? NULL : &levels[index];
}

int eng_first_level_in_zone(int zone)
{
    return (zone < 1 || zone > ENG_NUM_ZONES) ? 0 : zone * 100 + 1;
}

int eng_last_level_in_zone(int zone)
{
    return (zone < 1 || zone > ENG_NUM_ZONES) ? 0 : zone * 100 + ENG_LEVELS_PER_ZONE;
}

int eng_stars_for_score(const EngLevel *lv, int score)
{
    int stars = 0;
    if (lv == NULL) return 0;
    for (int i = 0; i < ENG_NUM_STARS; i++)
        if (score >= lv->thresholds[i]) stars = i + 1;
    return stars;
}

int eng_first_incomplete_level(void)
{
    for (int i = 0; i < ENG_NUM_LEVELS; i++)
        if (!eng.levels[i].completed) return levels[i].id;
    return levels[ENG_NUM_LEVELS - 1].id;
}

int eng_last_complete_level(void)
{
    int last = 0;
    for (int i = 0; i < ENG_NUM_LEVELS; i++)
        if (eng.levels[i].completed) last = levels[i].id;
    return last;
}

int eng_last_accessible_level(void)
{
    int first = eng_first_incomplete_level();
    const EngLevel *lv = eng_level(first);
    if (lv != NULL && eng.zone_unlocked[lv->zone]) return first;
    int last = eng_last_complete_level();
    return last ? last : levels[0].id;
}

int eng_active_level(void)
{
    eng_ensure_init();
    return eng.active_level;
}

int eng_zone_stars(int zone)
{
    int stars = 0;
    for (int i = 0; i < ENG_NUM_LEVELS; i++)
        if (levels[i].zone == zone && eng.levels[i].completed) stars += eng.levels[i].stars;
    return stars;
}

int eng_zone_completed(int zone)
{
    if (zone < 1 || zone > ENG_NUM_ZONES) return 0;
    for (int i = 0; i < ENG_NUM_LEVELS; i++)
        if (levels[i].zone == zone && !eng.levels[i].completed) return 0;
    return 1;
}

/* Stars of zone z needed to open zone z+1: two of the three stars per level. */
int eng_stars_to_unlock(int zone)
{
    return (zone < 1 || zone >= ENG_NUM_ZONES) ? 0 : 2 * ENG_LEVELS_PER_ZONE;
}

const EngTask *eng_task(const char *type)
{
    if (type == NULL) return NULL;
    for (int i = 0; i < eng_num_tasks; i++)
        if (strcmp(eng_tasks[i].type, type) == 0) return &eng_tasks[i];
    return NULL;
}

const EngItem *eng_item(const char *code)
{
    if (code == NULL) return NULL;
    for (int i = 0; i < eng_num_items; i++)
        if (strcmp(eng_items[i].code, code) == 0) return &eng_items[i];
    return NULL;
}

int eng_inventory(const char *good)
{
    eng_ensure_init();
    if (good == NULL) return 0;
    for (int i = 0; i < eng.num_inventory; i++)
        if (strcmp(eng.inventory[i].code, good) == 0) return eng.inventory[i].amount;
    return 0;
}

void eng_inventory_add(const char *good, int amount)
{
    if (good == NULL || good[0] == 0) return;
    for (int i = 0; i < eng.num_inventory; i++) {
        if (strcmp(eng.inventory[i].code, good) == 0) {
            eng.inventory[i].amount += amount;
            if (eng.inventory[i].amount < 0) eng.inventory[i].amount = 0;
            return;
        }
    }
    if (eng.num_inventory < ENG_MAX_INVENTORY && amount > 0) {
        snprintf(eng.inventory[eng.num_inventory].code, sizeof(eng.inventory[0].code), "%s", good);
        eng.inventory[eng.num_inventory].amount = amount;
        eng.num_inventory++;
    }
}

int eng_boost_index(const char *id)
{
    if (id == NULL) return -1;
    for (int i = 0; i < eng_num_boosts; i++)
        if (strcmp(eng_boosts[i].id, id) == 0) return i;
    return -1;
}

int eng_costume_index(const char *id)
{
    if (id == NULL) return -1;
    for (int i = 0; i < eng_num_costumes; i++)
        if (strcmp(eng_costumes[i].id, id) == 0 || strcmp(eng_costumes[i].good, id) == 0) return i;
    return -1;
}

int eng_costume_owned(int index)
{
    if (index < 0 || index >= eng_num_costumes) return 0;
    const EngCostume *c = &eng_costumes[index];
    if (eng_inventory(c->good) > 0) return 1;
    if (c->unlock_level) {
        int li = eng_level_index(c->unlock_level);
        return li >= 0 && eng.levels[li].completed;
    }
    return 0;
}

/* ---- energy: one heart back every ENG_RECHARGE_SECONDS while below the maximum ---- */

void eng_energy_update(void)
{
    eng_ensure_init();
    if (eng.hearts >= ENG_MAX_HEARTS) {
        eng.recharge_start = 0;
        return;
    }
    if (eng.recharge_start == 0) eng.recharge_start = eng_now();
    long long elapsed = eng_now() - eng.recharge_start;
    while (elapsed >= ENG_RECHARGE_SECONDS && eng.hearts < ENG_MAX_HEARTS) {
        eng.hearts++;
        elapsed -= ENG_RECHARGE_SECONDS;
        eng.recharge_start += ENG_RECHARGE_SECONDS;
    }
    if (eng.hearts >= ENG_MAX_HEARTS) eng.recharge_start = 0;
}

void eng_energy_decrement(void)
{
    eng_energy_update();
    if (eng.hearts > 0) eng.hearts--;
    if (eng.hearts < ENG_MAX_HEARTS && eng.recharge_start == 0) eng.recharge_start = eng_now();
}

void eng_energy_add(int amount)
{
    eng_energy_update();
    eng.hearts += amount;
    if (eng.hearts >= ENG_MAX_HEARTS) {
        eng.hearts = ENG_MAX_HEARTS;
        eng.recharge_start = 0;
    }
}

int eng_seconds_to_recharge(void)
{
    eng_energy_update();
    if (eng.hearts >= ENG_MAX_HEARTS || eng.recharge_start == 0) return 0;
    long long left = ENG_RECHARGE_SECONDS - (eng_now() - eng.recharge_start);
    return left < 0 ? 0 : (int)left;
}

/* ---- economy ---- */

/* Applies what an item gives (goods and currency); prices are not touched. */
void eng_grant_item(const char *code)
{
    const EngItem *it = eng_item(code);
    if (it == NULL) {
        /* a good code given directly */
        int ci = eng_costume_index(code);
        eng_inventory_add(ci >= 0 ? eng_costumes[ci].good : code, 1);
        return;
    }
    if (it->good != NULL) {
        if (strcmp(it->good, "energy.refill") == 0) eng_energy_add(ENG_MAX_HEARTS);
        else eng_inventory_add(it->good, it->good_amount);
    }
    eng.coins += it->grant_coins;
    eng.bucks += it->grant_bucks;
}

/* A purchase with virtual currency: the price is taken when the balance covers it. Returns 1 on
 * success. Real-money items are never bought this way. */
int eng_buy_virtual(const char *code, int with_coins, int with_bucks)
{
    eng_ensure_init();
    const EngItem *it = eng_item(code);
    if (it == NULL || it->real_money) return 0;
    int coins = with_coins ? it->coins : 0;
    int bucks = with_bucks ? it->bucks : 0;
    if (coins == 0 && bucks == 0) return 0;
    if (with_coins && with_bucks && it->bucks > 0) coins = 0;   /* bucks first, as the wardrobe does */
    if (coins > eng.coins || bucks > eng.bucks) return 0;
    eng.coins -= coins;
    eng.bucks -= bucks;
    eng_grant_item(code);
    snprintf(eng.last_item, sizeof(eng.last_item), "%s", code);
    return 1;
}

/* ---- JNI helpers ---- */

jstring eng_str(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s != NULL ? s : "");
}

void eng_chars(JNIEnv *env, jstring s, char *buf, int size)
{
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Calls a public void method by name and signature. Returns 0 if an exception is pending, which
 * then reaches the Java caller of the native method. */
static int call_void(JNIEnv *env, jobject obj, const char *method, const char *sig, jvalue arg)
{
    if (obj == NULL || (*env)->ExceptionCheck(env)) return 0;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) return 0;
    (*env)->CallVoidMethodA(env, obj, mid, &arg);
    return !(*env)->ExceptionCheck(env);
}

int eng_call_void(JNIEnv *env, jobject obj, const char *method) { jvalue none = { 0 }; return call_void(env, obj, method, "()V", none); }
int eng_call_void_bool(JNIEnv *env, jobject obj, const char *method, jboolean arg) { jvalue v = { .z = arg }; return call_void(env, obj, method, "(Z)V", v); }
int eng_call_void_int(JNIEnv *env, jobject obj, const char *method, jint arg) { jvalue v = { .i = arg }; return call_void(env, obj, method, "(I)V", v); }

jobject eng_new(JNIEnv *env, const char *cls, const char *sig, ...)
{
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", sig);
    if (ctor == NULL) return NULL;
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->NewObjectV(env, c, ctor, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

/* Posts an event on the default EventBus, as the engine's own notifications arrive. */
void eng_post(JNIEnv *env, jobject event)
{
    if (event == NULL || (*env)->ExceptionCheck(env)) return;
    jclass bus = (*env)->FindClass(env, "de/greenrobot/event/EventBus");
    if (bus == NULL) return;
    jmethodID get = (*env)->GetStaticMethodID(env, bus, "getDefault", "()Lde/greenrobot/event/EventBus;");
    jmethodID post = (*env)->GetMethodID(env, bus, "post", "(Ljava/lang/Object;)V");
    if (get != NULL && post != NULL) {
        jobject def = (*env)->CallStaticObjectMethod(env, bus, get);
        if (def != NULL && !(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, def, post, event);
            (*env)->ExceptionCheck(env);
        }
        if (def != NULL) (*env)->DeleteLocalRef(env, def);
    }
    (*env)->DeleteLocalRef(env, bus);
}

jobject eng_new_array_list(JNIEnv *env)
{
    return eng_new(env, "java/util/ArrayList", "()V");
}

void eng_list_add(JNIEnv *env, jobject list, jobject item)
{
    if (list == NULL || (*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    (*env)->DeleteLocalRef(env, c);
    if (add != NULL) {
        (*env)->CallBooleanMethod(env, list, add, item);
        (*env)->ExceptionCheck(env);
    }
}

jobject eng_boost_entry(JNIEnv *env, int index)
{
    if (index < 0 || index >= eng_num_boosts) return NULL;
    const EngBoost *b = &eng_boosts[index];
    jobject scores = eng_new_array_list(env);
    jobject aux = eng_new_array_list(env);
    jstring st = eng_str(env, b->score_type);
    eng_list_add(env, scores, st);
    return eng_new(env, "biz/obralin/toonrunner/BoostEntry",
                   "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                   "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/ArrayList;Ljava/util/ArrayList;F)V",
                   eng_str(env, b->id), eng_str(env, b->name), eng_str(env, b->description), eng_str(env, b->pickup),
                   eng_str(env, b->icon), eng_str(env, b->badge1), eng_str(env, b->badge2), eng_str(env, b->type),
                   scores, aux, (double)b->value);
}

/* ---- registered Java objects ---- */

void eng_set_ref(JNIEnv *env, jobject *slot, jobject obj)
{
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = (obj != NULL) ? (*env)->NewGlobalRef(env, obj) : NULL;
}

void eng_clear_ref(JNIEnv *env, jobject *slot)
{
    eng_set_ref(env, slot, NULL);
}
