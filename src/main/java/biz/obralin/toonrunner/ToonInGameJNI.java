/*
 * Declares the Java half of the game runtime's native interface: static native methods for startup
 * and configuration, the per-frame step and touch input, level, zone and task queries, shindig
 * events, card decks, costumes, HUD and popups, purchases and the message of the day. The class
 * declares no fields, so any state these calls share lives on the native side, and each getter
 * reads it again on every call. Two methods have Java bodies: xigLaunch chains native promo calls
 * with an event count and an Android view intent, and getMotdOnclickDestination picks between two
 * native button targets. No Java code here checks state before a native call, so callers must keep
 * any order the runtime needs.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.meldelix.alravan.AlravanTip;
import com.meldelix.alravan.AlravanTrackConstants;

import java.util.ArrayList;

/**
 * Static native bridge into the game runtime. Every native method here is bound by name to a native
 * symbol, so renaming a method, changing a parameter type or moving the class breaks the binding
 * at call time with UnsatisfiedLinkError rather than at compile time.
 */
public class ToonInGameJNI
{
	/**
	 * The AssetManager crosses as a Java object reference. Under JNI rules such a reference is
	 * local to the call, so native code that keeps it afterwards needs its own global reference.
	 */
	public static native void setAssetManager( AssetManager nativeAssetManager );		// our asset manager for getting at resources packaged in the zip 
	public static native void setAppDataPath( String appDataPath );
	/**
	 * Each setup call goes straight to native code with no Java-side flag or guard. Any required
	 * sequence, such as the pre call before the post call around graphics context creation, is
	 * kept only by the caller.
	 */
	public static native void ToonRunnerPreGraphicsContextCreation();
	public static native void ToonRunnerPostGraphicsContextCreation();
	public static native void ToonRTInitSingleton();
	
	public static native void onetimeFuelInit(int memBudgetMBytes, int swapSize, String currentExperiments);

	/**
	 * Takes and returns nothing, so each frame's work and any timing it uses are handled on the
	 * native side. The clear calls just below are the only Java-visible way to reset that native
	 * counting.
	 */
	public static native void step();
	public static native void clearCurrentDeltaTime();
	public static native void clearFrameCount();
	public static native float getTimer1();
	public static native void pausePatching();
	/**
	 * Carries a single x/y pair, so a multi-finger gesture can reach native code only as one call
	 * per pointer. eventAction is a bare int, so caller and native code must agree on its codes.
	 */
	public static native void touchEvent(int eventAction, float x, float y);
	public static native void onPause();
	public static native boolean postShutdownTime();
	/**
	 * memUsage is a 32-bit int, so whatever unit the caller uses, the value must stay below
	 * 2,147,483,648. The flag passes along whether a loading screen is up at that moment.
	 */
	public static native void setMemoryUsed( int memUsage , boolean loadingScreenActive);
	public static native void setSpecialAvailable( boolean isAvailable );  // this is to show/hide the special ability button
	public static native String getAvailablePowerups();  // returns a string of the currently selected powerups (short codes, ie "h,c,r")
	public static native String getAvailableAbilities();  // returns the available secondary abilities as a string of short codes, ie "g,l,hda"
	/**
	 * The int follows the native enum's numbering, and this class defines no constants for it. If
	 * the native enum is reordered, each value changes meaning with no compile error.
	 */
	public static native int getActiveAbility(); // returns as enum
	public static native boolean isActiveAbilityUnlocked();
	public static native void handleSpecialAbilityButtonPressed();
	public static native boolean isInGame();
	public static native boolean isInCinematic();
	public static native void resetActiveLevel(boolean add_heart_if_in_bank);
	
	/**
	 * setActiveLevel picks a level by int id, but this takes a level name String plus a source
	 * String.
	 */
	public static native void enterGame(String levelName, String source);
	public static native void quitGame(boolean buyCoins);
	public static native void quitGameAndSave();
	public static native void returnToMapView();
	public static native void returnToCardCollectionView();
	public static native void playBuyCostumeParticle();
	/**
	 * Level ids are plain ints, and nothing in this class range-checks them, so callers can test
	 * an id here before handing it to the level getters.
	 */
	public static native boolean isLevelIdValid( int levelId );
	public static native boolean isLongRunLevel( int levelId );
	public static native void setToasterH(float h);
	public static native void fadeInToasterBG(float alpha, float duration);
	public static native void fadeOutToasterBG(float duration);
	
	public static native int getPlayerCoinCount();
	
	public static native void setRenderQuality( int quality );
	public static native int getRenderQuality();
	
	public static native void setPaused( boolean is_paused );
	
	// cinematic functions
	public static native void skipCinematic();

	public static native void setShadowCascadeBoundary( float cascadeBoundary );				// called from java
	
	// level/zone information
	public static native int getActiveZoneId();
	public static native int getActiveLevelZoneId();
	public static native int getActiveLevelId();
	public static native void setActiveLevel( int levelId );
	public static native int getActiveLevelOrdinal();
	public static native int getActiveLevelTaskCount();
	public static native int getActiveLevelNumAttempts();
	public static native void incActiveLevelNumAttempts();
	public static native boolean isActiveLevelFTUE();
	public static native int getActiveLevelStarThreshold( int threshold );
	public static native float getActiveLevelProgressTowardsStar( int score, int star );
	public static native int getActiveLevelEarnedScore();
	public static native int getActiveLevelStarsForScore(int score);
	public static native int getActiveLevelStarsJustEarned();
	public static native int getActiveLevelStarsPreviouslyEarned();
	public static native int getActiveLevelBonusPoints();
	public static native boolean isActiveLevelFirstTimeCompleted();
	public static native boolean isActiveLevelJustCompleted();
	
	/**
	 * Each per-task getter takes an index into the active level's tasks. getActiveLevelTaskCount
	 * gives how many tasks there are, and nothing in Java stops an index past that count from
	 * reaching native code.
	 */
	public static native int getActiveLevelTaskCountRequired( int task_ix );
	public static native int getActiveLevelTaskCountCompleted( int task_ix );
	public static native int getActiveLevelTaskCountRemaining( int task_ix );
	public static native String getActiveLevelTaskType( int task_ix );
	public static native boolean isActiveLevelTaskCompleted( int task_ix);
	
	public static native int getActiveShindigUncollectedCount();

	/**
	 * The getActiveLevel* family works on the active level, but each of these names its level
	 * through an explicit levelId argument.
	 */
	public static native int getLevelOrdinal( int levelId );
	public static native int getLevelZoneId( int levelId );
	public static native int getLevelHighScore( int levelId );
	public static native int getLevelStarsForHighScore( int levelId );
	public static native int getLevelStarThreshold( int levelId, int starIndex );
	public static native int getLevelStarThresholdCount( int levelId );
	public static native int getLevelTaskCount( int levelId );
	/**
	 * Two int parameters in a row (levelId, then taskNum) mean a swapped call still compiles. JNI
	 * passes arguments by position, so native code would then read the task number as the level
	 * id.
	 */
	public static native int getLevelTaskCountRequired( int levelId, int taskNum );
	public static native int getLevelTaskCountCompleted( int levelId, int taskNum );
	public static native int getLevelBoostCount( int levelId );
	public static native String getLevelBoostName( int levelId, int boostIndex );
	public static native boolean isLevelJustCompleted( int levelId );
	public static native void resetLevel( int levelId );
	public static native void retryLevel();
	public static native int getLastAccessibleLevel();
	public static native int getLastAccessibleLevelOrdinal();
	public static native int getLastLevelIdInZone( int zone_id );
	public static native int getLevelsInZoneCount( int zone_id );
	public static native int getUnlockLevelId( int zone_id );
	public static native int getNumberOfZones();
	public static native int getTotalZoneCount();

	public static native void setZoneUnlocked( int zone_id );					// call from the mapview to say map was unlocked
	public static native boolean getZoneUnlockPopupDisplayed( int zone_id );	// gets the "popup should be shown" bit for this zone
	public static native void setZoneUnlockPopupDisplayed( int zone_id );		// sets the "popup should be shown" bit for this zone
	public static native boolean getZoneUnlocked( int zone_id );				// returns true if this zone is unlocked (used in cinematic player)
	public static native void clearZoneUnlockPopupDisplayed( int zone_id );		// clears the "popup should be shown" bit for this zone
	public static native void clearZoneUnlocked( int zone_id );					// clears the unlocked bits for this zone (for testing purposes only)

	// level naming functions
	public static native String getLevelDebugName( int level_id );
	public static native String getLevelRunName( int level_id );
	public static native String getLevelBonusName( int level_id );
	
	// debugging functions
	public static native void toggleDebugDraw();
	/**
	 * The star count comes first and the level id second, the reverse of getLevelStarThreshold and
	 * getLevelTaskCountRequired. Both are ints, so a swapped call compiles and reaches native code
	 * with the values exchanged.
	 */
	public static native void debugSetLevelCompleteWithStar( int numStars, int levelId );
	public static native void debugSetLevelIncomplete( int levelId );
	public static native void grantVirtualBucks(int count, int delay);
	public static native void grantVirtualCoins(int count, int delay);
	public static native int grantEnergyRefillGood(int harderLevel);
	public static native int grantEnergyRefillFull(int harderLevel);
	public static native boolean getDebugAvailable(); // returns true if allows for debug during runtime
	public static native String getFullLog();
	/**
	 * fileType is a bare int chosen by the caller, and this class defines no constants for it.
	 */
	public static native void checkReloadConfigsRequestFromDownloadedFile( String datafile , int fileType);
	public static native void refreshShindigEventsUponExpire();
	/**
	 * Shindig item counts are adjusted by item index first and level id second. Near the end,
	 * minShindigAmountForLevel takes only a level, while maxShindigAmountForLevel takes both.
	 */
	public static native void decreaseShindigAmountForLevel(int shindigItemIndex, int levelId);
	public static native void increaseShindigAmountForLevel(int shindigItemIndex, int levelId);
	public static native void collectAllShindigItemsForLevel(int levelId);
	
	// setup & config functions
	public static native void setClientVersion( String version );
	public static native void setOsVersion( String osVersion );
	public static native void setDeviceType(String deviceType);
	public static native String getDeviceId();
	public static native void setDynamicContentPath( String path ); 
	public static native void setExperimentLocalData( String exp_data );
	public static native boolean isRTInitialized();
	public static native void AssetVersionManagerInit();
	public static native void setJumpGraceFrames(int frames);
	public static native float getRepawnDelayTime();
	public static native void setProbabilityVariant(String variant);
	public static native String getProbabilityVariant();
	public static native void setShindigDifficulty(int levelId, int diffLevel);
	public static native void setShindigTutorialShown();
	public static native void setShindigIntroPopupShown();
	public static native void setShindigAllRewardsGrantedAndShown();
	public static native boolean needToShowShindigTutorial();
	public static native boolean requestMulligan(String source);
	public static native void addMulligans(int extra);
	public static native void setMulligansUsed(int val);
	
	public static native boolean isLevelFTUE( int levelId );
	
	
	// xpromo related functions
	public static native void xigInitXpromoInGame();
	public static native int xigShowCongratsPopup();
	public static native boolean xigShouldAutoPopup();
	public static native int xigGetActivePromoId();
	public static native String xigGetPromoIcon( int remoteImageId );
	public static native String xigGetPromoImage( int remoteImageId );
	/**
	 * xigLaunch parses the String returned here into the Uri it opens, so this getter decides
	 * where a promo click leads.
	 */
	public static native String xigGetAdjustUrl( int remoteImageId );
	public static native int xigGetRewardsBucks( int remoteImageId );
	public static native void xigSetLastShown( int remoteImageId );
	/**
	 * The status is a bare int. xigLaunch below calls this with a fixed value before doing
	 * anything else.
	 */
	public static native void xigSetStatus( int remoteImageId, int status );

	/**
	 * Launches the promoted game as the promo popup's play button does: status 3, the click count
	 * (source is its label) and the promo link, opened from the application context.
	 */
	public static void xigLaunch( int remoteImageId, String source )
	{
		// Runs first, so the status is stored even when the tracking call or startActivity below
		// throws, for example when no installed app can handle the link.
		xigSetStatus(remoteImageId, 3);
		// The promo id is sent as its decimal text, so id 42 becomes "42". The "click" label, the
		// three empty strings and the trailing 1 fill the tracker's positional arguments in order.
		AlravanTrackConstants.ztCount(301, source, String.valueOf(remoteImageId), "click", "", "", "", 1);
		// ACTION_VIEW with a parsed Uri lets the system choose the app that handles the link. The
		// Uri is read from native code on each call, so it matches the promo id given.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(xigGetAdjustUrl(remoteImageId)));
		// Needed because the launch uses the application context rather than an Activity. On most
		// platform versions, Android rejects startActivity from a non-Activity context unless this
		// flag is set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The application context does not depend on which activity, if any, is showing, so the
		// promo can be launched from anywhere in the app.
		ToonApplication.getAppContext().startActivity(intent);
	}
	
	// Hud functions
	public static native void displaySpecialOnHud( boolean bDisplay );
	public static native void newHudDisplayHud( boolean bDisplay );
	public static native void  newHudDisableAllHudElements();
	public static native String getScoreBonusStr();
	public static native int getScoreBonusXCount();
	
	// quests / shindig stuff
	public static native void updateUpgradeLevelForHat();
	public static native void updateBuyForHat();
	public static native boolean getUpgradeInfirstThreeZones( int type );
	/**
	 * getUpgradeType turns an upgrade String into the int type that the neighbouring getters take,
	 * and getUpgradeGoodCode turns an int type back into a String. Both directions run through
	 * native code.
	 */
	public static native int getUpgradeType(String upgradeStr );
	public static native float getUpgradeModifierForLevel( int levelNum, int type);
	public static native String getUpgradeGoodCode( int type );
	public static native int getNumConsumableUpgrades();
	public static native void upgradeManagerPostGameUpdate();
	public static native void hatObtained(boolean isVisible, int levelId, int utilsaved);
	
	public static native String getShindigId();
	public static native String getShindigIcon();
	public static native String getShindigTitle();
	public static native boolean isThereAnActiveShindig();
	public static native boolean isShindigActiveAndExpired();
	public static native boolean areNewShindigLevelsAvailable();
	public static native String getShindigObjective();
	/**
	 * Rewards for a tier come back as Strings from several getters, while
	 * grantShindigRewardForTier takes the same tier and returns a boolean. Java never range-checks
	 * the tier.
	 */
	public static native String getShindigRewardForTier( int tier );
	public static native String getShindigHatRewardForTier( int tier );
	public static native String getShindigMaxLifeRewardForTier(int tier);
	public static native String getShindigMaxBuckRewardForTier(int tier);
	public static native String getShindigMaxCoinRewardForTier(int tier);
	public static native boolean grantShindigRewardForTier(int tier);
	public static native float getShindigPercentComplete();
	public static native float getShindigPercentCompleteForNextObjective();
	public static native int getShindigRequiredForNextReward();
	public static native int getShindigCollectedCount();
	public static native boolean isShindigRewardAvailable();
	public static native boolean isShindigRewardAvailableForTier(int tier);
	public static native boolean isActiveShindigComplete();
	public static native boolean isActiveShindigExpired();
	public static native boolean isActiveShindigOver();
	/**
	 * Returned as a long, so the delta is not limited to the 32-bit range of the int returned by
	 * getMotdExpiresDateDelta.
	 */
	public static native long getShindigExpiresDateDelta();
	public static native int getShindigGoalAtIndex(int ix);
	public static native int getTotalShindigUncollectedCount(int ignorativeFlags);
	public static native int getShindigUncollectedCountForDifficulty(int difficulty, int ignorativeFlags);
	public static native int getShindigDifficulty(int levelId);
	public static native String getShindigActiveObjectiveForLevel(int levelId);
	public static native String getShindigBitmaskForLevel(int levelId);
	public static native int getShindigItemsPerLevel();
	public static native int getShindigMaxItemsPerLevel();
	public static native boolean needToShowShindigExpiredPopup();
	public static native boolean needToShowShindigIntroPopup();

	// local notifations stuff
	public static native int getNumHeartsAvailable();
	public static native int getSecondsToNextRecharge();
	public static native int getNumUnlocks();	
	
	// source of material2 dtos
	public static native String getDTOArrayString();
	// used to reset all level statuses
	public static native void resetLevelStatuses();
	public static native void saveLevelStatuses(boolean wantPlay);
	
	public static native void boostsReset();
	/**
	 * Boosts are addressed by name String, so a misspelled name still compiles, and native code
	 * decides what an unknown name does. getLevelBoostName above yields names per level and boost
	 * index.
	 */
	public static native boolean getBoostIsActive(String boostName);
	public static native void setBoostIsActive(String boostName, boolean isActive);
	/**
	 * Carries four values at once: the boost name, then three ints named number, hearts and coins,
	 * in that order.
	 */
	public static native void setBoostMultiplier(String boostName, int number, int hearts, int coins);
	
	// functions to get task descriptions and button action text
	public static native String getLevelTaskType( int levelNum, int taskNum );
	/**
	 * These take the task type String that getLevelTaskType or getActiveLevelTaskType returns, so
	 * that String is the key linking a task to its texts and icon.
	 */
	public static native String getTaskTypeLocActionName( String taskType );
	public static native String getTaskTypeLocObjectName( String taskType );
	public static native String getTaskTypeLocDescription( String taskType );
	public static native String getTaskTypeLocDescriptionRequired( String taskType );
	public static native String getTaskTypeIconName( String taskType, boolean bMapScreen);
	
	/**
	 * getStatTypeForTaskType maps a task type String to a stat String, which getStatCount then
	 * takes. That makes a two-step lookup from task to count.
	 */
	public static native int getStatCount(String stat);
	public static native String getStatTypeForTaskType(String task);
	
	public static native int getLevelNumTries(int levelNumber);
	
	// loading tips
	public static native AlravanTip[] getAllTips();
	public static native AlravanTip getNextTipForLevel(int levelId);
	public static native String getNextTipStringForLevel(int levelId);
	
	/**
	 * This pair writes and reads a flag held natively. The class keeps no copy, so each
	 * getReturnedToMap call returns the current native value.
	 */
	public static native void setReturnedToMap(boolean from);
	public static native boolean getReturnedToMap();
	
	public static native void resetViewport(float width, float height);
	/**
	 * Six arrays cross in one call. Entry i of ids, u, v, width, height and assetScale should all
	 * describe the same character, and nothing in Java checks that the lengths match before native
	 * code reads them.
	 */
	public static native void setFontCharDefs(int padding, int[] ids, float[] u, float[] v,float[] width, float[] height, float[] assetScale);
	public static native FontDef[] getFontDefs();
	
	public static native float getFooterBDuration();
	public static native String getFooterBMessage();
	public static native float getFooterADuration();
	public static native String getFooterAMessage();
	public static native float getInfoToasterDuration();
	public static native String getInfoToasterMessage();
	public static native String getFtuePopupTitle();
	public static native String getFtuePopupMessage();
	
	public static native void pauseButtonPressed(); // must call this before showing the pause menu, to set the pause bit in gamestate
	public static native void resumeButtonFromPauseMenuPressed();
	public static native void resumeNoDelay();
	public static native int getRateMeAfterLevelComp();
	public static native String getRateMeAppVersionList();
	public static native void logRateMe(String action);
	public static native int getShowHelpSurveyAfterLevel();
	public static native int getShowHelpSurveyAfterNumAttemptsMainVariant();
	public static native int getShowHelpSurveyAfterNumAttemptsVariantThree();
	
	/**
	 * Shares the add_heart_if_in_bank flag with resetActiveLevel, but also names the level to
	 * retry as an int.
	 */
	public static native void retryFromGCButtonPressed(boolean add_heart_if_in_bank, int level);
	public static native void quitFromGCButtonPressed(boolean dump_looneys);
	
	// hit buttons
	public static native void keepRunningResume();
	public static native void keepRunningButtonFromOuchPressed();
	public static native void endButtonFromOuchPress();
	public static native void keepRunningButtonFromNearMissPressed();
	public static native void endButtonFromNearMissPress();
	public static native void keepRunBuyPopupBuyButtonPressed();
	public static native void keepRunBuyPopupCloseButtonPressed();
	public static native void boughtRewind();
	
	public static native int getPurchaseStatus();	// returns enum of status
	/**
	 * Returns nothing, so the result of a purchase has to be read through another call such as
	 * getPurchaseStatus.
	 */
	public static native void purchaseItemRealMoney(String item);
	public static native void applyCoupon(String couponCode);
	public static native boolean grantIAPforDebug();
	public static native String getPayerMostPopularBuckItem();
	public static native String getNonPayerMostPopularBuckItem();
	public static native String getPayerBestValueBuckItem();
	public static native String getNonPayerBestValueBuckItem();
	public static native String getStarterPackItem(int version);
	public static native String getOutOfBucks4PayerItems();
	public static native String getOutOfBucks4NonPayerItems();

	public static native boolean isGrantRewardPending();
	public static native void grantGood(String itemId); 
	
	
	public static native boolean isOnline();
	
	// motd
	public static native boolean isThereAnActiveMOTD();
	public static native String getMotdTitle();
	public static native String getMotdSubtitle();
	public static native String getMotdLeftButtonLabel();
	public static native String getMotdRightButtonLabel();
	public static native String getMotdCenterButtonLabel();
	public static native String getMotdLeftButtonTarget();
	public static native String getMotdRightButtonTarget();

	/**
	 * Where a tap on the MOTD map button leads: the right button's target, or the left one's when
	 * the right button has none.
	 */
	public static String getMotdOnclickDestination()
	{
		// Read once into a local, so the right target is fetched from native code only once, even
		// when it is the value returned.
		String target = getMotdRightButtonTarget();
		// Null and empty both count as no target, and the null test runs first so length() is
		// never called on null. For example, right "" with left "shop" returns "shop", while right
		// "map" returns "map" without reading the left target. The left value is returned as is,
		// even if it is also null or empty.
		return (target == null || target.length() == 0) ? getMotdLeftButtonTarget() : target;
	}
	public static native String getMotdIconFileName();
	public static native int getMotdCooldownSeconds();
	public static native int getMotdExpiresDateDelta();
	public static native void grantMotdAward();
	public static native void motdPopupSurfaced();
	public static native void motdLeftButtonClicked();
	public static native void motdRightButtonClicked();
	public static native void motdCenterButtonClicked();
	public static native void motdCloseButtonClicked();
	public static native boolean showMotdCloseButton();
	public static native boolean showMotdMapHudButton();
	public static native boolean dontShowMotdButton();
	
	// card collection stuff
	public static native int getLevelFromZone(int levelOrdinalInZone, int zoneId);
	public static native int getNextLevelFromId( int levelId );
	public static native int getPrevLevelFromId( int levelId );
	public static native boolean isGossamerActive();
	public static native void finalizeCardCollection();
	public static native boolean isCardJustCollected( int cardId );
	public static native boolean isCardJustCollectedFromEvent( int cardId );
	public static native void clearCardJustCollected( int cardId );
	public static native void setCardJustCollectedAndInInventory( int cardId );
	public static native void clearCardJustCollectedAndInInventory( int cardId );
	public static native int getNumCardsJustCollected();
	public static native void resetCardJustCollectedCount();
	public static native int getCardTypeCollectedThisTurn();
	public static native boolean isCardInInventory( int cardId );
	public static native String getCardTitle( int cardId );
	public static native String getCardImageFileName( int cardId );
	public static native String getCardBackDimImageFileName( int cardId );
	public static native String getCardHiResImageFileName( int cardId );
	public static native void resetCardCollection();
	public static native int getCardFoundLevel(int cardId);
	
	public static native int getFirstIncompleteLevel();
	public static native int getFinalZoneId();
	public static native int getLevelNumAttempts(int levelId);
	public static native int getFinalLevelIdOfFinalZone();
	public static native float getLevelPercentComplete();
	public static native int getLastCompleteLevel();
	public static native boolean isLevelCompleted(int levelId);
	
	public static native int getStarsEarnedTowardsZoneUnlock(int zone_id); // gets the number of stars we have earned for the previos zone before that will unlock this one
	public static native int getStarsRequiredToUnlockNextZone(int zone_id);
	
	public static native boolean getPlayerNearMissedLevel();	// detect if the near miss popup is primed to show
	public static native boolean getPlayerCompletedLevel();	// detect if we completed a level and we need to display a cinematic
	public static native boolean getRenderToBackBuffer();			// device needs to render to a back buffer first in order for post processing to work on a level end
	public static native boolean isHelmetQueued();
	
	/**
	 * Deck getters take a deckNum. getNumDecks gives how many decks exist, and no Java check keeps
	 * deckNum inside that range.
	 */
	public static native int getNumCardsCollectedInDeck(int deckNum);
	public static native String getDeckTitle(int deckNum);
	public static native String getDeckIconImageFileName(int deckNum);
	public static native int getNumDecks();
	public static native int getNumCardsPerDeck();
	public static native int getDeckMasteryStars(int deckNum);
	public static native int getMasteryStarsAvailableForDeck(int deckNum);
	public static native int getDeckBucksReward(int deckNum);

	// card inc cinematic stuff
	public static native boolean isDeckComplete(int deckNum);
	public static native void rewardDeckCompletion(int deckNum);
	public static native int getCardEpisodeNumber(int cardId);
	public static native String getAired(int epNum); // episode title
	public static native void returnToCardCollectionEventView();
	
	// card collection event
	public static native boolean isCardCollectionEventActive();
	public static native boolean isCardCollectionEventDeckComplete();
	public static native void clearActiveEvent();
	public static native String getCardCollectionEventRewardTime();
	public static native String getCardCollectionEventRemainingTime();
	/**
	 * The event's cards are read one at a time by index, and this group has no count getter, so
	 * the caller has to know how many to ask for.
	 */
	public static native int getCardCollectionEventCardId(int index);

	public static native void wearNonePressed();
	public static native void wearItPressed();
	public static native void finishCostume();
	public static native boolean isCurrentCostumeUpgradable();

	/**
	 * Costumes are identified by String codes, while cards and levels use ints. isCostumeIdValid
	 * near the end checks such a code.
	 */
	public static native void costumeSelected( String code );
	public static native void costumeTutorialActive( boolean active );	// for handling UI clicks
	public static native void setUnlockedCostumeId(String code); // force our milieu state to include the costume id
	public static native void enterCostume();
	public static native boolean isInCostume();
	public static native boolean isInResultsScreen();
	public static native boolean isInToonMapState();
	// useful getters for displaying costume info
	public static native String getCurrentCostumeTitle();
	public static native String getCurrentCostumeDescription();
	public static native String getCurrentCostumeFuncDescript();
	public static native int getCurrentCostumeFuncLevel();
	public static native String getCurrentCostumeFuncUpgDescript();
	public static native int getCurrentCostumeFuncUpgLevel();
	public static native boolean getCurrentCostumeUnlockInEvents();
	public static native int getCurrentCostumeUnlockAtLevel();
	public static native String getCurrentCostumeItemCode(); // for showing purchase option
	public static native String getCurrentCostumeAction(); // for showing purchase option to the user
	public static native String getCurrentCostumeTaskIcon();
	
	public static native String getUpgradeCostumeItemCode();
	// get descriptions 
	public static native String getCostumeUnlockedAtLevel( int levelId );
	public static native String getCostumeTitle(String code);
	public static native String getCostumeIconFile(String code);
	public static native CostumeItem getCostumeItem(String code);
	
	/**
	 * Generics are erased, so native code sees a raw ArrayList and nothing stops it from adding
	 * other object types. A wrong element shows up only as a ClassCastException where a caller
	 * reads it as a CostumeItem.
	 */
	public static native ArrayList<CostumeItem> getActiveHatList(); // grabs the unlocked hats - for displaying the hat icon color in the Costume menu
	public static native boolean isCostumeIdValid(String ident);
	
	// native references to the activities
	public static native void releaseGameActivityReference();
	public static native void releaseMapActivityReference();
	public static native void releaseCostumeActivityReference();
	
	public static native boolean hasPreviouslyDownloadedZoneAssets( int zoneId );	// returns true if a zone has been downloaded and verified at least once (regardless if it was patched at a later date)
	public static native boolean hasVerifiedZoneAssets( int zoneId );				// returns true if the zone has been verified during the current runtime session
	public static native String getLastPurchasedReceipt();
	public static native String getLastPurchasedReceiptSignature();
	public static native String getLastPurchasedItem();
	
	/**
	 * The raw data crosses as one int array alongside width and height, and nothing in Java checks
	 * that its length fits those dimensions.
	 */
	public static native void recordBitmap(String filename, int width, int height, int[] raw);

	public static native void alravanBinGCButtonPressed(boolean pressed);
	
	// Popup Manager
	public static native void popupManagerInit();
	public static native void popupManagerUpdate(boolean inItems, boolean inUpgrades, boolean inSpecialAbility);
	/**
	 * A popup is requested by String id with an int argument, but popupManagerGetPopupToShow
	 * answers with an int, so the caller maps between the two. popupManagerGetArg reads an
	 * argument back by the same String id.
	 */
	public static native void popupManagerRequestToShow(String id, int argument);
	public static native int popupManagerGetPopupToShow();
	public static native int popupManagerGetArg(String id);
	
	// Misc
	public static native void minShindigAmountForLevel(int level);
	public static native void maxShindigAmountForLevel(int shindigItemIndex, int level);
	public static native boolean isZoneCompleted(int zoneId);
	public static native boolean isZoneMasteryAvailable();
	public static native int getTotalLevelsCompleted();
	public static native int getTotalStarsEarned();
	
	public static native int getPlayerScore();
	public static native int getDaffyLootCoinCount();
	public static native int getDaffyLootObjCount();
	public static native int getDaffyLootPointsCount();
	/**
	 * Most energy changes here are one-step calls with no argument. incrementEnergyWithAmount at
	 * the end is the one that takes an amount, as an int.
	 */
	public static native void energyMgrIncrementEnergy();
	public static native void grantHeartOnLevelComplete();
	public static native void energyMgrDecrementEnergy();
	public static native boolean energyMgrNoLivesLostActive();
	public static native void energyMgrUpdate();
	public static native void energyMgrSaveFile();
	public static native int energyMgrGetMaxHearts();
	public static native boolean isServerTargetProduction();
	public static native void incrementEnergyWithAmount(int val);
}
