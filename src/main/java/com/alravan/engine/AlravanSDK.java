package com.alravan.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import biz.obralin.toonrunner.ConfirmationQuitPopup;
import biz.obralin.toonrunner.Popup;
import biz.obralin.toonrunner.StoreEarnFragment;

import com.meldelix.alravan.events.AdColonyAdLoadedEvent;
import com.meldelix.alravan.events.AdColonyAdRewardEvent;
import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

import de.greenrobot.event.EventBus;

/**
 * The game's AbsSDK: ads and purchases go to the ad and billing network, whose "no ad" answers are
 * handed to the screens that wait for them. It keeps the activity in the foreground itself, for
 * the quit confirmation and for those answers.
 */
public class AlravanSDK implements AbsSDK, Application.ActivityLifecycleCallbacks, AdBillingNetwork.NoAdListener {
    /**
     * Placement names sent to the network and matched in onNoAd.
     */
    private static final String INTERSTITIAL = "MOB_ALRAVAN_I12";
    private static final String BANNER = "MOB_ALRAVAN_BAN";
    private static final String REWARDED_VIDEO = "rewarded_video";
    /**
     * A prefix: level videos are "video_" + the level id, matched with startsWith.
     */
    private static final String LEVEL_VIDEO = "video_";
    private static final String MORE_GAMES = "more_games";

    /** Ad zones whose rewarded video is asked for through onShowVideo(): the lives dialog, the store's earn tab and the boost spinner. */
    private static final int ZONE_LIVES = 0;
    private static final int ZONE_STORE_EARN = 1;
    private static final int ZONE_BOOST_SELECT = 2;

    private final AdBillingNetwork network = new AdBillingNetwork();
    /**
     * Null while no activity is resumed. No-ad answers and onExit then reach no screen.
     */
    private Activity currentActivity;

    public AlravanSDK(Application application) {
        // Registered at construction, so currentActivity follows every later resume and pause.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onNoAd(String placement) {
        if (placement.equals(INTERSTITIAL)) {
            // The in-game retry waits for the interstitial, the earn tab's offers button for the
            // offers response.
            if (currentActivity instanceof InterstitialAdDelegate) {
                ((InterstitialAdDelegate) currentActivity).onFailedToLoadAd(placement);
            }
            if (currentActivity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) currentActivity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof StoreEarnFragment) {
                        ((StoreEarnFragment) fragment).onOffersResponseFailure("no ad");
                    }
                }
            }
        } else if (placement.equals(REWARDED_VIDEO)) {
            // rewarded_video names no zone, so every zone that asks through onShowVideo() gets a
            // failed reward.
            EventBus.getDefault().post(new AdColonyAdRewardEvent(ZONE_LIVES, false, "", 0));
            EventBus.getDefault().post(new AdColonyAdRewardEvent(ZONE_STORE_EARN, false, "", 0));
            EventBus.getDefault().post(new AdColonyAdRewardEvent(ZONE_BOOST_SELECT, false, "", 0));
        } else if (placement.startsWith(LEVEL_VIDEO)) {
            // The level popup that the tap opens waits for its spinner's video to load.
            EventBus.getDefault().post(new AdColonyAdLoadedEvent(ZONE_BOOST_SELECT, false));
        }
    }

    /**
     * More Games and every Connect, Ask and invite button: the network answers that no more-games
     * ad is there, which no screen waits for.
     */
    @Override
    public void onShowMore() {
        network.requestAd(MORE_GAMES, this);
    }

    @Override
    public void onShowAd(String position) {
        // position is already a String; String.valueOf gives "null" for null.
        network.requestAd(String.valueOf(position), this);
    }

    @Override
    public void onShowInteristitial() {
        network.requestAd(INTERSTITIAL, this);
    }

    /**
     * The position is ignored; every banner uses one placement.
     */
    @Override
    public void onShowBanner(int postion) {
        network.requestAd(BANNER, this);
    }

    @Override
    public void onShowBanner() {
        network.requestAd(BANNER, this);
    }

    @Override
    public void onHideBanner() {
    }

    @Override
    public void onGamePause() {
    }

    @Override
    public void onGameResume() {
    }

    @Override
    public void onGameOver() {
    }

    @Override
    public void onGameNextLevel() {
    }

    @Override
    public void onShare() {
    }

    @Override
    public void onRate() {
    }

    @Override
    public void onExit() {
        if (currentActivity instanceof FragmentActivity) {
            Popup.tryShowPopup(ConfirmationQuitPopup.newInstance(), "fragment_confirmation_quit", (FragmentActivity) currentActivity);
        }
    }

    @Override
    public void onGameMenuHome() {
    }

    @Override
    public void onBuy(String item) {
        // The network answers unpaid, so nothing is granted.
        network.buy(item);
    }

    @Override
    public void onBuy(int gold) {
        // The amount as decimal text, e.g. 500 gives "500".
        onBuy(String.valueOf(gold));
    }

    /**
     * Asked with the level id on each level tap, before the level popup opens.
     */
    @Override
    public void onShowVideo(int gold) {
        // E.g. level 12 gives "video_12", which takes the LEVEL_VIDEO branch of onNoAd.
        network.requestAd(LEVEL_VIDEO + gold, this);
    }

    @Override
    public void onShowVideo(String vitem) {
        // Same prefix, so its no-ad answer takes the same branch.
        network.requestAd("video_" + vitem, this);
    }

    @Override
    public void onShowVideo() {
        network.requestAd(REWARDED_VIDEO, this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the pausing activity is the one held, so a late pause of another
        // activity keeps the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
