package com.meldelix.alravan.managers;

import android.util.DisplayMetrics;

import biz.obralin.toonrunner.ToonApplication;
import biz.obralin.toonrunner.ToonInGameJNI;

/**
 * The game's configuration. The zone count comes from the engine and the density group from the
 * device; the other values are the client's built-in settings (no configuration server is part of
 * this build).
 */
public class AlravanConfigManager {
    private static final int ZONE_TICKETS_NEEDED_TO_UNLOCK = 3;
    private static final int INVITE_INCENTIVIZE_AMOUNT = 10;
    private static final int INVITE_INCENTIVIZE_LEVEL = 10;
    private static final int BIG_COIN_CURRENCY_VALUE = 10;
    private static final int COIN_BAG_CURRENCY_VALUE = 25;
    private static final String PATCHER_CLIENT_ASSET_LOCATION = "/patch";
    private static final String HAS_OFFERS_REPORTING_LEVELS = "";
    /**
     * One day in seconds: 24 * 60 * 60 = 86400.
     */
    private static final int ABILITY_PROMPT_MIN_TIME_APART = 24 * 60 * 60;
    private static final int AD_TIMEOUT_TIME = 5;
    private static final int W2E_GACHA_MIN_LEVEL_REQUIRED = 10;

    /**
     * The highest zone the player may enter: every zone the engine has.
     */
    public static int getNumberOfZonesPlayable() {
        // Read from the engine on every call rather than stored here.
        return ToonInGameJNI.getFinalZoneId();
    }

    /**
     * Friend tickets that unlock the next zone.
     */
    public static int getZoneTicketsNeededToUnlock() {
        return ZONE_TICKETS_NEEDED_TO_UNLOCK;
    }

    /**
     * Bucks granted for inviting friends.
     */
    public static int getInviteIncentivizeAmount() {
        return INVITE_INCENTIVIZE_AMOUNT;
    }

    /**
     * Level a friend must reach for the invite reward.
     */
    public static int getInviteIncentivizeLevel() {
        return INVITE_INCENTIVIZE_LEVEL;
    }

    /**
     * Action ids of the friend requests; the excluded-friends lists are kept per action id.
     */
    public static String getAskID() {
        return "ask_life";
    }

    public static String getGiftID() {
        return "gift_life";
    }

    public static String getAskTicketID(int zoneId) {
        // Example: zone 3 gives "ask_ticket_3". The excluded-friends lists are kept under these
        // ids, so changing the format loses them.
        return "ask_ticket_" + zoneId;
    }

    public static String getGiftTicketID(int zoneId) {
        // Example: zone 3 gives "gift_ticket_3"; this format must stay stable for the same reason.
        return "gift_ticket_" + zoneId;
    }

    /**
     * Coins one big coin is worth.
     */
    public static int getBigCoinCurrencyValue() {
        return BIG_COIN_CURRENCY_VALUE;
    }

    /**
     * Coins one coin bag is worth.
     */
    public static int getCoinBagCurrencyValue() {
        return COIN_BAG_CURRENCY_VALUE;
    }

    /**
     * The device's density group, which picks per-density assets and sizes: 0 for high density
     * (hdpi), 1 for extra-high density and above (xhdpi, xxhdpi, ...), 2 for lower densities.
     */
    public static int getDeviceDensityGroup() {
        int densityDpi = ToonApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
        // The checks run from the highest density down. 320 dpi and up gives 1, so a 480 dpi
        // device gets 1.
        if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            return 1;
        }
        // 240 to 319 dpi gives 0.
        if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            return 0;
        }
        // Anything below 240 dpi, such as 160 dpi, gives 2.
        return 2;
    }

    /**
     * Folder of downloaded assets, relative to the app's files folder.
     */
    public static String getPatcherClientAssetLocation() {
        return PATCHER_CLIENT_ASSET_LOCATION;
    }

    /**
     * Comma-separated level numbers whose completion is reported for install attribution; none.
     */
    public static String getHasOffersReportingLevels() {
        return HAS_OFFERS_REPORTING_LEVELS;
    }

    /**
     * Least time between two special-ability prompts, in seconds.
     */
    public static int getAbilityPromptMinTimeApart() {
        return ABILITY_PROMPT_MIN_TIME_APART;
    }

    /**
     * How long to wait for an ad, in seconds.
     */
    public static int getAdTimeoutTime() {
        return AD_TIMEOUT_TIME;
    }

    /**
     * Level the player must have completed before the watch-to-earn prize machine appears.
     */
    public static int getW2EGachaMinLevelRequired() {
        return W2E_GACHA_MIN_LEVEL_REQUIRED;
    }
}
