/*
 * Connects the game's native popup manager, reached through ToonInGameJNI, to the Android popups.
 * showPendingPopups, requestZoneUnlockPopup and the request helpers check game, config and
 * preference state and register popups by identifier, each with an integer argument.
 * showStartupPopups then tries the age prompt, Titan welcome and no-map-data warning, and
 * otherwise asks the native side for a single popup id and shows the matching Popup.
 * showPopupInTransaction hosts each one in the given fragment or, when that is null, in the
 * activity. The class holds no state of its own; everything is read from JNI, config and shared
 * preferences on each call.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ShowZoneUnlockTypeEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.AlravanSharedPreferences;

import de.greenrobot.event.EventBus;

public class PopupManagerHelper
{
  /**
   * Requests every popup whose conditions are currently met.
   */
  public static void showPendingPopups()
  {
    // A non-zero stored lapser reward triggers the request; case 17 of showStartupPopups reads the
    // same stored amount again for the dialog and the coin grant.
    if (AlravanSharedPreferences.getLapserReward() != 0)
    {
      // The second argument is stored with the request and can be read back with
      // popupManagerGetArg; most requests pass 0 because their popup ignores it.
      ToonInGameJNI.popupManagerRequestToShow("LapserNotifyReward",0);
    }

    if (PopupManagerHelper.shouldShowLastEpisodePopup())
    {
      ToonInGameJNI.popupManagerRequestToShow("LastEpisodePopup",0);
    }

    if (AlravanJNI.getRewardUserForHelpSurvey())
    {
      ToonInGameJNI.popupManagerRequestToShow("HelpSurveyThanks",0);
    }

    if (PopupManagerHelper.shouldShowHelpSurveyPopup())
    {
      ToonInGameJNI.popupManagerRequestToShow("HelpSurveyPopup",0);
    }

    if (RateMePopup.shouldShowRateMe())
    {
      ToonInGameJNI.popupManagerRequestToShow("RateMePopup",0);
    }

    if (RateMePopup.shouldShowRateMeStore())
    {
      ToonInGameJNI.popupManagerRequestToShow("RateMeStorePopup",0);
    }

    if (HatsArrivedPopup.shouldSurfaceHatsArrived())
    {
      ToonInGameJNI.popupManagerRequestToShow("HatsArrivedPopup",0);
    }

    if (HatUnlockedPopup.shouldShowPopup())
    {
      ToonInGameJNI.popupManagerRequestToShow("HatUnlockedPopup",0);
    }

    // Either an expired shindig or a completed active one triggers this request. The argument 1 is
    // what case 2 of showStartupPopups reads back to build the progress popup in its over state.
    if (ToonInGameJNI.needToShowShindigExpiredPopup() || ToonInGameJNI.isActiveShindigComplete())
    {
      ToonInGameJNI.popupManagerRequestToShow("ShindigProgressPopup",1);
    }

    if (FacebookIncentivePopup.isEnabled())
    {
      ToonInGameJNI.popupManagerRequestToShow("FacebookIncentivePopup",0);
    }

    if (StarterPackPopup.canShowStarterPack(true))
    {
      ToonInGameJNI.popupManagerRequestToShow("StarterPackPopup",0);
    }

    if (ShindigIntroPopup.shouldShowIntro())
    {
      ToonInGameJNI.popupManagerRequestToShow("ShindigIntroPopup",0);
    }

    if (ShindigRefreshPopup.isRefreshEnabled())
    {
      ToonInGameJNI.popupManagerRequestToShow("ShindigRefreshPopup",0);
    }

    if(NoAdsPromoPopup.canShowPromo())
    {
      ToonInGameJNI.popupManagerRequestToShow("NoAdsPromoViewController",0);
    }

    // Zone unlock is checked last, and requestZoneUnlockPopup itself chooses between the congrats
    // and the unlock popup.
    PopupManagerHelper.requestZoneUnlockPopup();
  }

  /**
   * Shows a popup in this order: the age prompt, then the Titan welcome, then a once-per-version
   * no-map-data warning, and otherwise the next id from the native popup manager. The fragment may
   * be null, in which case popups go to the activity.
   */
  public static void showStartupPopups(FragmentActivity activity, Fragment fragment, boolean canShowCoppaPrompt)
  {
      int userAge = AlravanJNI.getUserAge();
      boolean isFreshInstall = AlravanJNI.isFreshInstall();
      boolean coppaState = AlravanJNI.getCoppaState();

      // The age prompt needs an active level ordinal of at most 2 and canShowCoppaPrompt. It also
      // needs either no recorded age (0) or a fresh install without COPPA approval. Example:
      // ordinal 1, age 25, coppaState false, fresh install: prompt shown.
      int toonActiveLevel = ToonInGameJNI.getActiveLevelOrdinal();

    // Has the user given us their age yet?
    if ((toonActiveLevel <= 2) && (userAge == 0 || (!coppaState && isFreshInstall)) && canShowCoppaPrompt)
    {
      // Prompt time!
      showPopupInTransaction(CoppaDialogFragment.newInstance(), "fragment_coppa", fragment, activity);
    }
    else
    {
      if (ToonApplication.sPromptConnectToGooglePlay && ConnectionManager.isConnected() && AlravanJNI.shouldDisplayGooglePlusPrompt())
      {
        // No prompt is shown here
      }

      // When the Titan welcome is shown, neither the map-data warning nor the native popup manager
      // is consulted on this call.
      if (AlravanJNI.isTitan() && !AlravanJNI.hasSeenTitanWelcome())
      {
        showPopupInTransaction(TitanWelcomeDialogFragment.newInstance(), "titan_welcome_dialog_fragment", fragment, activity);
      }
      else
      {
        // If there is no connection and the map data isn't downloaded yet, warn the user once per app version.
        if (!ConnectionManager.isConnected() && (!ToonInGameJNI.hasPreviouslyDownloadedZoneAssets(1000)))
        {
          // The preference keeps the app versionName for which the warning was last shown. The
          // default "Never" makes the first comparison unequal.
          SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
          String strMapDataPopup = activity.getString(R.string.no_map_data_version_popup);
          String previousPopupVersion = sp.getString(strMapDataPopup, "Never");
          String currentVersion = "Unknown";
          try
          {
              // If the lookup throws, "Unknown" is used. The warning is then shown once and stays
              // suppressed while the stored "Unknown" matches, since the comparison ignores case.
              currentVersion = ToonApplication.getAppContext().getPackageManager().getPackageInfo(ToonApplication.getAppContext().getPackageName(), 0).versionName;
          }
          catch (Exception e)
          {
              currentVersion = "Unknown";
          }

          // Make sure we don't show the same popup more than once per version
          if (!previousPopupVersion.equalsIgnoreCase(currentVersion))
          {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(strMapDataPopup, currentVersion);
            // commit writes the version before the dialog is shown, so the warning counts as seen
            // even if it never appears.
            editor.commit();

            GenericDialogFragment dlg = GenericDialogFragment.newInstance(
                    AlravanLocalization.Translate("not_connected_internet"),
                    AlravanLocalization.Translate("sorry_connect_for_data"),
                    R.drawable.no_network,
                    AlravanLocalization.Translate("okay"),
                    false);

            showPopupInTransaction(dlg, "fragment_connect_for_map_data", fragment, activity);
            // Returning here skips the native popup manager, so any requested popups wait for a
            // later call.
            return;
          }
        }

        // Every case sets complete, so the loop body runs once and at most one id is taken from
        // the native manager per call.
        boolean complete = false;

        // Show the next popup the popup manager has queued, if any
        while (!complete)
        {
            // Ids 14 and 20, and any other unlisted value, reach the default case and end without
            // showing anything.
            int nextPopup = ToonInGameJNI.popupManagerGetPopupToShow();

            switch (nextPopup)
            {
                case 1: //"ShindigIntroPopup"
                    showPopupInTransaction(ShindigIntroPopup.create(), "fragment_shindig_intro_popup", fragment, activity);
                    complete = true;
                    break;
                case 2: //"ShindigProgressPopup"
                {
                    // An argument of 1 means the active shindig is over (complete or expired), as the
                    // map requests it; any other value means it is still in progress.
                    boolean isShindigOver = ToonInGameJNI.popupManagerGetArg("ShindigProgressPopup") == 1;
                    showPopupInTransaction(ShindigProgressPopup.newInstance(isShindigOver), "fragment_shindig_progress_popup", fragment, activity);
                    complete = true;
                }
                    break;
                case 3: //"ZoneUnlockCongrats"
                {
                    // The argument is the next zone id (activeZone + 1) requested by
                    // requestZoneUnlockPopup. The congrats view is triggered through an EventBus
                    // event rather than shown directly.
                    int zoneId = ToonInGameJNI.popupManagerGetArg("ZoneUnlockCongrats");

                    EventBus.getDefault().post(new ShowZoneUnlockTypeEvent(zoneId, ZoneUnlockPopup.ZoneUnlockType.Congrats));
                    complete = true;
                }
                    break;
                case 4: //"ZoneUnlockPopup"
                {
                    // This argument is the just-completed zone (activeZone), not the next zone,
                    // because requestZoneUnlockPopup requests it that way.
                    int zoneId = ToonInGameJNI.popupManagerGetArg("ZoneUnlockPopup");

                    showPopupInTransaction(ZoneUnlockPopup.newInstance(zoneId), "fragment_zone_unlock", fragment, activity);
                    complete = true;
                }
                    break;
                case 5: //"LastEpisodePopup"
                    showPopupInTransaction(LastEpisodePopup.newInstance(), "fragment_last_episode", fragment, activity);
                    complete = true;
                    break;
                case 6: //"HatsArrivedPopup"
                    showPopupInTransaction(HatsArrivedPopup.newInstance(), "fragment_hats_arrived", fragment, activity);
                    complete = true;
                    break;
                case 7: //"HelpSurveyPopup"
                {
                    // Storing the config version as the seen version makes
                    // shouldShowHelpSurveyPopup return false until the config version rises.
                    AlravanJNI.setHelpSurveyVersion(AlravanJNI.getConfigHelpSurveyVersion());

                    showPopupInTransaction(HelpSurveyPopup.create(), "fragment_feedback", fragment, activity);
                    complete = true;
                }
                    break;
                case 8: // no popup shown for this id
                    complete = true;
                    break;
                case 9: //"HelpSurveyThanks"
                    // Shows the thanks popup through the transaction and also directly in the activity
                {
                    showPopupInTransaction(HelpSurveyThanksPopup.create(), "help_survey_thanks_fragment", fragment, activity);

                    // When the fragment is null, the call above has already committed a popup with
                    // this tag to the activity. addPopupFragment then finds that tag after
                    // executing pending transactions, so this call returns false.
                    Popup.tryShowPopup(HelpSurveyThanksPopup.create(), "help_survey_thanks_fragment", activity);
                    complete = true;
                }
                    break;
                case 10: //"RateMePopup"
                    showPopupInTransaction(RateMePopup.newInstance(), "fragment_rate_me", fragment, activity);
                    complete = true;
                    break;
                case 11: //"RateMeStorePopup"
                {
                    // The store variant is shown by RateMePopup using only the activity; the
                    // fragment is not used.
                    RateMePopup.showStorePopup(activity);
                    complete = true;
                }
                    break;
                case 12: //"HatUnlockedPopup"
                    showPopupInTransaction(HatUnlockedPopup.newInstance(), "fragment_hat_unlocked", fragment, activity);
                    complete = true;
                    break;
                case 13: // no popup shown for this id
                    complete = true;
                    break;
                case 15: //"StarterPackPopup"
                    showPopupInTransaction(StarterPackPopup.newInstance(true), "fragment_starter_pack", fragment, activity);
                    complete = true;
                    break;
                case 16: // no popup shown for this id
                    complete = true;
                    break;
                case 17: //"LapserNotifyReward"
                    // The lapser reward amount is read from preferences for both the dialog and
                    // the grant; this code does not clear it.
                    LapserRewardDialogFragment lapserpopup = LapserRewardDialogFragment.newInstance(AlravanSharedPreferences.getLapserReward());
                    showPopupInTransaction(lapserpopup, "fragment_lapser_reward", fragment, activity);
                    ToonInGameJNI.grantVirtualCoins(AlravanSharedPreferences.getLapserReward(), 9);
                    complete = true;
                    break;
                case 18: //"NoAdsPromoViewController"
                    showPopupInTransaction(NoAdsPromoPopup.newInstance(), NoAdsPromoPopup.TAG, fragment, activity);
                    complete = true;
                    break;
                case 19: // no popup shown for this id
                    complete = true;
                    break;
                case 21: //"ShindigRefreshPopup"
                    showPopupInTransaction(ShindigRefreshPopup.newInstance(), "fragment_shindig_refresh_popup", fragment, activity);
                    complete = true;
                    break;
                case 22: //"FacebookIncentivePopup"
                {
                    // The current time in milliseconds is stored under the prestitial key before
                    // the popup is shown, together with the native flag below.
                    SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    String prestitialKey = activity.getString(R.string.facebook_connect_prestitial_last_shown);
                    Time currentTime = new Time();
                    currentTime.setToNow();
                    SharedPreferences.Editor editor = sp.edit();
                    // Store when the dialog was shown
                    editor.putLong(prestitialKey, currentTime.toMillis(false));
                    editor.commit();
                    AlravanJNI.setFacebookPrestitialShown();
                    showPopupInTransaction(FacebookIncentivePopup.newInstance(), "fragment_facebook_incentive", fragment, activity);
                    complete = true;
                }
                    break;
                default:
                    complete = true;
                    break;
            }
        }
      }
    }
  }

  /**
   * With a null fragment the popup goes to the activity's support manager, which requires a
   * non-finishing activity. Otherwise it goes to the fragment's child manager, which requires an
   * added fragment. The boolean results are discarded, so a refused popup is dropped silently.
   */
  public static void showPopupInTransaction(Popup popup, String tag, Fragment optionsFragment,
                                            FragmentActivity activity)
  {
    if (optionsFragment == null)
    {
      Popup.tryShowPopup(popup, tag, activity);
    }
    else
    {
      Popup.tryShowPopupInFragment(popup, tag, optionsFragment);
    }
  }

  /**
   * A plain pass-through to the native request call, for callers outside this class.
   */
  public static void requestPopup(String identifier, int argument)
  {
    ToonInGameJNI.popupManagerRequestToShow(identifier, argument);
  }

  public static void requestPrestitialAdPopup()
  {
    // Only request the prestitial ad if the player doesn't have permanent no-ads
    if (!OptionsAdsFragment.hasNoAdsForever() && AdManager.getInstance().isPrestitialAdNull())
    {
      // Requested only when there is no permanent no-ads purchase and AdManager reports a null
      // prestitial ad.
      ToonInGameJNI.popupManagerRequestToShow("PrestitialAd", 0);
    }
  }

  /**
   * Requires AdManager approval for "AdOnMap", COPPA approval and an active level ordinal above 3.
   * Example: ordinal 3 blocks the request and ordinal 4 allows it.
   */
  public static void requestQuitInterstitial()
  {
    AdManager adMgr = AdManager.getInstance();
    int ordinal = ToonInGameJNI.getActiveLevelOrdinal();
    if (adMgr.shouldDisplayInterstitialAd("AdOnMap"))
    {
      boolean coppaApproved = AlravanJNI.getCoppaState();
      if (coppaApproved && ordinal > 3)
      {
        requestPopup("QuitInterstitial", 0);
      }
    }
  }

  public static boolean shouldShowLastEpisodePopup()
  {
    int finalZoneId = ToonInGameJNI.getFinalZoneId();
    int currentMaxZone = AlravanConfigManager.getNumberOfZonesPlayable();

    int finalLevelIdOfFinalZone = ToonInGameJNI.getFinalLevelIdOfFinalZone();
    int currentMaxLevel = ToonInGameJNI.getLastCompleteLevel();

    boolean hasSeenLastEpisode = LastEpisodePopup.viewCreated;
    // The last level is reached when the final zone equals the number of playable zones and the
    // last completed level is that zone's final level. LastEpisodePopup's static viewCreated flag
    // serves as "already seen".
    boolean isLastLevel = ((finalZoneId == currentMaxZone) && (finalLevelIdOfFinalZone == currentMaxLevel));

    if (!hasSeenLastEpisode && isLastLevel)
    {
      return true;
    }

    return false;
  }

  public static boolean shouldShowHelpSurveyPopup()
  {
    if (!ConnectionManager.isConnected())
    {
      return false;
    }
    // An experiment value below 2 disables the survey. Value 3 selects the variant-three attempt
    // threshold, and any other value of 2 or more uses the main threshold.
    int helpSurveyExperimentVersion = AlravanExperiments.getExperiment("ltd_android_userfeedback");
    if (helpSurveyExperimentVersion < 2)
    {
      return false;
    }

    // This is a substring check on the language string.
    if (!AlravanJNI.getLanguage().contains("en"))
    {
      return false;
    }

    if (ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getLastCompleteLevel()) < ToonInGameJNI.getShowHelpSurveyAfterLevel())
    {
      return false;
    }

    // The config version must exceed the stored one, and case 7 sets them equal, so the survey
    // shows at most once per config version.
    if (AlravanJNI.getConfigHelpSurveyVersion() <= AlravanJNI.getHelpSurveyVersion())
    {
      return false;
    }

    int showSurveyAfterAttempts = ToonInGameJNI.getShowHelpSurveyAfterNumAttemptsMainVariant();
    if(helpSurveyExperimentVersion == 3)
    {
      showSurveyAfterAttempts = ToonInGameJNI.getShowHelpSurveyAfterNumAttemptsVariantThree();
    }
    // The survey is due once displayCount reaches the threshold. Example: threshold 3 and
    // displayCount 3 returns true, while displayCount 2 returns false.
    if (HelpSurveyPopup.displayCount >= showSurveyAfterAttempts)
    {
      return true;
    }

    return false;
  }

  public static boolean hasHelpSurveyReward()
  {
    return AlravanJNI.getRewardUserForHelpSurvey();
  }

  /**
   * Requests a zone unlock popup or congrats popup if the zone of the last accessible level is completed
   * and a next zone is playable.
   */
  public static void requestZoneUnlockPopup()
  {
    // The active zone is the zone of the last accessible level. Example: with activeZone 4 and 5
    // playable zones the check proceeds, but with activeZone 5 nothing is requested.
    int activeZone = ToonInGameJNI.getLevelZoneId(ToonInGameJNI.getLastAccessibleLevel());
    int maxZoneMainConfig = AlravanConfigManager.getNumberOfZonesPlayable();

    if (ToonInGameJNI.isZoneCompleted(activeZone) && (activeZone + 1) <= maxZoneMainConfig)
    {
      // Stars earned towards the next zone
      int currentStarsEarned = ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(activeZone);

      // They must have mastered the current zone
      boolean hasMasteredZone = ToonInGameJNI.isZoneMasteryAvailable();

      // Also if they are facebook connected, they have at least min number of tickets
      int minNumZoneTickets = AlravanConfigManager.getZoneTicketsNeededToUnlock();
      // Without a Facebook connection the ticket count stays 0, so the ticket path only passes
      // when the required ticket count is 0 or less.
      int currentZoneTickets = 0;
      if(AlravanJNI.isFacebookConnected())
      {
        currentZoneTickets = AlravanJNI.getNumZoneTicketsReceived();
      }

      int currentZone = activeZone + 1;

      int numStarsNeededForNextZone = ToonInGameJNI.getStarsRequiredToUnlockNextZone(activeZone);
      // Example: 30 stars earned, 30 needed and mastery available requests congrats. With 29 stars
      // and 2 of 3 tickets, the unlock popup is considered instead.
      boolean canUnlockNextZone = ((currentStarsEarned >= numStarsNeededForNextZone) && hasMasteredZone) || (currentZoneTickets >= minNumZoneTickets);

      if (canUnlockNextZone)
      {
        ToonInGameJNI.popupManagerRequestToShow("ZoneUnlockCongrats", currentZone);
      }
      else
      {
        // Only request the unlock popup if it hasn't been displayed for the next zone yet.
        boolean hasDisplayedZoneUnlockAlready = ToonInGameJNI.getZoneUnlockPopupDisplayed(currentZone);
        // The displayed flag is checked for the next zone, while the request below passes
        // activeZone as its argument.
        if (!hasDisplayedZoneUnlockAlready)
        {
          ToonInGameJNI.popupManagerRequestToShow("ZoneUnlockPopup", activeZone);
        }
      }
    }
  }
}
