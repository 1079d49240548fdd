/*
 * Declares the Java side of the game's native services as static methods with no Java bodies,
 * grouped by area. Callers read state such as flags, counts, balances and boost tables, and push
 * settings, timers, flags and purchases through the same class. The class has no fields, so
 * whatever these calls remember is kept only on the native side. Each call runs synchronously on
 * the calling thread, and a Java exception raised by native code is thrown from the call when it
 * returns. Lists, maps and arrays come back as objects the native side allocates and fills.
 */
package com.meldelix.alravan;

import biz.obralin.toonrunner.BoostEntry;
import biz.obralin.toonrunner.FriendItem;
import biz.obralin.toonrunner.FriendProgressData;
import biz.obralin.toonrunner.FriendProgressReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Static native bridge into the game's start-up, profile, social, economy and settings services.
 * Every method here is bound by name to a native symbol, so renaming a method, changing a
 * parameter type or moving the class breaks the binding at call time with UnsatisfiedLinkError
 * rather than at compile time. Calls made before the libraries are loaded must be guarded.
 */
public class AlravanJNI
{
	// Start-up: the splash and the map wait on isInitializationComplete; the client and device
	// values feed the upgrade check.
	public static native boolean isInitializationComplete();
	public static native boolean shouldForceUpgrade();
	/**
	 * Nothing here checks String arguments for null; a null reaches the native side as a null
	 * reference, and the same holds for every String parameter below.
	 */
	public static native void setClientOSVersion(String osVersion);
	public static native void setUserAppVersion(String appVersion);
	public static native void setUserCountry(String countryCode);
	public static native void setClientIdByBool(boolean isTablet);
	public static native int getClientId();
	public static native void setAppLoadStartTime();
	/**
	 * A native String return may be null, since JNI allows it and this declaration does not rule
	 * it out, so callers of String-returning methods here should allow for it.
	 */
	public static native String getAppStoreUrl();
	public static native String getVersion();
	public static native String getLanguage();
	public static native int getMeldelixAppId();
	public static native boolean isNetworkConnected();
	
	// Player profile, first run and the age gate.
	public static native String getPid();
	public static native String getUserZid();
	public static native String getUserPictureUrl();
	public static native int getUserAge();
	public static native boolean getCoppaState();
	/**
	 * The age is passed as a plain int with no range check on the Java side.
	 */
	public static native void alravanInitializationCoppaComplete(int age);
	public static native boolean isFreshInstall();
	public static native boolean hasSeenFTUE();
	public static native void setFTUESeen(boolean seen);
	public static native boolean isTitan();
	public static native boolean hasSeenTitanWelcome();
	public static native void setHasSeenTitanWelcome();
	public static native boolean shouldDisplayDataSync();
	public static native void resetUserData();
	public static native void saveAlravanUser();
	
	// Social network sign-in.
	public static native boolean isFacebookConnected();
	public static native void disconnectFacebook();
	public static native boolean getWasUserEverFacebookConnected();
	public static native void setWasUserEverFacebookConnected();
	public static native boolean isFacebookIncentiveAvailable();
	public static native boolean wasFacebookIncentiveGranted();
	public static native void setFacebookPrestitialShown();
	public static native void showRequestPermissionsForThisZone();
	public static native boolean isGooglePlusConnected();
	public static native void connectToGooglePlay();
	public static native void disconnectFromGooglePlay();
	public static native boolean shouldDisplayGooglePlusPrompt();
	public static native void setGooglePlayWasConnected(boolean wasConnected);
	
	// Friends, gifts, zone tickets and friend progress. Friend lists and gift data come back as
	// objects that native code builds.
	public static native int getNumFriends();
	/**
	 * JNI does not check type arguments, so the list holds whatever the native side put in it, and
	 * a wrong element type fails with ClassCastException only where an element is read as
	 * FriendCondensed.
	 */
	public static native ArrayList<FriendCondensed> getFBFriendsProfiles(boolean appUsers);
	/**
	 * Declared as Object, so the caller must cast; if the native side returns another type, the
	 * cast fails, not this call.
	 */
	public static native Object getFriendByFbId(String snuid);
	public static native String getFriendFirstName(String snuid);
	public static native String getFriendPictureUrl(String snuid);
	public static native String getFriendSnuid(String id);
	/**
	 * As with the friend list, the key and value types of these maps and sets are not checked when
	 * they cross from native code.
	 */
	public static native HashMap<Integer, FriendItem> getFriendMapProgress();
	public static native HashMap<String, Integer> getLevelHighScores(int levelId);
	public static native HashSet<String> getExcludedPeople(String actionId);
	/**
	 * Declared as Object like getFriendByFbId, so the caller's cast decides the type.
	 */
	public static native Object getGiftData(String senderSnuid, String giftId);
	public static native void removeCooldown(String senderSnuid, String objectId);
	public static native void resetRequestTimer();
	/**
	 * Getter and setter pairs like this one need no syncing on the Java side, because no copy of
	 * the value is cached in Java.
	 */
	public static native boolean areFriendsSendGiftsEnabled();
	public static native void setFriendsSendGiftsEnabled(boolean enabled);
	public static native int getNumZoneTicketsReceived();
	public static native String getZoneTicketSender(int index);
	public static native void clearZoneTicketSenders();
	/**
	 * These arrays are handed back without any copy being made here, so each caller owns the array
	 * it receives.
	 */
	public static native FriendProgressData[] getFriendProgressData();
	public static native FriendProgressReward[] getRewardsForFriends();
	public static native int getNumberOfFriendProgressRewardsAvailable();
	public static native int collectFriendProgressReward(boolean isFreeGift, String zid);
	public static native void helpFriendProgress(String zid);
	public static native void helpCharacterProgress(String zid);
	public static native void checkIfProgressRefreshRequired();
	
	// The native economy, used by EconomyHelper while isMecoDeprecated is true or the economy SDK
	// is not ready.
	public static native void alravanEconomyCheckAndStartUpEconomy();
	public static native boolean isMecoDeprecated();
	public static native boolean isStartupCompleteAndOnline();
	/**
	 * Balances come back as long, so values above 2147483647 pass through intact, and callers that
	 * narrow them to int cannot assume they fit.
	 */
	public static native long alravanEconomyGetCoinBalance();
	public static native long alravanEconomyGetBuckBalance();
	public static native long alravanEconomyGetVirtualBalance(String currencyCode);
	public static native int alravanEconomyGetQuantityInInventory(String goodCode);
	public static native int alravanEconomyGetNumBucksToPurchaseVirtualItem(String itemCode);
	public static native int alravanEconomyGetNumCoinsToPurchaseVirtualItem(String itemCode);
	/**
	 * The boolean is all the Java side learns from a purchase; no reason for a failure crosses
	 * back.
	 */
	public static native boolean alravanEconomyPurchaseVirtualItem(String itemCode);
	public static native boolean alravanEconomyPurchaseVirtualItemWithBucks(String itemCode);
	public static native boolean alravanEconomyPurchaseVirtualItemWithCoins(String itemCode);
	public static native boolean alravanEconomyPurchaseVirtualItemWithReason(String itemCode, String reason);
	public static native boolean alravanEconomySpendConsumable(String itemCode, String source);
	public static native boolean alravanEconomySpendVirtualItem(String itemCode);
	/**
	 * The arguments travel as one JSON string that is handed over as given; nothing here validates
	 * it first.
	 */
	public static native void alravanEconomyApplyIncentive(String incentiveCode, String argsJson);
	public static native int alravanEconomyModifyMulliganPriceForExperiment(int price);
	/**
	 * Here the reason is an int code, unlike the String reasons and sources of the purchase and
	 * spend calls above.
	 */
	public static native boolean reduceVirtualCoins(int amount, int reason);
	public static native void remoteSync();
	public static native void incrementUserTimesRefilled();
	public static native void w2eGrantedLive(int livesGranted, int newHeartCount);
	
	// Boosts and the boost spinner; the returned arrays may hold null slots.
	public static native boolean isBoostSpinActive();
	public static native boolean hasPlayerInstalledAfterW2S();
	public static native String GetBoostDTOTableForLevel(int levelId);
	public static native String GetBoostFillerTableForLevel(int levelId);
	public static native String GetBoostSafetyTableForLevel(int levelId);
	public static native int GetBoostSafetyNetTableCount(int levelId);
	public static native BoostEntry[] GetTableBoostEntries(String dtoTable, String fillerTable);
	public static native BoostEntry GetBoostEntry(String boostId);
	/**
	 * The tables and their chance flags cross as two separate arrays, and nothing here checks that
	 * their lengths match.
	 */
	public static native void DetermineBoosts(String[] tables, boolean[] tableChance, int levelId);
	/**
	 * The slot is passed unchecked; its range is known only to the native side.
	 */
	public static native void ForceBoost(String boostId, int slot);
	public static native BoostEntry[] GetSelectedBoostsVec();
	public static native void ClearSelectedBoostsVec();
	
	// Levels, zones and patching; patch progress arrives as PatcherStatusCallback events.
	public static native void notifyMapReached();
	public static native boolean hasVerifiedLevelAssets(int levelId);
	public static native void patchLevel(int levelId);
	public static native void patchZone(int zoneId);
	public static native int getFirstIncompleteLevelInZone2();
	public static native int getFirstIncompleteLevelInZone3();
	public static native boolean isUserInUnlockEpisodesOnInstallExperiment();
	public static native void setUserZonesUnlocked(int zoneId);
	public static native void debugResetShindigData();
	
	// Promotions, popups and their timers; times are in seconds.
	public static native int getStarterPackVariant();
	public static native int getNumTimesSeenStarterPack();
	public static native void incrementNumTimesSeenStarterPack();
	public static native int getSecsToSurfaceStarterPack(boolean surfaceOnCreateMode);
	public static native void setSecsToSurfaceStarterPackFromNow(int seconds, boolean fromStore);
	public static native int getNumTimesSeenNoAdsPromo();
	public static native void incrementNumTimeSeenNoAdsPromo();
	public static native int getSecsToSurfaceNoAdsPromo();
	public static native void setSecsToSurfaceNoAdsPromoFromNow(int seconds);
	public static native int getTimeNow();
	public static native boolean shouldSurfaceHatsArrived();
	/**
	 * Takes a double, unlike the int second counts of the other surfacing setters, so fractional
	 * seconds can be passed.
	 */
	public static native void setSecsToSurfaceHatsArrived(double seconds);
	public static native boolean shouldShowUnlimitedLivesPromotionPopup();
	public static native boolean getRewardUserForHelpSurvey();
	public static native void setRewardUserForHelpSurvey(boolean reward);
	public static native int getHelpSurveyVersion();
	public static native void setHelpSurveyVersion(int version);
	public static native int getConfigHelpSurveyVersion();
	public static native boolean isGachaCooldownActive();
	/**
	 * The remaining time comes back as a String, not a number, so comparing it with getTimeNow
	 * requires parsing it first.
	 */
	public static native String getGachaCoolDownTimeRemaining();
	public static native void restoreGachaCooldownStartTime();
	public static native boolean getShownW2eGachaFtue();
	public static native void setShownW2eGachaFtue(boolean shown);
	public static native void setCardCollectionEventRewardCollected(boolean collected);
	public static native void launchNewsTabURL(String url);
	public static native void launchZadeBrandedHUD();
	
	// Notifications, options and sound.
	public static native void handleLocalNotificationClick(int notificationId);
	public static native boolean areLocalNotifLivesEnabled();
	public static native void setLocalNotifLivesEnabled(boolean enabled);
	public static native boolean areOtherNewsEnabled();
	public static native void setOtherNewsEnabled(boolean enabled);
	/**
	 * Volumes are floats, and no range is enforced on the Java side for either getter or setter.
	 */
	public static native float getBGMVol();
	public static native void setBGMVol(float volume);
	public static native float getSFXVol();
	public static native void setSFXVol(float volume);
	public static native void playUISoundGroupEvent(String group, String event);
	
	// Analytics and logging.
	public static native void ztCount(int counterId, String s1, String s2, String s3, String s4, String s5, String s6, int count);
	public static native void ztCardCollectionEventStatus(String status);
	/**
	 * The category and message cross as given; nothing on the Java side formats, truncates or
	 * filters them.
	 */
	public static native void logSplunk(String category, String message);
	public static native String analyticsMgrGetLvlAttStr();
	public static native void processStartOfAttemptAnalytics();
}
