/*
 * Runs the in-game screen: a full-screen GL view sits under an overlay of HUD, pause,
 * keep-running, near-miss, toaster, results and loading views, and all of them are driven by a
 * native game engine reached through ToonInGameJNI and AlravanJNI. The public expose*, show* and
 * return* methods are the entry points for engine events, and many of them post their work to the
 * UI thread. The activity answers with animations and calls back into the engine to pause, resume,
 * retry or quit. One Handler loop polls the engine to refresh the HUD and the results screen, and
 * a second one runs the 3-2-1-go countdown after a pause. Shared flags such as mInPauseDelay,
 * mKeepRunningButtonsEnabled, m_updateActivity and the results state decide which menus may open
 * and which buttons react, while the ad callbacks feed back into the retry flow through a timeout
 * timer.
 */
package biz.obralin.toonrunner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.BoostSpinnerManager;
import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.AdFinishedOrFailedEvent;
import com.meldelix.alravan.events.AdTriggerEvent;
import com.meldelix.alravan.events.ConfirmationOKEvent;
import com.meldelix.alravan.events.FacebookIncentiveGrantEvent;
import com.meldelix.alravan.events.GenericToastEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.events.ShowAlravanFriendProgressPopupEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.events.ShowRequestFBPermissionsEvent;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.alravan.managers.BatteryManager;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.mobileads.BannerAdDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToonInGameActivity extends BaseActivity implements
	BatteryManager.BatteryListener,
	BannerAdDelegate,
	InterstitialAdDelegate
{
	/**
	 * Log tag, also returned by getTag and used as the fragment tag for the permissions dialog.
	 */
	private static final String TAG = ToonInGameActivity.class.getSimpleName();

	
	
	/////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//   VIEWS
	//
	//
	//
	//////////////////////////////////////////////////////////////////////////

	ToonInGameGLView mView;

	/**
	 * Root layout from in_game_overlay. onCreate adds the GL view at index 0 so every overlay
	 * draws above it, and inflates the loading screen into it; EconomyHelper receives it as the
	 * anchor view for grants and purchases.
	 */
	public FrameLayout mFrame;
	
	// Objective
	TextView mPlayerStatusView;

	// Textual Contents of HUD
	TextView mPlayerCoinsView;
	/**
	 * Refreshed only on the score step of the HUD cycle, and only when the score changes.
	 */
	private TextView mPlayerScoreView;
	ImageView mSpecialAbilityImageView;
	/**
	 * Larger touch target for the special ability. It is enabled and disabled together with the
	 * ability image and the pause button, so all three stay in step.
	 */
	View mSpecialAbilityTappableView;
	/**
	 * Filled by the runnables that showFooterA and showFooterB post.
	 */
	TextView mFooterAView;
	TextView mFooterBView;
	
	// Input blockers
	View mInputBlockerView;
	/**
	 * Covers the GL view: shown in onPause and in quitFromPauseMenu, hidden again near the end of
	 * onResume.
	 */
	View mGLBlockerView;
	View mGameResultsBlockerView;
	
	// Shindig HUD
	private ImageView mShindigObjectiveIcon;
	/**
	 * Background of the shindig counter; hidden by updateShindig when the level has no active
	 * shindig objective.
	 */
	private ImageView mShindigHudBack;
	private TextView mShindigObjectiveCount;
	
	// Frame Count
	private TextView mHudFrameCountView;
	
	// Level Intro/Outro
	RelativeLayout mLevelIntroMenu;
	RelativeLayout mLevelOutro;
	/**
	 * While this outro is visible, showPauseMenuAndPauseGame refuses to open the pause menu.
	 */
	RelativeLayout mNearMissOutro;
	RelativeLayout mLevelOutroWin;
	RelativeLayout mLevelOutroLose;
	/**
	 * Gets the task action name in nearMissLevelOutro and may then be overwritten with the
	 * localized text before the count.
	 */
	private TextView mNearMissOutroYouNeedView;
	
	// Top HUD Menu
	RelativeLayout mTopHudMenu;
	
	// Boost + Boost Select Layout
	private BoostSelectLayout mBoostSelectLayout;
	
	// Pause Menu
	private RelativeLayout mPauseMenu;
	/**
	 * Shares its adapter with the results layout, so the item updates made when pausing show in
	 * both places.
	 */
	private ListView mPauseMenuObjectiveListView;	
	
	// Keep Running Menu
	private RelativeLayout mKeepRunningMenu;	
	/**
	 * Slid in by handleKeepRunningAfterSoClose; besides price and balance it carries a progress
	 * bar for the level.
	 */
	private RelativeLayout mKeepRunningSocloseMenu;
	
	// Buck buy button
	private RelativeLayout mKeepRunningBuyMenu;
	
	// Near miss pinch menu
	RelativeLayout mNearMissPinchMenu;
	
	// DEBUG: DEBUG buttons
	private Button mDebugButton;
	/**
	 * Debug controls that debugButtonPressedCB shows and hides as a group.
	 */
	private Button mUpBlockButton;
	private Button mDownBlockButton;
	/**
	 * Shown and hidden together with the two debug block buttons.
	 */
	private TextView mDebugBlockText;
	
	// Loading screen with banner ad
	ViewGroup mGameLoadingScreen;
	
	// Resource IDs for Bonus Collectibles
	private static final int[] mBonusResources = new int[] {
		R.drawable.icon_double,
		R.drawable.icon_3x,
		R.drawable.icon_4x,
		R.drawable.icon_5x
	};
	
	// Near miss and keep running imageviews.
	ImageView mNearMissShindigIcon;
	TextView mNearMissShindigText;
	/**
	 * The keep-running menus keep their own shindig icon and text; the handle methods set them
	 * invisible each time the menu opens.
	 */
	private ImageView mKeepRunningShindigIcon;
	private TextView mKeepRunningShindigText;
	
	/**
	 * Its width is set to mSoCloseBarWidth times the level's completion fraction each time the
	 * so-close menu opens.
	 */
	private ImageView mKeepRunningSocloseBarFill;
	private ImageView mKeepRunningSocloseArrowView;
	private TextView mKeepRunningSoCloseKeepBoostsText;
	private ImageView mKeepRunningSoCloseShindigIcon;
	private TextView mKeepRunningSoCloseShindigText;
	
	// Info Toaster
	RelativeLayout mInfoMessageToasterView;
	TextView mInfoMessageTextView;
	
	// Need More Toaster
	TextView mNearMissBuckBankView;
	/**
	 * Price text in the near-miss menu; the matching balance view is refreshed by
	 * refreshFromBuyPopup.
	 */
	TextView mNearMissBucksToCntView;
	TextView mNearMissKeepItemsText;
	/**
	 * Each keep-running menu has its own balance and price views, each found inside its own coin
	 * layout, and refreshFromBuyPopup updates whichever menu is active.
	 */
	private TextView mKeepRunningBuckBankView;
	private TextView mKeepRunningBucksToCntView;
	private TextView mKeepRunningKeepItemsText;
	private TextView mKeepRunningSocloseBuckBankView;
	private TextView mKeepRunningSocloseBucksToCntView;
	
	//Buttons
	Button mPauseButton;
	/**
	 * Both keep-running menus get fresh click listeners every time they open, replacing any set
	 * before.
	 */
	private Button mKeepRunningResumeButton;
	private Button mKeepRunningQuitButton;
	private Button mKeepRunningSocloseResumeButton;
	private Button mKeepRunningSocloseQuitButton;
	
	// Daffies Loot Toaster
	LinearLayout mDaffyRewardToasterView;
	/**
	 * Index 0 holds the objective slot, 1 the points slot and 2 the coin slot, in the same order
	 * as the loot counts read in animateDaffyRewardToaster.
	 */
	private ImageView[] mDaffyRewardToasterIconImages;
	private TextView[] mDaffyRewardToasterTextViews;
	
	// Ability Tutorial
	TextView mAbilityTutorialText;
	/**
	 * Part of the ability tutorial; while the tutorial text is visible the pause menu will not
	 * open.
	 */
	ImageView mAbilityTutorialArrow;
	
    // Score Bonus
	private ImageView mScoreBonusBack;
	/**
	 * The back, icon and text here fade in together in showScoreBonus.
	 */
	private ImageView mScoreBonusIcon;
	private TextView mScoreBonusText;
	
	// FTUE Popup
	RelativeLayout mFtuePopupView;
	TextView mFtuePopupTitleView;
	/**
	 * Filled by the runnable that exposeFtuePopup posts; hideFtuePopup fades the whole popup out.
	 */
	TextView mFtuePopupMessageView;
	
	// Game Results
	GameResultsLayout mGameResultsLayout;
	
	// "Get Ready Go"
	private TextView mRespawnGo;
	

	
	/////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//   END VIEWS
	//
	//
	//
	//////////////////////////////////////////////////////////////////////////

	
	
	
	
	/////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//   INSTANCE VARIABLES
	//
	//
	//
	//////////////////////////////////////////////////////////////////////////

	// Constants
	private final String SO_CLOSE = "so_close";
	/**
	 * Context strings passed to ToonInGameJNI.requestMulligan: SO_CLOSE or OUCH from the
	 * keep-running menus, chosen by level progress, and NEAR_MISS from the near-miss menu.
	 */
	private final String OUCH = "ouch";
	private final String NEAR_MISS = "near_miss";

	// Level Results
	boolean mShowKeepRunning = false;
	/**
	 * Together with mShowKeepRunning, picks which keep-running menu hideKeepRunning slides out and
	 * which one refreshFromBuyPopup re-enables. doKeepRunning clears both.
	 */
	boolean mShowKeepRunningSoClose = false;
	
	// Current Level
	int mCurrentLevel;
	
	// Persistence
	private static final String SAVE_STATE_DESTRUCTION = "destroyed";
	/**
	 * When true, the HUD polling loop stops and the pause menu cannot open; onResume sets it back
	 * to false.
	 */
	private boolean mActivityDone;
	/**
	 * Set in onPause so that onResume opens the pause menu. It stays false when the ability
	 * tutorial or the loading screen was up at pause time.
	 */
	private boolean mPauseGameOnReturn;
	/**
	 * True while the 3-2-1-go countdown runs. It blocks back presses and showRespawn, and lets the
	 * pause menu open even though the pause button is still disabled.
	 */
	private boolean mInPauseDelay = false;
	
	// Debug
	boolean mDebugToggled = false;
	/**
	 * Fragment tag for the debug menu dialog.
	 */
	private static final String FRAGMENT_DEBUG_MENU = "fragment_debug_menu";
	
	
	/**
	 * When true, onPause does not mark the game to pause on return.
	 */
	boolean mSpecialAbilityTutorialOn = false;
	/**
	 * An empty string means the level has no active shindig objective; updateShindig hides the
	 * shindig HUD in that case.
	 */
	private String mShindigActiveObjective = "";
	/**
	 * Set by markForStoreInsteadOfMapOnReturn.
	 */
	boolean mMarkForStoreInsteadOfMapOnReturn = false;
	
	// booleans used to prevent unintended actions
	boolean mNearMissButtonsEnabled = false;
	/**
	 * Double-tap guards: each click handler clears its flag on the first press and ignores presses
	 * until refreshFromBuyPopup or another caller sets it true again.
	 */
	boolean mKeepRunningButtonsEnabled= false;
	/**
	 * Set true when the buy menu fades in; cleared when a purchase starts or the menu is hidden.
	 */
	private boolean mKeepRunningBuyButtonEnabled= false;
		
	/**
	 * Passes the device model, the app's version name and the OS release to the native engine for
	 * analytics.
	 */
	private void seedInGameAnalyticsWithDeviceInfo() {
		// Read the build and app version and pass both values to the native code
		String deviceModel = Build.MODEL;
		
		PackageManager pm = this.getApplicationContext().getPackageManager();
		String pkg = this.getApplicationContext().getPackageName();
		PackageInfo pi;
		try {
			// Looks up this app's own package info to read its version name.
			pi = pm.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pi = null;
		}
		String clientVersion = pi.versionName;
		String osVersion = Build.VERSION.RELEASE;
		
		ToonInGameJNI.setDeviceType(deviceModel);
		ToonInGameJNI.setOsVersion(osVersion);
		ToonInGameJNI.setClientVersion(clientVersion);
	}
	
	/**
	 * Reports whether the "always finish activities" system setting is on; any value except
	 * exactly 1 counts as off.
	 */
	@TargetApi(17)
	private boolean userDestroysActivities() {
		MeldelixCrashManager.leaveBreadcrumb("Checking if user doesn't keep activities");
		// Reads the "don't keep activities" developer setting
		int alwaysFinish;
		if (Build.VERSION.SDK_INT >= 17) {
			alwaysFinish = Settings.System.getInt(getContentResolver(), "always_finish_activities", 0);
		} else {
			alwaysFinish = Settings.System.getInt(getContentResolver(), "always_finish_activities", 0);
		}
		// The raw setting value is reported through AlravanTrackConstants.ztCount before the
		// check.
		AlravanTrackConstants.ztCount(194, alwaysFinish);
		MeldelixCrashManager.leaveBreadcrumb("User doesn't keep activities: " + alwaysFinish);
		return alwaysFinish == 1;
	}
	
	/**
	 * Ends the run from the pause menu; called when a ConfirmationOKEvent arrives. It triggers an
	 * interstitial ad, resets and saves the level natively, shows the loading screen and grants
	 * the coins collected during the attempt.
	 */
	final void quitFromPauseMenu() {
		// Leaving the level, so the pending grant of a life on crash is cleared.
		ToonApplication.resetGrantLifeOnCrash();
		
		// Ensure we are truly in-game before doing anything.
		if(mPauseMenu == null 
				|| mPauseMenu.getVisibility() != View.VISIBLE 
				|| !ToonInGameJNI.isInGame()){
			// Does nothing unless the pause menu is both present and visible and the engine
			// reports that it is in game, so a stray confirmation elsewhere cannot quit the run.
			return;
		}
		
		// Trigger the interstitial ad
		EventBus.getDefault().post(new AdTriggerEvent("AdTypeInterstitial", "MOB_ALRAVAN_I12"));
		
		// Resets without the retry flag used by continueRetryGame, saves, then undoes
		// pauseGameEngine from when the pause menu opened, so the engine runs again while it
		// quits.
		ToonInGameJNI.resetActiveLevel(false);
		ToonInGameJNI.quitGameAndSave();
		resumeGameEngine();
		
		animateViewFadeOut(mPauseMenu);
		// Keeps the game view covered while the loading screen takes over.
		mGLBlockerView.setVisibility(View.VISIBLE);
		
		if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).setLoadingState(true, false, false, this, mCurrentLevel);
		} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout){
			((GameLoadingScreenGenericLayout) mGameLoadingScreen).setLoadingState(true,  mCurrentLevel);
		}
		// Grant the coins that were collected during this attempt.
		int coins = ToonInGameJNI.getStatCount("CollectCoins") + 
				ToonInGameJNI.getStatCount("CollectBigCoins") * AlravanConfigManager.getBigCoinCurrencyValue() + 
				ToonInGameJNI.getStatCount("CollectCoinBags") * AlravanConfigManager.getCoinBagCurrencyValue();
		// Coin value is small coins plus big coins and bags times their configured values; for
		// example 120 coins, 2 big coins worth 10 each and 1 bag worth 50 gives 120 + 20 + 50 =
		// 190. Nothing is granted when the total is 0.
		if (coins > 0) {
			EconomyHelper.grantCoins(coins, 0, mFrame);
		}
		// Clears the cards collected during this attempt after the coins are paid out.
		ToonInGameJNI.resetCardCollection();
	}

	
	// Progress Bar Max
	private float mSoCloseBarWidth;	
	
	
	// HUD update loop
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each post of this runnable runs one step of the HUD and results polling loop.
	 */
	private Runnable mActivityRunnable = new Runnable() {
		public void run() {
			updateActivityRunnable();	
		}
	};
	
	/**
	 * One step of the polling loop on the main thread. It reposts itself until the activity is
	 * paused (m_updateActivity false), done, finishing or the GL surface goes bad; onResume calls
	 * it directly to start it again.
	 */
	final void updateActivityRunnable() {
		if (!m_updateActivity || mActivityDone || isFinishing()) {
			return;
		}
		// Results state 0 means the run is live, so the HUD values and respawn countdown are
		// refreshed. State 1 builds the results screen once, and the setup is expected to move the
		// state on; 2 and above animate it.
		if (mGameResultsLayout.getGameResultsState() == 0) {
			showHUDGameValues();
			showRespawn();
		} else if (mGameResultsLayout.getGameResultsState() == 1) {
			mGameResultsLayout.setupGameResults2();
		} else if (mGameResultsLayout.getGameResultsState() >= 2) {
			mGameResultsLayout.updateResultsAnimation();
		}

		// A bad surface ends the run with an ad and returns to the map. No repost is made, so the
		// loop stops here.
		if (mView.isSurfaceBad()) {
			MeldelixCrashManager.leaveBreadcrumb("GlSurfaceView surface is bad.  Returning to map.");
			quitGame(true);
			mView.handleBadSurface();
		} else {
			// Results animation ticks every 50 ms; the HUD ticks every 250 ms, and since
			// showHUDGameValues refreshes one value per tick, each value updates every 750 ms.
			if (mGameResultsLayout.getGameResultsState() >= 2) {
				mHandler.postDelayed(mActivityRunnable, 50);
			} else {
				mHandler.postDelayed(mActivityRunnable, 250);
			}
		}
	}

    /**
     * Opens the so-close keep-running menu. It shows the mulligan price and the current buck
     * balance, stops GL rendering, slides the menu in and sizes the progress bar by
     * levelPercentComplete (0 to 1).
     */
    final void handleKeepRunningAfterSoClose(float levelPercentComplete) {
        
        mKeepRunningSocloseResumeButton.setEnabled(true);
        mKeepRunningSocloseQuitButton.setEnabled(true);
        
        // Price is the store price plus the adjustment the native economy returns; for example a
        // base of 5 and an adjustment of 2 shows 7.
        long mulligansCost = EconomyHelper.getNumBucksToBuyItem("lt.mulligans.mulligan_comsume");
        mulligansCost += AlravanJNI.alravanEconomyModifyMulliganPriceForExperiment((int) mulligansCost);
        long currentBucks = EconomyHelper.getBuckBalance();
        mKeepRunningSocloseBucksToCntView.setText(String.valueOf(mulligansCost));
        mKeepRunningSocloseBuckBankView.setText(String.valueOf(currentBucks));
        
        mKeepRunningSoCloseShindigIcon.setVisibility(View.INVISIBLE);
        mKeepRunningSoCloseShindigText.setVisibility(View.INVISIBLE);

        mKeepRunningSoCloseKeepBoostsText.setText(AlravanLocalization.Translate("keep_prizes"));

        // Rendering stops here; a later resumeGameEngine or mView.onResume restarts it.
        mView.onPause();        
        animateViewSlideInRight(mKeepRunningSocloseMenu, true);
        mKeepRunningSocloseResumeButton.setOnClickListener(new KeepRunningCtnClickListener(this));
        mKeepRunningSocloseQuitButton.setOnClickListener(new KeepRunningQuitClickListener(this));
        
        // With a full bar width of 300 px and 0.8 complete, the fill becomes 240 px;
        // mSoCloseBarWidth keeps the full width so repeated calls do not shrink the bar further.
        ViewGroup.LayoutParams params = mKeepRunningSocloseBarFill.getLayoutParams();
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params;
        rParams.width = (int) (mSoCloseBarWidth * levelPercentComplete); 
        mKeepRunningSocloseBarFill.setLayoutParams(rParams);
        
        mKeepRunningSocloseArrowView.setVisibility(View.VISIBLE);
    }

	/**
	 * Logs a breadcrumb and posts the results-screen runnable with the success flag to the UI
	 * thread, so it can be called from any thread.
	 */
	public void showGameResultsScreen(final boolean success)  
    {
	    MeldelixCrashManager.leaveBreadcrumb("ToonInGameActivity.showGameResultsScreen(" + success+ ")");
		runOnUiThread(new ToonInGameActivity$19(this, success));
	}
	
	/**
	 * Builds the in-game screen. If BaseActivity marked a redirect, or the saved state shows the
	 * activity was destroyed, it skips setup; in the destroyed case it sends the user to the
	 * episode map and finishes. Otherwise it reads the level, initializes the native runtime once,
	 * finds and wires every overlay view, shows the loading screen and counts a new attempt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static flag that onCreateWasRedirected reports; reset here so it describes the latest
		// creation only.
		mOnCreateWasRedirected = false;
		
		// If we have been redirected, we do not want to process onCreate or show an extraneous view
		if (m_isRedirected) {
			mOnCreateWasRedirected = true;
		}
		else if (savedInstanceState != null && savedInstanceState.getBoolean(SAVE_STATE_DESTRUCTION)) {
			mOnCreateWasRedirected = true;
			String returnUserToMapLog = "Returning User To Map (Destroyed ToonInGameActivity)";
			Log.e(TAG, returnUserToMapLog);
			MeldelixCrashManager.leaveBreadcrumb("Redirecting User To Map");
			Intent mapIntent = new Intent(ToonInGameActivity.this, MyEpisodeActivity.class);
	        // CLEAR_TOP brings an existing map activity forward, removing the activities above it,
	        // instead of stacking a new one.
	        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(mapIntent);
	        finish();
		}
		else {
			if(getIntent() != null && getIntent().getExtras() != null) {
				// The level number comes from the SELECTED_LEVEL extra and stays 0 when the intent
				// has no extras.
				mCurrentLevel = getIntent().getExtras().getInt(SELECTED_LEVEL);
			}
			
			// Use instant animations on volantis devices
			m_doInstantAnimations = ToonInGameJNI.getDeviceId().toLowerCase().equals("volantis");
			
			setContentView(R.layout.in_game_overlay);
			
			// Initialize ToonRunnerRT if we're not already
			if (!ToonInGameJNI.isRTInitialized()) {
				MeldelixCrashManager.leaveBreadcrumb("ToonInGameActivity onCreate with ToonRunnerRT UNInitialized");
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int height = displayMetrics.heightPixels;

        		ToonInGameJNI.onetimeFuelInit(displayMetrics.widthPixels, height, Build.PRODUCT);
        		ToonInGameJNI.ToonRTInitSingleton();
			}else {
				MeldelixCrashManager.leaveBreadcrumb("ToonInGameActivity onCreate with ToonRunnerRT Initialized");
			}

			// The GL view goes in at index 0 so the HUD and menus drawn from the layout stay on
			// top.
			mView = new ToonInGameGLView(getApplication(), false);
			mFrame = (FrameLayout) findViewById(R.id.base_layout);
			mFrame.addView(mView, 0);

			// View Setup: Status BG
			mTopHudMenu = (RelativeLayout)findViewById(R.id.hud_game_stats);
			mPlayerStatusView = (TextView) findViewById(R.id.hud_objective_status);
			
			// Created before updateObjectiveIcon, which loads the goal icon into it.
			mGoalIconLoader = new HudIconLoader();

			// Gather device information
			seedInGameAnalyticsWithDeviceInfo();
			
			
			
			// HUD Objective Setup
			final String mTaskType = ToonInGameJNI.getActiveLevelTaskType(0);
			// The HUD objective text depends on the first task: empty for no task, a fixed "reach
			// home" line for ReachEnd, a two-line target for Score, and left-aligned progress for
			// other types that the HUD loop fills in.
			if(mTaskType.isEmpty()) {
				mPlayerStatusView.setText("");
			}
			else if(mTaskType.compareTo("ReachEnd") == 0) {				
				mPlayerStatusView.setGravity(Gravity.CENTER);
				mPlayerStatusView.setLines(1);
				mPlayerStatusView.setText(AlravanLocalization.Translate("reach_home"));
			}
			else if(mTaskType.compareTo("Score") == 0) {
				mPlayerStatusView.setGravity(Gravity.CENTER);
				mPlayerStatusView.setLines(2);

				int requiredNum = ToonInGameJNI.getActiveLevelTaskCountRequired(0);
				mPlayerStatusView.setText(AlravanLocalization.Translate("task_goal_score", "score", requiredNum));
			}
			else {
				mPlayerStatusView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				mPlayerStatusView.setLines(1);
			}

			mPlayerScoreView = (TextView) findViewById(R.id.hud_player_score);
			mPlayerCoinsView = (TextView) findViewById(R.id.hud_player_coins);
			mSpecialAbilityImageView = (ImageView) findViewById(R.id.special_ability_button_id);
			mSpecialAbilityTappableView = findViewById(R.id.hud_ability_tappable_area);
			mSpecialAbilityImageView.setBackgroundColor(Color.TRANSPARENT);
			// The wide tap area forwards taps to the special ability.
			mSpecialAbilityTappableView.setOnClickListener(new ToonInGameActivity$2(this));
			
			// The top HUD stays hidden until enableHud runs after the level intro;
			// showHUDGameValues returns early while it is hidden.
			mTopHudMenu.setVisibility(View.GONE);
			mRespawnGo = (TextView) findViewById(R.id.hud_respawn_text);
			mFooterAView = (TextView) findViewById(R.id.hud_footer_a);
			mFooterBView = (TextView) findViewById(R.id.hud_footer_b);
			mTapAnywhereView = (TextView) findViewById(R.id.hud_tap_skip_text);
			
			mRespawnGo.setVisibility(View.GONE);
			// The countdown text is yellow (251, 206, 30) with a black shadow offset 3 px down.
			mRespawnGo.setTextColor(Color.rgb(251, 206, 30));
			mRespawnGo.setShadowLayer(2, 0f, 3f, Color.BLACK);
			
			// Star Fill for Objective
			mHudStar1Layout = (FrameLayout)findViewById(R.id.hud_star1_layout_id);
			mHudStar2Layout = (FrameLayout)findViewById(R.id.hud_star2_layout_id);
			mHudStar3Layout = (FrameLayout)findViewById(R.id.hud_star3_layout_id);			
			
			// The GL blocker covers the game view while paused or loading.
			mGLBlockerView = findViewById(R.id.hud_gl_blocker);
			mGameResultsBlockerView = findViewById(R.id.game_results_blocker);	
			
			// Frame Count Debugging
			mHudFrameCountView = (TextView)findViewById(R.id.hud_frame_count);
			mHudFrameCountView.setVisibility(View.GONE);
			
			// False makes the first HUD score tick with no new score reset the star fill bars to
			// zero width.
			mHudStarsInitialized = false;
						
			// Input blocker
			mInputBlockerView = findViewById(R.id.hud_input_blocker);
			// Starts invisible and non-clickable; while it is visible the pause menu refuses to
			// open.
			mInputBlockerView.setOnClickListener(new ToonInGameActivity$3(this));
			mInputBlockerView.setVisibility(View.INVISIBLE);
			mInputBlockerView.setClickable(false);
			
			mShindigHudBack = (ImageView)findViewById(R.id.hud_back_shindig);
			mShindigObjectiveIcon = (ImageView)findViewById(R.id.hud_shindig_objective_back);
			mShindigObjectiveCount = (TextView)findViewById(R.id.hud_shindig_objective_status);
			mShindigObjectiveCount.setText("");
			// Must exist before updateShindig, which loads the shindig icon into it.
			mShindigIconLoader = new HudIconLoader();
			
			updateShindig();

			
			// VIEW SETUP: Level Intro/Outro Setup
			
			mLevelIntroMenu = (RelativeLayout)findViewById(R.id.level_intro_menu_id);
			mLevelIntroMenu.setVisibility(View.GONE);
			
			// On most devices the level intro is pinned to the top; with instant animations the
			// layout margin is kept.
			if (!m_doInstantAnimations) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLevelIntroMenu.getLayoutParams();
				params.topMargin = 0;
				mLevelIntroMenu.setLayoutParams(params);
			}
			
			mNearMissPinchMenu = (RelativeLayout)findViewById(R.id.near_miss_menu_id);
			mNearMissBucksToCntView = (TextView) findViewById(R.id.near_miss_num_bucks_cnt);
			
			View nearMissCoinLayout = findViewById(R.id.nearMissBuckCountLayout);
			mNearMissBuckBankView = (TextView) nearMissCoinLayout.findViewById(R.id.coin_layout_text);
			Button nearMissKrCntButton = (Button)findViewById(R.id.near_miss_keep_running_button);
			Button nearMissCancelButton = (Button)findViewById(R.id.near_miss_end_button);
			mNearMissKeepItemsText = (TextView) findViewById(R.id.near_miss_keep_boosts);
			mNearMissShindigIcon = (ImageView) findViewById(R.id.near_miss_social_icon);
			mNearMissShindigText = (TextView) findViewById(R.id.near_miss_social_text);
			
			// Listeners handle the near-miss keep-running and quit buttons, guarded by
			// mNearMissButtonsEnabled.
			nearMissKrCntButton.setOnClickListener(new NearMissKeepRunningClickListener(this));
			
			nearMissCancelButton.setOnClickListener(new NearMissQuitClickListener(this));
			
			mLevelOutro = (RelativeLayout)findViewById(R.id.level_outro_menu_id);
					
			mNearMissOutro = (RelativeLayout)findViewById(R.id.outro_near_miss_layout_id);
			
			mLevelOutroWin = (RelativeLayout)findViewById(R.id.level_outro_win_layout_id);
			mLevelOutroLose = (RelativeLayout)findViewById(R.id.level_outro_lose_layout_id);
			
			mNearMissOutroYouNeedView = (TextView)findViewById(R.id.outro_near_miss_you_need_id);
			// Pause Menu Setup
			mPauseMenu = (RelativeLayout)findViewById(R.id.pause_menu_layout);
			mPauseButton = (Button)findViewById(R.id.pause_button);
			Button resumeButton = (Button)findViewById(R.id.pause_resume_button);
			Button pauseQuitButton = (Button)findViewById(R.id.pause_quit_button);
			mBoostSelectLayout = (BoostSelectLayout)findViewById(R.id.pause_menu_boost_layout_id);

			mPauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes through pauseButtonPressedCB, which posts the pause handling to the
					// UI thread.
					pauseButtonPressedCB();
				}
			});
			resumeButton.setOnClickListener(new ToonInGameActivity$7(this));
			pauseQuitButton.setOnClickListener(new ToonInGameActivity$8(this));
			// The pause button stays hidden until the HUD is enabled.
			mPauseButton.setVisibility(View.GONE);
			
			mPauseMenu.setVisibility(View.GONE);
			mPauseMenuObjectiveListView = (ListView)findViewById(R.id.pause_menu_objective_listView);
			
			// Keep running and Near Miss
			
			mKeepRunningMenu = (RelativeLayout)findViewById(R.id.keep_running_menu_layout);
			mKeepRunningMenu.setVisibility(View.GONE);
			// Keep-running starts inactive; hideKeepRunning sets this back to false.
			mKeepRunningActive = false;
			mKeepRunningResumeButton = (Button)findViewById(R.id.keep_running_button);
			mKeepRunningQuitButton = (Button)findViewById(R.id.keep_running_end_button);
			mKeepRunningBucksToCntView = (TextView) findViewById(R.id.keep_running_num_bucks_cnt);
			View krCoinLayout = findViewById(R.id.keepRunningCoinLayout);
			mKeepRunningBuckBankView = (TextView) krCoinLayout.findViewById(R.id.coin_layout_text);
			mKeepRunningKeepItemsText = (TextView) findViewById(R.id.keep_running_keep_boosts);			
			mKeepRunningShindigIcon = (ImageView) findViewById(R.id.keep_running_social_icon);
			mKeepRunningShindigText = (TextView) findViewById(R.id.keep_running_social_text);
			mKeepRunningBuyMenu = (RelativeLayout) findViewById(R.id.keep_running_buy_menu_id);	
			Button buyBuckBtn = (Button) findViewById(R.id.keep_running_buy_button_id);
			Button buyBuckXBtn = (Button) findViewById(R.id.keep_running_buy_close_id);
			
			// Buy and close buttons of the mulligan buy menu.
			buyBuckBtn.setOnClickListener(new ToonInGameActivity$9(this));
			
			buyBuckXBtn.setOnClickListener(new ToonInGameActivity$10(this));
			
			mKeepRunningSocloseMenu = (RelativeLayout)findViewById(R.id.keep_running_soclose_menu_layout);
			mKeepRunningSocloseResumeButton = (Button)findViewById(R.id.keep_running_soclose_ctn_button);
			mKeepRunningSocloseQuitButton = (Button)findViewById(R.id.keep_running_soclose_end_button);
			mKeepRunningSocloseBucksToCntView = (TextView) findViewById(R.id.keep_running_soclose_num_bucks_cnt);
			// The variable is reused for the second menu; each coin layout has its own
			// coin_layout_text child, so the lookup is scoped to that layout.
			krCoinLayout = findViewById(R.id.keepRunningSocloseCoinLayout);
			mKeepRunningSocloseBuckBankView = (TextView) krCoinLayout.findViewById(R.id.coin_layout_text);			
			mKeepRunningSocloseBarFill = (ImageView)findViewById(R.id.keep_running_soclose_pbar_back_frame);
			mKeepRunningSocloseArrowView = (ImageView)findViewById(R.id.keep_running_soclose_arrow);
			mKeepRunningSoCloseKeepBoostsText = (TextView)findViewById(R.id.keep_running_soclose_keep_boosts);
			mKeepRunningSoCloseShindigIcon = (ImageView) findViewById(R.id.keep_running_soclose_social_icon);
			mKeepRunningSoCloseShindigText = (TextView) findViewById(R.id.keep_running_soclose_social_text);			

			
			// Remember the full width of the progress bar
			ViewGroup.LayoutParams params = mKeepRunningSocloseBarFill.getLayoutParams();
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params; 
			// The full bar width is read from the layout before handleKeepRunningAfterSoClose ever
			// resizes the fill; reading it later would return a shrunk width.
			mSoCloseBarWidth = rParams.width;
	
			// Without boost spin, the keep-boosts text is hidden in both keep-running menus.
			if(!AlravanJNI.isBoostSpinActive()){
				mKeepRunningMenu.findViewById(R.id.keep_running_keep_boosts).setVisibility(View.INVISIBLE);
				mKeepRunningSocloseMenu.findViewById(R.id.keep_running_keep_boosts).setVisibility(View.INVISIBLE);				
			}
			
			// Info Toaster
			mInfoMessageToasterView = 
					(RelativeLayout)findViewById(R.id.info_toaster_menu_id);
			mInfoMessageTextView = (TextView)findViewById(R.id.info_toaster_message_id);
			
			// Add a listener that fires once right after the view has been laid out
			mInfoMessageToasterView.getViewTreeObserver().addOnGlobalLayoutListener(new ToonInGameActivity$11(this));
			
			mDaffyRewardToasterView = (LinearLayout)findViewById(R.id.daffy_loot_toaster_id);
			// Three slots in fixed order: objective, points, coins.
			mDaffyRewardToasterIconImages = new ImageView[3];
			mDaffyRewardToasterIconImages[0] = (ImageView)findViewById(R.id.daffy_loot_toaster_obj_icon);
			mDaffyRewardToasterIconImages[1] = (ImageView)findViewById(R.id.daffy_loot_toaster_points_icon);
			mDaffyRewardToasterIconImages[2] = (ImageView)findViewById(R.id.daffy_loot_toaster_coin_icon);
			mDaffyRewardToasterTextViews = new TextView[3];
			mDaffyRewardToasterTextViews[0] = (TextView)findViewById(R.id.daffy_loot_toaster_obj_text);
			mDaffyRewardToasterTextViews[1] = (TextView)findViewById(R.id.daffy_loot_toaster_points_text);
			mDaffyRewardToasterTextViews[2] = (TextView)findViewById(R.id.daffy_loot_toaster_coin_text);
						
			// FTUE Popup setup
			mFtuePopupView = (RelativeLayout)findViewById(R.id.ftue_popup_layout);
			mFtuePopupTitleView = (TextView)findViewById(R.id.ftue_popup_title);
			mFtuePopupMessageView = (TextView)findViewById(R.id.ftue_popup_subtitle);
			Button ftueContinueButton = (Button)findViewById(R.id.ftue_popup_continue_btn_id);
			// The continue button handles closing the first-time popup.
			ftueContinueButton.setOnClickListener(new ToonInGameActivity$12(this));
			
			// Ability Tutorial Setup
			mAbilityTutorialText = (TextView)findViewById(R.id.hud_ability_tutorial_text);
			mAbilityTutorialArrow = (ImageView)findViewById(R.id.hud_ability_tutorial_arrow);

			// Score Bonus Setup
			mScoreBonusBack = (ImageView)findViewById(R.id.hud_score_bonus_back);
			mScoreBonusIcon = (ImageView)findViewById(R.id.hud_score_bonus_icon);
			mScoreBonusText = (TextView)findViewById(R.id.hud_score_bonus_text);
			
			// DEBUG BUTTONS: Setup
			mDebugButton = (Button)findViewById(R.id.ingame_debug_button);
			mDebugButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					debugButtonPressedCB();
				}
			});
			// The debug button shows only when the engine allows debug and the new-HUD experiment
			// value is 1 or lower.
			if (!ToonInGameJNI.getDebugAvailable() 
				|| AlravanExperiments.getExperiment("lt_toonrunner_newhud") > 1) {
				// Hide the debug menu if the new HUD is turned on
				mDebugButton.setVisibility(View.GONE);
			}
			
			mUpBlockButton = (Button)findViewById(R.id.ingame_debug_up_block_button);
			mUpBlockButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onDebugBlockUpButtonPress();
				}
			});
			
			mDownBlockButton = (Button)findViewById(R.id.ingame_debug_down_block_button);
			mDownBlockButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onDebugBlockDownButtonPress();
				}
			});

			mDebugBlockText = (TextView)findViewById(R.id.ingame_debug_block_text);
			mDebugToggled = false;
			
			// Results Screen
			mGameResultsLayout = 
					(GameResultsLayout)findViewById(R.id.game_results_menu_id);
			// The results layout needs the level before setupObjectives hands it the shared
			// adapter.
			mGameResultsLayout.setCurrentLevel(mCurrentLevel);
			// The loading screen is inflated into the root frame, above the GL view and the
			// overlay layout.
			getLayoutInflater().inflate(R.layout.game_loading_screen_coming_attractions, mFrame);
			mGameLoadingScreen = (ViewGroup)findViewById(R.id.game_loading_layout_attractions);
			((GameLoadingScreenComingAttractionsLayout)mGameLoadingScreen).setActivity(this);
			mGameLoadingScreen.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Consuming every touch keeps input from reaching the game and menus underneath while
			// loading.
			mGameLoadingScreen.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mGameLoadingScreen.setVisibility(View.VISIBLE);

			//Wait to update the icon until after we've added ourselves to the activity 
			updateObjectiveIcon();
			
			// Registers this activity with the native side for UI callbacks; onResume registers
			// again after onPause released it.
			registerGameUiCallbacks();
			mPauseGameOnReturn = false;
			mInPauseDelay = false;
			// Turns on the polling loop and the event handlers that check this flag.
			m_updateActivity = true;
			
			// Tells EconomyHelper that this activity is now the current one for purchases.
			EconomyHelper.onSwitchActivity(this);
			
			// Add objectives
			setupObjectives();
            // Each start counts as an attempt; continueRetryGame counts retries the same way.
            ToonInGameJNI.incActiveLevelNumAttempts();
            
            // HelpSurveyPopup.displayCount also rises once per attempt.
            AlravanJNI.processStartOfAttemptAnalytics();
            HelpSurveyPopup.displayCount++;
            
            // Reset result flags as we will be retrying or exiting this level
           	GameResultsLayout.resetResultFlags();
		}
	}

	
	/**
	 * Reads the active shindig objective and how many are still uncollected for the current level.
	 * The counter shows only when both exist; otherwise its back, icon and count are hidden.
	 */
	private void updateShindig() {
		mShindigActiveObjective = ToonInGameJNI.getShindigActiveObjectiveForLevel(mCurrentLevel);
		mShindigUncollectedCountTotal = ToonInGameJNI.getTotalShindigUncollectedCount(mCurrentLevel);
		
		if (mShindigActiveObjective.length() > 0 && mShindigUncollectedCountTotal > 0) {
			// The same icon file goes to the counter image and to mShindigIconLoader.
			PatchingUtils.populateWithImage(this, ToonInGameJNI.getShindigIcon() + ".png", mShindigObjectiveIcon);
			mShindigIconLoader.setIconName(ToonInGameJNI.getShindigIcon() + ".png");
			PatchingUtils.populateWithImage(this, ToonInGameJNI.getShindigIcon() + ".png", mShindigIconLoader);
		} else {
			
			mShindigHudBack.setVisibility(View.INVISIBLE);
			mShindigObjectiveIcon.setVisibility(View.INVISIBLE);
			mShindigObjectiveCount.setVisibility(View.INVISIBLE);
		} 
	}
	
	/**
	 * Builds one row per level task for both the pause menu and the results screen. ReachEnd shows
	 * its description; other tasks show completed/required progress, e.g. 3 of 10 via
	 * formatProgress. One adapter is shared so later status updates show in both lists.
	 */
	private void setupObjectives() {

		// Start to build up a list for the pause menu and results screen
		final List<ObjectiveViewData> list = new ArrayList<ObjectiveViewData>();
		
		final int objectiveCnt = ToonInGameJNI.getActiveLevelTaskCount();
		final boolean boostsAreActive = ToonInGameJNI.getBoostIsActive("boosts.multiplier");
		for(int i = 0; i < objectiveCnt; ++i) {
			final String taskType = ToonInGameJNI.getActiveLevelTaskType(i);
			if(taskType.compareTo("ReachEnd") == 0) {
				// Reach home is handled in a special way; no count
				list.add(new ObjectiveViewData(
						LevelTaskHelper.getTaskIconName(taskType,boostsAreActive),
						LevelTaskHelper.getTaskDescription(taskType), false));
			}
			else {
				final int curNum = ToonInGameJNI.getActiveLevelTaskCountCompleted(i);
				final int reqNum = ToonInGameJNI.getActiveLevelTaskCountRequired(i);
				
				list.add(new ObjectiveViewData(
						LevelTaskHelper.getTaskIconName(taskType,boostsAreActive),
						LevelTaskHelper.formatProgress(curNum, reqNum), false));
			}
		}
		final ObjectiveViewAdapter adapter =
				new ObjectiveViewAdapter(this, R.layout.objective_layout, list);
		
		// Both lists share the same adapter instance, so item changes and notifyDataSetChanged
		// reach both.
		mPauseMenuObjectiveListView.setAdapter(adapter);
		mGameResultsLayout.setObjectivesAdapter(adapter);
		
		// Also hide boost buttons if this level doesn't have boosts
		if (ToonInGameJNI.getLevelBoostCount(ToonInGameJNI.getActiveLevelId()) <= 0) {
			// Levels with no boosts hide the apply button, scroll view and background of the boost
			// area.
			findViewById(R.id.pause_menu_apply_boosts_id).setVisibility(View.GONE);
			findViewById(R.id.pause_menu_boost_scroll_view_id).setVisibility(View.GONE);
			findViewById(R.id.pause_menu_boost_back).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the resume countdown: shows "3", plays the countdown sound and schedules the next
	 * step in 1 s. The engine stays paused until the final step.
	 */
	private void setupPauseDelay() {
		mInPauseDelay = true;
		mRespawnGo.setText(AlravanLocalization.Translate("start_run_3"));
		mRespawnGo.setVisibility(View.VISIBLE);
		AlravanJNI.playUISoundGroupEvent("HUD", "GoalCountDown");
		m_pauseDelayHandler.postDelayed(pauseDelayRunnable, 1000);
	}
	
	/**
	 * Main-thread handler for the countdown; onPause removes its pending step and onDestroy clears
	 * it.
	 */
	private Handler m_pauseDelayHandler = new Handler(Looper.getMainLooper());
	private Runnable pauseDelayRunnable = new Runnable() {
		public void run() {
			updatePauseDelay();	
		}
	};
	
	/**
	 * One countdown step, run each second. The shown text is the state: 3 goes to 2, 2 to 1, 1 to
	 * go, and go finishes, so from setupPauseDelay to play takes about 4 s. While the window has
	 * lost focus it stops without rescheduling.
	 */
	final void updatePauseDelay() {
		if (m_ActivityIsPaused) {
			return;
		}
		boolean callAgain = true;
		// Compares against the translated strings, so every step uses the same keys as
		// setupPauseDelay.
		if (mRespawnGo.getText().equals(AlravanLocalization.Translate("start_run_3"))) {
			mRespawnGo.setText(AlravanLocalization.Translate("start_run_2"));
		} else if (mRespawnGo.getText().equals(AlravanLocalization.Translate("start_run_2"))) {
			mRespawnGo.setText(AlravanLocalization.Translate("start_run_1"));
		} else if (mRespawnGo.getText().equals(AlravanLocalization.Translate("start_run_1"))) {
			mRespawnGo.setText(AlravanLocalization.Translate("start_run_go"));
		} else if (mRespawnGo.getText().equals(AlravanLocalization.Translate("start_run_go"))){
			// Final step: hides the text, re-enables the controls, clears the delta time, restores
			// touch and unpauses the engine.
			mRespawnGo.setVisibility(View.GONE);
			mPauseButton.setEnabled(true);
			mSpecialAbilityImageView.setEnabled(true);
			mSpecialAbilityTappableView.setEnabled(true);
			mPauseMenu.setVisibility(View.GONE);
			ToonInGameJNI.clearCurrentDeltaTime();	// Ensure we don't take a large timed step
			mView.setTouchEnabled(true);
			ToonInGameJNI.setPaused(false);
			mInPauseDelay = false;
			callAgain = false;
		}
		
		// Reposted only while the countdown is unfinished and the window still has focus.
		if (callAgain && !m_ActivityIsPaused) {
			m_pauseDelayHandler.postDelayed(pauseDelayRunnable, 1000);
		}
	}
	
	/**
	 * Toggles the debug block controls and plays a click sound.
	 */
	final void debugButtonPressedCB() {
		mDebugToggled = !mDebugToggled;

		if(mDebugToggled) {
			mUpBlockButton.setVisibility(View.VISIBLE);
			mDownBlockButton.setVisibility(View.VISIBLE);
			mDebugBlockText.setVisibility(View.VISIBLE);
		}
		else {
			mUpBlockButton.setVisibility(View.GONE);
			mDownBlockButton.setVisibility(View.GONE);
			mDebugBlockText.setVisibility(View.GONE);
		}
		AlravanJNI.playUISoundGroupEvent("Menu", "Click");
	}
	
	final void onDebugBlockUpButtonPress() {
		// Don't have anything for this yet
	}
	
	final void onDebugBlockDownButtonPress() {
		// Don't have anything for this yet
	}

	/**
	 * Shows the debug menu dialog under FRAGMENT_DEBUG_MENU while holding the activity's lock.
	 */
	final void showDebugMenuAndPauseGame() {
		synchronized(this) {
			FragmentManager supportFragmentManager = getSupportFragmentManager();
			if (supportFragmentManager != null) {
				DebugMenuDialogFragment.newInstance().show(supportFragmentManager, FRAGMENT_DEBUG_MENU);
			}
		}
	}

	/**
	 * Opens the pause menu and pauses the engine, returning false without change if any blocking
	 * overlay, the loading screen, a tutorial or a finished run is in the way. On success it
	 * refreshes each task's status in the shared adapter, loads the level boosts and notifies the
	 * engine.
	 */
	final boolean showPauseMenuAndPauseGame() {
		// SDK.onGamePause runs before the checks, so it fires even when the menu does not open.
		SDK.onGamePause();
		synchronized(this) {
			if (mPauseMenu == null || mPauseMenu.getVisibility() == View.VISIBLE) {
				// Can't show pause menu if it's not defined
				return false;
			}
			
			// Can't show pause menu if the pause button isn't enabled,
			// unless we are in the pause delay
			if (!mInPauseDelay && (mPauseButton == null || !mPauseButton.isEnabled())) {
				// A disabled pause button normally means another flow owns the screen; the
				// countdown is the exception so players can pause again during it.
				return false;
			}
			
			// Can't show pause menu if the keep running buy menu is visible
			if (mKeepRunningBuyMenu.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show pause menu if the keep running menu is visible
			if (mKeepRunningMenu.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show pause menu if the keep running menu boost popup is visible
			if (Popup.isPopupShowing("fragment_keep_running_boosts", getSupportFragmentManager())) {
				return false;
			}
			
			// Can't show pause menu if the game results is visible
			if (mGameResultsLayout.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show the pause menu if the near miss outro is showing
			if (mNearMissOutro.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show the pause menu if the game is done
			if (mActivityDone) {
				return false;
			}
			
			// Can't show pause menu if the game loading screen is visible
			if (mGameLoadingScreen.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show pause menu if tutorial is active:
			if (mAbilityTutorialText.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Can't show pause menu if all inputs are blocked
			if (mInputBlockerView.getVisibility() == View.VISIBLE) {
				return false;
			}
			
			// Disable pause button & special ability
			mPauseButton.setEnabled(false);
			// The pause button was disabled on the line above; the special ability controls are
			// disabled here.
			mSpecialAbilityImageView.setEnabled(false);
			mSpecialAbilityTappableView.setEnabled(false);
			
			
			// Show Pause Menu
			mPauseMenu.setVisibility(View.VISIBLE);
			
			
			// Pause Game Engine
			pauseGameEngine();
			
			// Update adapter
			ObjectiveViewAdapter teller =
				(ObjectiveViewAdapter)mPauseMenuObjectiveListView.getAdapter();
			
			// Items are fetched by task index, so the adapter must still hold the rows built by
			// setupObjectives in task order.
			int objectiveCnt = ToonInGameJNI.getActiveLevelTaskCount();
			
			for(int i = 0; i < objectiveCnt; ++i) {
				ObjectiveViewData curData = teller.getItem(i);
				String taskType = ToonInGameJNI.getActiveLevelTaskType(i);
				if(taskType.compareTo("ReachEnd") == 0) {
					// ReachEnd rows keep their description, the other rows get fresh progress
					// text, and each row gets the engine's completed flag.
					curData.setStatus(LevelTaskHelper.getTaskDescription(taskType),ToonInGameJNI.isActiveLevelTaskCompleted(i));
				}
				else{
					int curNum = ToonInGameJNI.getActiveLevelTaskCountCompleted(i);
					int reqNum = ToonInGameJNI.getActiveLevelTaskCountRequired(i);
					String reador = LevelTaskHelper.formatProgress(curNum,reqNum);
					curData.setStatus(reador,ToonInGameJNI.isActiveLevelTaskCompleted(i));
				}
			}
			// One notify after the loop redraws both lists at once.
			teller.notifyDataSetChanged();
			mBoostSelectLayout.loadLevelBoosts(this,ToonInGameJNI.getActiveLevelId());
			
			// Tells the engine that the pause button was pressed.
			ToonInGameJNI.pauseButtonPressed();			
			
			return true;
		}
	}
	
	/**
	 * Closes the pause menu and starts the countdown. Boosts chosen in the menu are consumed, the
	 * objective icon is refreshed in case a multiplier boost changed it, and rendering restarts,
	 * but the engine stays paused until the countdown's go step.
	 */
	final void hidePauseMenuAndResumeGame() {
		// Called by the buttons
		synchronized(this) {
			if (mPauseMenu != null && mPauseMenu.getVisibility() == View.VISIBLE) {
				
				ToonInGameJNI.resumeButtonFromPauseMenuPressed();
				mBoostSelectLayout.consumeBoosts();
				updateObjectiveIcon();
				mPauseMenu.setVisibility(View.GONE);
				
				mView.onResume();
				
				setupPauseDelay();
			}
		}
	}
	
	/**
	 * Cleared by hideKeepRunning.
	 */
	boolean mKeepRunningActive;
	
	/**
	 * Opens the plain keep-running menu with the mulligan price and buck balance, then clears the
	 * engine's frame delta 300 ms later unless the pause menu or results took over.
	 */
	final void handleKeepRunningBeforeSoClose() {
	    // Show the keep running button
        mKeepRunningResumeButton.setEnabled(true);
        mKeepRunningQuitButton.setEnabled(true);
        
        long mulligansCost = EconomyHelper.getNumBucksToBuyItem("lt.mulligans.mulligan_comsume");
        mulligansCost += AlravanJNI.alravanEconomyModifyMulliganPriceForExperiment((int) mulligansCost);
        long currentBucks = EconomyHelper.getBuckBalance();
        mKeepRunningBucksToCntView.setText(String.valueOf(mulligansCost));
        mKeepRunningBuckBankView.setText(String.valueOf(currentBucks));
        
        mKeepRunningShindigIcon.setVisibility(View.INVISIBLE);
        mKeepRunningShindigText.setVisibility(View.INVISIBLE);
        
        mKeepRunningKeepItemsText.setText(AlravanLocalization.Translate("keep_prizes"));
        animateViewSlideInRight(mKeepRunningMenu, true);
        // The listeners are replaced each time the menu opens; UIUtils.setupButton is applied to
        // both buttons.
        mKeepRunningResumeButton.setOnClickListener(new KeepRunningCtnClickListenerSecond(this));
        UIUtils.setupButton(mKeepRunningResumeButton);
        mKeepRunningQuitButton.setOnClickListener(new KeepRunningQuitClickListenerSecond(this));
        UIUtils.setupButton(mKeepRunningQuitButton);
        // Clearing the delta keeps the engine from taking one large time step for the time the
        // menu spent animating in.
        mView.postDelayed(new Runnable(){
            @Override
            public void run() {
                if(mPauseMenu.getVisibility() != View.VISIBLE && mGameResultsLayout.getGameResultsState() < 1) {
                    ToonInGameJNI.clearCurrentDeltaTime();
                }
            }}, 300);		    
		
	}
	
	/**
	 * Handles the keep-running continue press. It disables both continue buttons, asks the engine
	 * for a mulligan and, if it is refused, opens a currency popup and stops; otherwise it hides
	 * the menu and either offers boosts or resumes at once.
	 */
	final void handleKeepRunningCtnButton() {
	    // Disable further pressing
        if (mKeepRunningButtonsEnabled) {
            mKeepRunningButtonsEnabled = false;
            mKeepRunningResumeButton.setEnabled(false);
            mKeepRunningSocloseResumeButton.setEnabled(false);
        }
        else{
            return;
        }
        // Go to result state
        ToonInGameJNI.keepRunningButtonFromOuchPressed();        
        
        // Progress above 0.75 counts as so close, e.g. 0.8 gives SO_CLOSE, while exactly 0.75
        // gives OUCH.
        String curLevelProgress = ToonInGameJNI.getLevelPercentComplete() > .75f ? SO_CLOSE : OUCH;
        
        // A refused mulligan leaves the buttons disabled; a currency change later calls
        // refreshFromBuyPopup, which re-enables them.
        if(!ToonInGameJNI.requestMulligan(curLevelProgress)) {
        	if (AlravanJNI.isTitan()) {
         	   Popup.tryShowPopup(CoinBuckExchangeDialogFragment.create(), "coin_buck_exchange_dialog_fragment",  this);
        	}else if (OutOfBucksPopup.canBeShown()) {
                Popup.tryShowPopup(OutOfBucksPopup.newInstance("mulligan_screen"), "fragment_out_of_bucks", this);
         } else {
             Popup.tryShowPopup(BuckStorePopup.newInstance("mulligan_screen"), "fragment_buck_store",  this);
         }
            return;
        }

        long mulligansCost = EconomyHelper.getNumBucksToBuyItem("lt.mulligans.mulligan_comsume");
        mulligansCost += AlravanJNI.alravanEconomyModifyMulliganPriceForExperiment((int) mulligansCost);
        
        // Menu is hidden before the boosts popup so the two do not overlap;
        // showPauseMenuAndPauseGame also refuses while that popup shows.
        hideKeepRunning();
        // launch boosts popup if there are any eligible boosts for the level
        if(ToonInGameJNI.getLevelBoostCount(ToonInGameJNI.getActiveLevelId()) > 0) {
            Popup.tryShowPopup(KeepRunningBoostsPopup.create(), "fragment_keep_running_boosts",  this);
        } else {
            doKeepRunning();
        }
             
	}
	
	/**
	 * Resumes the run after a mulligan: hides the menu, tells the engine to continue, clears the
	 * menu flags, unpauses and re-enables the controls.
	 */
	public void doKeepRunning() {
		// Must run before the flags are cleared, because hideKeepRunning uses mShowKeepRunning and
		// mShowKeepRunningSoClose to pick the menu to slide out.
		hideKeepRunning();
		ToonInGameJNI.keepRunningResume();
		mShowKeepRunning = false;
        mShowKeepRunningSoClose = false;
		resumeGameEngine();
		mPauseButton.setEnabled(true);
		mSpecialAbilityImageView.setEnabled(true);
		mSpecialAbilityTappableView.setEnabled(true);
	}
	
	/**
	 * Handles the keep-running end press: counts one mulligan as used, leaves the engine to show
	 * results through quitGame(false), hides the menu and unpauses.
	 */
	final void handleKeepRunningQuitButton() {
		if (mKeepRunningButtonsEnabled) {
            // Rendering may have been stopped by handleKeepRunningAfterSoClose, so it is restarted
            // before ending.
            mView.onResume();   // Always Leave rendering unpaused when we are ending
            ToonInGameJNI.setMulligansUsed(1);  // Always increment the mulligans used
            mKeepRunningButtonsEnabled = false;
        } else {
            return;
        }
        // Go to result state
        ToonInGameJNI.endButtonFromOuchPress();
        // Exit game in a special way
        ToonInGameJNI.quitGame(false);
        hideKeepRunning();
        resumeGameEngine();
	}

	/**
	 * Starts a mulligan purchase from the buy menu. A debug grant adds 3 mulligans and reopens the
	 * keep-running menu; when offline and AlravanJNI.isMecoDeprecated() is false, an alert reports
	 * the failure; otherwise the store purchase begins.
	 */
	public void handleKeepRunningBuy(){
		mKeepRunningBuyButtonEnabled = false;
		if(ToonInGameJNI.grantIAPforDebug()) {
			hideKeepRunningBuy();
			ToonInGameJNI.addMulligans(3);
			exposeKeepRunning();
			return;
		}
		// The alert cannot be cancelled, so only its OK button closes it.
		if (!ToonInGameJNI.isOnline() && !AlravanJNI.isMecoDeprecated()) {
			AlertDialog.Builder Builder = new AlertDialog.Builder(this);
    		Builder.setTitle(AlravanLocalization.Translate("purchase_failed"));
    		Builder.setMessage(AlravanLocalization.Translate("purchase_internet"))
    			.setPositiveButton(AlravanLocalization.Translate("ok"), new KeepRunningBuyDialogListener(this));
    		Builder.setCancelable(false);
    		AlertDialog alert = Builder.create();
    		alert.show();
		}
		else {
			// The native purchase callback is registered before the purchase starts so the result
			// has a receiver.
			registerGameUiPurchaseCallback();
			EconomyHelper.purchaseItem(this, "mulligans.mulligan.buy", mFrame);
		}
	}
	
	/**
	 * Handles the near-miss continue press, once per enabling of the buttons. A refused mulligan
	 * opens a currency popup; a granted one rewinds the run, restores the HUD and removes the
	 * near-miss views.
	 */
	public void nearMissKeepRunningButton() {
		if (mNearMissButtonsEnabled) {
			mNearMissButtonsEnabled = false;
		} else {
			return;
		}
		
        // The engine is told about the press before the mulligan is requested.
        ToonInGameJNI.keepRunningButtonFromNearMissPressed();

        // Launch buy screen if we don't have enough bucks.
        if (!ToonInGameJNI.requestMulligan(NEAR_MISS)) {
        	if (AlravanJNI.isTitan()) {
         	   Popup.tryShowPopup(CoinBuckExchangeDialogFragment.create(), "coin_buck_exchange_dialog_fragment",  this);
        	}else if (OutOfBucksPopup.canBeShown()) {
                Popup.tryShowPopup(OutOfBucksPopup.newInstance("near_miss"), "fragment_out_of_bucks", this);
         } else {
             Popup.tryShowPopup(BuckStorePopup.newInstance("near_miss"), "fragment_buck_store",  this);
         }
        	
            return;
        }

        long mulligansCost = EconomyHelper.getNumBucksToBuyItem("lt.mulligans.mulligan_comsume");
        mulligansCost += AlravanJNI.alravanEconomyModifyMulliganPriceForExperiment((int) mulligansCost);
        
        // Go to result state
        resumeGameEngine();
        // The engine is unpaused before it is told that the rewind was bought.
        ToonInGameJNI.boughtRewind();
        
        // if experiment inactive or control, enable HUD
        if (AlravanExperiments.getExperiment("lt_toonrunner_newhud") <= 1) {
            enableHud();
        } else {
            ToonInGameJNI.newHudDisplayHud(true);
        }
        
        animateViewSlideOutRight(mNearMissPinchMenu);       
        
        animateViewFadeOut(mNearMissOutro);
	}
	
	/**
	 * Handles the near-miss end press: counts one mulligan as used, has the engine end the run
	 * through quitGame(false), unpauses and removes the near-miss and pause views.
	 */
	public void nearMissQuitButton() {
		if (mNearMissButtonsEnabled) {
           ToonInGameJNI.setMulligansUsed(1);	// Always increment the mulligans used
           mNearMissButtonsEnabled = false;
        } else {
        	return;
        }
        
        // Go to result state
        ToonInGameJNI.endButtonFromNearMissPress();
         
         // Exit game in a special way
        ToonInGameJNI.quitGame(false);

        resumeGameEngine();
        
        animateViewSlideOutRight(mNearMissPinchMenu);
        
        animateViewFadeOut(mNearMissOutro);
        
        mPauseMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the near-miss outro with the first task's icon, the remaining count and a localized
	 * "you need N more" line, then slides it down.
	 */
	final void nearMissLevelOutro() {
		mNearMissOutro.setVisibility(View.VISIBLE);
		// isShown is true only if the outro and all of its ancestors are visible and attached, so
		// nothing is filled when a parent is hidden.
		if (mNearMissOutro.isShown()) {
			String taskType = ToonInGameJNI.getActiveLevelTaskType(0);
			boolean boostsAreActive = ToonInGameJNI.getBoostIsActive("boosts.multiplier");
			ImageView nearMissIcon = (ImageView)findViewById(R.id.outro_near_miss_icon_id);
			PatchingUtils.populateWithImage(this, LevelTaskHelper.getTaskIconName(taskType, boostsAreActive) + ".png", nearMissIcon);
			TextView needValView = (TextView)findViewById(R.id.outro_near_miss_need_val_id);
			int countRemaining = ToonInGameJNI.getActiveLevelTaskCountRemaining(0);
			// The count is padded with spaces, e.g. 4 becomes " 4 ".
			needValView.setText(String.format(" %d ", Integer.valueOf(countRemaining)));
			mNearMissOutroYouNeedView.setText(LevelTaskHelper.getTaskActionName(taskType));
			// The before view is the same view given the action name above, so a translation that
			// can be split replaces that name; one that cannot keeps the name and the padded
			// count.
			setupLocalizedYouNeedMore((TextView)findViewById(R.id.outro_near_miss_you_need_id), needValView,
					(TextView)findViewById(R.id.outro_near_miss_more_val_id), countRemaining);
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_near_miss_down);
			mNearMissOutro.startAnimation(a);
		}
	}
	
	/**
	 * Splits the translated "you need N more" sentence around the digits of count into three
	 * views. When the text contains "???", the count cannot be found, or the count is the whole
	 * sentence, the views are left as they were.
	 */
	final void setupLocalizedYouNeedMore(TextView beforeView, TextView countView, TextView afterView, int count) {
		String sentence = AlravanLocalization.Translate("you_need_more", "count", count);
		if (sentence.contains("???")) {
			return;
		}
		// Find where the digits of the count appear in the translated sentence,
		// so the text before and after it can go into their own views
		String countStr = String.valueOf(count);
		int start = 0;
		int end;
		// Scans for the first digit of count; start ends at its index and end at the index of its
		// last digit, or both become -1.
		while (true) {
			if (start >= sentence.length()) {
				end = -1;
				start = -1;
				break;
			}
			if (sentence.charAt(start) == countStr.charAt(0)) {
				int pos = start + 1;
				int matched = 1;
				int scanEnd = pos;
				// Non-digit characters between digits are skipped, so 1,234 in the text still
				// matches a count of 1234; a differing digit abandons this start position.
				for (; pos < sentence.length() && matched < countStr.length(); pos++) {
					scanEnd++;
					if (Character.isDigit(sentence.charAt(pos))) {
						if (countStr.charAt(matched) != sentence.charAt(pos)) {
							break;
						}
						matched++;
					}
				}
				// A single-digit count skips the inner loop, so end equals start.
				if (matched == countStr.length()) {
					end = scanEnd - 1;
					break;
				}
			}
			start++;
		}
		if (start != -1 && end != -1 && (start != 0 || end != sentence.length() - 1)) {
			// Sentence begins with the count: for "5 more" the count view gets "5 " and the after
			// view gets " more".
			if (start == 0) {
				beforeView.setText("");
				countView.setText(count + " ");
				end++;
				afterView.setText(sentence.substring(end));
				return;
			}
			// Sentence ends with the count: the before view gets everything before it and the
			// count view gets a leading space.
			if (end == sentence.length() - 1) {
				beforeView.setText(sentence.substring(0, start));
				countView.setText(" " + count);
				afterView.setText("");
				return;
			}
			// Count in the middle: for "You need 5 more", start and end are 9, giving "You need ",
			// " 5 " and " more".
			beforeView.setText(sentence.substring(0, start));
			countView.setText(" " + count + " ");
			end++;
			afterView.setText(sentence.substring(end));
		}
	}
	
	
	/**
	 * Slides out the menu named by the show flags, checking mShowKeepRunning first, and marks
	 * keep-running inactive.
	 */
	public void hideKeepRunning() {
	    if (mShowKeepRunning) {
	        animateViewSlideOutRight(mKeepRunningMenu);
	    } else if (mShowKeepRunningSoClose) {
	        animateViewSlideOutRight(mKeepRunningSocloseMenu);
	    }
		
		mKeepRunningActive = false;
	}
	
	/**
	 * Disables the buy button flag before fading the buy menu out.
	 */
	public void hideKeepRunningBuy() {
		mKeepRunningBuyButtonEnabled = false;
		animateViewFadeOut(mKeepRunningBuyMenu);
	}
	
	/**
	 * mLevelSuccess is read by continueRetryGame and quitGame and reset to false at the end of
	 * retryGame.
	 */
	public boolean getLevelSuccess() {
		return mLevelSuccess;
	}
	
	public boolean getIsNearMiss() {
		return mIsNearMiss;
	}
	
	public String getShindigActiveObjective() {
		return mShindigActiveObjective;
	}
	
	/*
	 * Animation Helpers (consolidated)
	 * 
	 */
	
	public void animateViewFadeOut(final View elem, int delayMs) {
		// Delayed fade-out: after delayMs it runs the one-argument fade-out, whose duration is 500
		// ms. With no delay, the fade uses the duration defined in menu_fade_out. It only acts on
		// a view that is shown when called.
		if (elem != null && elem.isShown()) {
			// Without animations the delay is still honoured, and the one-argument version then
			// just hides the view.
			if (m_doNoAnimations) {
				elem.postDelayed(new Runnable() {
					@Override
	                public void run() {
						animateViewFadeOut(elem);
					}
				}, delayMs);
			} else if (delayMs > 0) {
				elem.postDelayed(new Runnable() {
					@Override
	                public void run() {
						animateViewFadeOut(elem);
					}
				}, delayMs);
			}  else {
				Animation a = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
				if (m_doInstantAnimations) {
					a.setDuration(0);
				}

				elem.startAnimation(a);
				elem.setVisibility(View.GONE);
			}
		}
	}
			
	/**
	 * Hides a shown view with a 500 ms fade, or at once when animations are off or instant; a view
	 * that is not shown is ignored.
	 */
	public void animateViewFadeOut(View elem) {
		if (elem != null && elem.isShown()) {
			if (m_doNoAnimations) {
				elem.setVisibility(View.GONE);
			} else {
				Animation a = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
				// The fixed 500 ms overrides the resource duration, unlike the no-delay branch of
				// the two-argument version.
				a.setDuration(500);
				if (m_doInstantAnimations) {
					a.setDuration(0);
				}

				elem.startAnimation(a);
				elem.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fades in a view that is not yet shown. The work is posted so it runs after pending layout
	 * passes.
	 */
	public void animateViewFadeIn(View elem) {
		if (elem != null && !elem.isShown()) {
			final View viewElem = elem;
			
			// Post it in the thread, so we are sure that getWidth/Height is ready
			elem.post(new Runnable() {  
				public void run() {  
					if (m_doNoAnimations) {
						viewElem.setVisibility(View.VISIBLE);
					} else {
						Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.menu_fade_in);
			
						if (m_doInstantAnimations) {
							a.setDuration(0);
						}
			
						viewElem.startAnimation(a);
						viewElem.setVisibility(View.VISIBLE);
					}
				}  
			});
		}
	}
	
	/**
	 * Slides a shown view off to the right and hides it; the posted runnable runs after pending
	 * layout.
	 */
	public void animateViewSlideOutRight(View elem) {
		if (elem != null && elem.isShown()) {
			final View viewElem = elem;
			
			// Post it in the thread, so we are sure that getWidth/Height is ready
			elem.post(new Runnable() {  
				public void run() {  
					if (m_doNoAnimations) {
						viewElem.setVisibility(View.GONE);
					} else {
						Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.slide_right_off_screen);
			
						if (m_doInstantAnimations) {
							a.setDuration(0);
						}
			
						viewElem.startAnimation(a);
						viewElem.setVisibility(View.GONE);
					}
				}  
			});
		}
	}
	
	/**
	 * Slides a hidden view in from the right over 200 ms. It starts at the view's own width, or at
	 * the parent's width when offsetByRelativeWidth is true and the parent is a View.
	 */
	public void animateViewSlideInRight(View elem, boolean offsetByRelativeWidth) {
		if (elem == null || elem.isShown()) {
			return;
		}
		final View viewElem = elem;
		final boolean offsetByRW = offsetByRelativeWidth;
		
		// Post it in the thread, so we are sure that getWidth/Height is ready
		elem.post(new Runnable() {  
			public void run() {  
				if (m_doNoAnimations) {
					viewElem.setVisibility(View.VISIBLE);
				} else {
					// For example, a parent 1080 px wide with the offset flag starts the view 1080
					// px to the right and moves it to 0.
					int animationDX = viewElem.getWidth();
					if (offsetByRW && viewElem.getParent() instanceof View) {
						animationDX = ((View) viewElem.getParent()).getWidth();
					}
					TranslateAnimation a = new TranslateAnimation(animationDX, 0, 0, 0);
					a.setDuration(200);
	
					if (m_doInstantAnimations) {
						a.setDuration(0);
					} 
					// The view is made visible before the animation starts so the first frame is
					// drawn off to the right.
					viewElem.setVisibility(View.VISIBLE);
					viewElem.startAnimation(a);
				}
			}  
		});
	}

	/**
	 * Slides the level intro down at a linear rate and runs onExposeLevelIntroComplete when it
	 * ends. The view must be shown, or neither branch runs and the completion step is skipped.
	 */
	public void animateViewSlideDown(View elem) {
		if (elem != null && elem.isShown()) {
			if (m_doNoAnimations) {
				onExposeLevelIntroComplete();
			} else {
				Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.slide_down);
				a.setInterpolator(new LinearInterpolator());
				
				if (m_doInstantAnimations) {
					a.setDuration(0);
				}
				
				a.setAnimationListener(new AnimationListener(){
	
					@Override
					public void onAnimationStart(Animation animation) {
						// STUB FUNCTION
					}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						onExposeLevelIntroComplete();
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
						// STUB FUNCTION
					}
					
				});
				elem.startAnimation(a);
			}
		}
	}
	
	/**
	 * Finishes the level intro: fades it out after 2 s, enables the classic HUD unless the new HUD
	 * is on, sets results state 0 so the polling loop refreshes the HUD, restores touch, plays the
	 * goal sound and shows boost effects.
	 */
	final void onExposeLevelIntroComplete(){
		animateViewFadeOut(mLevelIntroMenu, 2000);
		
		// don't enable hud for new hud
		if (AlravanExperiments.getExperiment("lt_toonrunner_newhud") <= 1) {
		enableHud();
		}
		// State 0 puts updateActivityRunnable on the HUD branch.
		mGameResultsLayout.setGameResultsState(0);
		
		mView.setTouchEnabled(true);
		AlravanJNI.playUISoundGroupEvent("HUD", "GoalAppear");	// Cue for tutorial level
		tryShowBoostEffects();
		// pause right away if we are not in focus
		if (!hasWindowFocus()||m_ActivityIsPaused) {
            // If focus was lost during the intro, the game pauses as soon as it starts.
            showPauseMenuAndPauseGame();
		}
	}
	
	/**
	 * Plays the outro slide on a shown view, then moves on to the slide-up. Instant animations
	 * cannot report an end through the listener timing, so a runnable is posted after 4.5 s
	 * instead.
	 */
	public void animateViewSlideOutro(View elem) {
		if (elem != null && elem.isShown()) {
			if (m_doNoAnimations) {
				animateViewSlideOutroUp();
			} else { 
				Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.slide_outro);
				
				if (m_doInstantAnimations) {
					a.setDuration(0);
					elem.startAnimation(a);
					elem.postDelayed(new ToonInGameActivity$33(this), 4500);
				} else {
					elem.startAnimation(a);

					// The listener is attached after startAnimation.
					a.setAnimationListener(new ToonInGameActivity$34(this));
				}
			}
		}
	}
	
	/**
	 * Slides the level outro up and then hides both outros and hands the HUD back to the engine;
	 * without animations it does this at once.
	 */
	public void animateViewSlideOutroUp() {
		if (m_doNoAnimations) {
			mLevelOutro.setVisibility(View.GONE);
			hideLevelOutro();
		} else {
			Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.slide_outro_up);
			if (m_doInstantAnimations) {
				a.setDuration(0);
			}

			mLevelOutro.startAnimation(a);

			a.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// STUB FUNCTION
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hideLevelOutro();
					mLevelOutro.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// STUB FUNCTION
				}
			});
		}
	}
	
	/**
	 * Flashes the score multiplier banner. The engine's multiplier minus 2 indexes
	 * mBonusResources, so x2 to x5 map to indices 0 to 3, e.g. x4 gives index 2 and the 4x icon;
	 * any other value shows nothing.
	 */
	final void showScoreBonus() {
		String scoreBonusStr = ToonInGameJNI.getScoreBonusStr();
		int multVal = ToonInGameJNI.getScoreBonusXCount() - 2;
		
		if(multVal < 0 || multVal > 3) {
			// Invalid value
			return;
		}
		
		ArrayList<View> arr = new ArrayList<View>();
		arr.add(mScoreBonusBack);
		arr.add(mScoreBonusIcon);
		arr.add(mScoreBonusText);
		
		// Set Resources
		final int multRes = mBonusResources[multVal];
		mScoreBonusIcon.setImageResource(multRes);
		mScoreBonusText.setText(scoreBonusStr);
				
	
		// The back, icon and text each get a 200 ms alpha animation; a view that is already
		// visible animates from 1 to 1, so it stays solid while its listener starts over.
		for(View v : arr) {
			boolean isShowing = true;
			if(v.getVisibility() == View.VISIBLE) {
				isShowing = true;
			}
			else {
				v.setVisibility(View.VISIBLE);
				isShowing = false;
			}
			
			float fromAlpha = 0.0f;
			if(isShowing) {
				fromAlpha = 1.0f;
			}
			AlphaAnimation a = new AlphaAnimation(fromAlpha, 1.0f);
			
			a.setDuration(200);
			// Each view gets its own HideViewAnimationListener, created with this activity and the
			// view.
			a.setAnimationListener(new HideViewAnimationListener(this, v));
			v.clearAnimation();
			v.startAnimation(a);
		}
	}

	/**
	 * Shows a 2 s goal-complete toaster unless the first task is ReachEnd.
	 */
	public void animateGoalComplete() {
		// Show toaster
		String objProg = ToonInGameJNI.getActiveLevelTaskType(0);
		if (objProg.compareTo("ReachEnd") != 0) 
			animateInfoMessageToaster(AlravanLocalization.Translate("goal_complete"), 2000, true);
	}
	
	/**
	 * Shows the three-slot loot toaster for objective, points and coins, fades it in and fades it
	 * out 2 s after the fade-in ends. A slot is hidden when its count is -1 or lower, and the
	 * objective slot is also hidden for ReachEnd and Score tasks.
	 */
	public void animateDaffyRewardToaster() {
		mDaffyRewardToasterView.setVisibility(View.VISIBLE);
		
		int[] daffyLoot = {
			ToonInGameJNI.getDaffyLootObjCount(),
			ToonInGameJNI.getDaffyLootPointsCount(),
			ToonInGameJNI.getDaffyLootCoinCount()
		};
		boolean setIconMargin = false;
		for (int i = 0; i < daffyLoot.length; i++) {
			// US number format groups digits, e.g. 12345 becomes 12,345.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			mDaffyRewardToasterTextViews[i].setText(nf.format(daffyLoot[i]));
			if (daffyLoot[i] <= -1) {
				mDaffyRewardToasterTextViews[i].setVisibility(View.GONE);
				mDaffyRewardToasterIconImages[i].setVisibility(View.GONE);
			} else {
				if (i == 0) {
					String taskType = ToonInGameJNI.getActiveLevelTaskType(0);
					if (taskType.compareTo("ReachEnd") == 0 || taskType.compareTo("Score") == 0) {
						// disable icon
						mDaffyRewardToasterTextViews[i].setVisibility(View.GONE);
						mDaffyRewardToasterIconImages[i].setVisibility(View.GONE);
						continue;
					} else {
						PatchingUtils.populateWithImage(this, LevelTaskHelper.getTaskIconName(taskType, ToonInGameJNI.getBoostIsActive("boosts.multiplier")) + ".png", mDaffyRewardToasterIconImages[i]);
						mDaffyRewardToasterTextViews[i].setVisibility(View.VISIBLE);
						mDaffyRewardToasterIconImages[i].setVisibility(View.VISIBLE);
					}
				} else {
					mDaffyRewardToasterTextViews[i].setVisibility(View.VISIBLE);
					mDaffyRewardToasterIconImages[i].setVisibility(View.VISIBLE);
				}
				// The first visible slot gets no left margin and later ones get the dimension
				// margin; for example with the objective slot hidden, points sits flush and coins
				// is indented.
				if (!setIconMargin) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mDaffyRewardToasterIconImages[i].getLayoutParams();
					params.leftMargin = 0;
					mDaffyRewardToasterIconImages[i].setLayoutParams(params);
					setIconMargin = true;
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mDaffyRewardToasterIconImages[i].getLayoutParams();
					params.leftMargin = getResources().getDimensionPixelSize(R.dimen.daffy_loot_toaster_item_margin_left);
					mDaffyRewardToasterIconImages[i].setLayoutParams(params);
				}
				
			}
		}
		
		// The end listener is attached after the animation starts and schedules the fade-out.
		Animation a = AnimationUtils.loadAnimation(this, R.anim.info_message_fade_in);
		mDaffyRewardToasterView.startAnimation(a);

		a.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// STUB FUNCTION
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDaffyRewardToasterView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation a = AnimationUtils.loadAnimation(ToonInGameActivity.this, R.anim.info_message_fade_out);
						mDaffyRewardToasterView.startAnimation(a);
						mDaffyRewardToasterView.setVisibility(View.GONE);
					}
				}, 2000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// STUB FUNCTION
			}
		});
	}
	
	/**
	 * Shows the engine's info toaster, translating its message key and turning its duration in
	 * seconds into milliseconds, e.g. 1.5 becomes 1500.
	 */
	public void animateInfoMessageToaster() {
		// Translate the message key from the engine
		String mfs = AlravanLocalization.Translate(ToonInGameJNI.getInfoToasterMessage());
		long duration = (long)(1000.0f * ToonInGameJNI.getInfoToasterDuration());
		animateInfoMessageToaster(mfs,duration, false);
	}
	/**
	 * Shows the double-coin message for 2 s.
	 */
	public void animate2xCoinBonus() {
		String mfs = AlravanLocalization.Translate("2x_coin_bonus");
		animateInfoMessageToaster(mfs, 2000, false);
	}
	
	/**
	 * Common toaster path: requests the native background fade, shows the text and fades it in.
	 * Without animations a runnable is posted after 2.25 s; otherwise an
	 * InfoMessageAnimationListener takes over once the duration is 0 or more.
	 */
	private void animateInfoMessageToaster(String message, final long duration, final boolean isGoalComplete) {
		showToasterBG();
		mInfoMessageToasterView.setVisibility(View.VISIBLE);
		mInfoMessageTextView.setVisibility(View.VISIBLE);
		mInfoMessageTextView.setText(message);
		
		if (m_doNoAnimations) {
			mInfoMessageToasterView.postDelayed(new ToonInGameActivity$35(this, isGoalComplete), 2250);
		} else {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.info_message_fade_in);
			
			// A duration of 0 or less makes the fade-in immediate.
			if (m_doInstantAnimations || duration <= 0) {
				a.setDuration(0);
			}
	
			mInfoMessageToasterView.startAnimation(a);
	
			// A negative duration attaches no listener, so nothing here schedules the toaster's
			// removal.
			if (duration >= 0) {
				a.setAnimationListener(new InfoMessageAnimationListener(this, duration, isGoalComplete));
			}
		}
	}
	
	/**
	 * Passes the top edge of the toaster's on-screen rectangle to the engine, which draws the
	 * background behind it.
	 */
	private void showToasterBG() {
		Rect rectf = new Rect();
		mInfoMessageToasterView.getGlobalVisibleRect(rectf);
		ToonInGameJNI.fadeInToasterBG(rectf.top, 0);
	}
	
	public void markForStoreInsteadOfMapOnReturn() {
		mMarkForStoreInsteadOfMapOnReturn = true;
	}
	
	/**
	 * Hides both outros and tells the engine to display its HUD again.
	 */
	public void hideLevelOutro() {
		mLevelOutro.setVisibility(View.GONE);
		mNearMissOutro.setVisibility(View.GONE);
		ToonInGameJNI.newHudDisplayHud(true); //re-enable the hud
	}
	
	/**
	 * Clears the spinner boosts of the active level.
	 */
	public void clearBoostsForSelectedLevel() {
		BoostSpinnerManager.getInstance().clearBoosts(ToonInGameJNI.getActiveLevelId());
	}
	
	/**
	 * Shows or hides the tap-to-skip text on the UI thread; showing it also hides the special
	 * ability button.
	 */
	public void displayTapAny(boolean isVisible) {
		final boolean isVizi = isVisible;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isVizi) {
					mTapAnywhereView.setVisibility(View.VISIBLE);
					displaySpecialButton(false);
				} else {
					mTapAnywhereView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Posts the special button visibility change to the UI thread.
	 */
	public void displaySpecialButton(boolean isVisible) {
		runOnUiThread(new ToonInGameActivity$25(this, isVisible));
		
	}
	
	public void pauseUntilTapped() {
		runOnUiThread(new ToonInGameActivity$23(this));
	}
	
	public void pauseButtonPressedCB() {
		runOnUiThread(new ToonInGameActivity$17(this));
	}
	
	/**
	 * Blocks touch and pauses the engine; rendering keeps running.
	 */
	public void pauseGameEngine() {
		mView.setTouchEnabled(false);
		ToonInGameJNI.setPaused(true);
	}
	
	/**
	 * Reverses pauseGameEngine and also restarts rendering, which undoes a prior mView.onPause.
	 */
	public void resumeGameEngine() {
		mView.setTouchEnabled(true);
		ToonInGameJNI.setPaused(false);
		mView.onResume();
	}
	
	public void enablePauseButton(boolean enable) {
		mPauseButton.setEnabled(enable);
	}
	
	/**
	 * Posts ShowHudRunnable to the UI thread.
	 */
	public void enableHud() {
		runOnUiThread(new ShowHudRunnable(this));
	}
	
	/**
	 * Requests the background fade with the toaster's current position, then shows the toaster on
	 * the UI thread, where the background is requested again.
	 */
	public void exposeInfoToaster() {
		showToasterBG();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animateInfoMessageToaster();
				
			}
			
		});
	}
	
	public void exposeDaffyRewardToaster() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animateDaffyRewardToaster();
				
			}
		});
	}
	
	public void exposeGoalComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animateGoalComplete();
			}
		});
	}
	
	/**
	 * Setting state 1 makes the next polling step build the results screen.
	 */
	public void exposeGameResults() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGameResultsLayout.setGameResultsState(1);
			}
		});
	}
	
	public void exposeFtuePopup() {
		runOnUiThread(new ToonInGameActivity$63(this));
	}
	
	/**
	 * Closes the first-time popup and resumes play, re-enabling the controls and the engine.
	 */
	public void hideFtuePopup() {
		mPauseButton.setEnabled(true);
		mSpecialAbilityImageView.setEnabled(true);
		mSpecialAbilityTappableView.setEnabled(true);
		ToonInGameJNI.keepRunningResume();
		resumeGameEngine();
		animateViewFadeOut(mFtuePopupView);
	}

	
	public void showFooterA() {
		runOnUiThread(new ToonInGameActivity$21(this));
	}
	
	public void showFooterB() {
		runOnUiThread(new ToonInGameActivity$22(this));
	}
	
	/**
	 * Stops the polling loop, releases the native reference to this activity, covers the GL view,
	 * pauses rendering, the engine and all audio, and marks the game to pause on return unless the
	 * ability tutorial or the loading screen was up.
	 */
	@Override
	public void onPause() {
		super.onPause();
		m_updateActivity = false;
		// The native side should not call UI methods on this activity while it is paused; onResume
		// registers the callbacks again.
		ToonInGameJNI.releaseGameActivityReference();
		
		BatteryManager.unregisterListener(this);
		
		mGLBlockerView.setVisibility(View.VISIBLE);
		mView.onPause();
		ToonInGameJNI.onPause();
		AudioWrapperJNI.PauseBackgroundMusic();
		AudioWrapperJNI.PauseAllSounds();
		mPauseGameOnReturn = true;

		if(mSpecialAbilityTutorialOn || mGameLoadingScreen.getVisibility() == View.VISIBLE) {
			mPauseGameOnReturn = false;
		}
		
		if (m_interstitialAd != null) {
			m_interstitialAd.onPauseActivity();
		}
		
		// A countdown in progress is dropped.
		m_pauseDelayHandler.removeCallbacks(pauseDelayRunnable);
	}
	
	/**
	 * Restores the screen after a pause. The results state decides the path: results already
	 * reached move to state 1, a pending pause while the engine is on the map returns to the map
	 * and stops here, and otherwise state 0 is restored. The rest restarts rendering and polling
	 * and opens the pause menu if one is pending.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		m_updateActivity = true;
		registerGameUiCallbacks();
				
		// A sticky reward event that arrived while away is handled now.
		Watch2EarnCongratsEvent event = EventBus.getDefault().getStickyEvent(Watch2EarnCongratsEvent.class);
		if(event != null)
			onEventMainThread(event);
		
		if (ToonInGameJNI.isInResultsScreen() && mGameResultsLayout.getGameResultsState() == 0) {
			Log.v("gameresultstate", "onResume, setGameResultsState to 1");
			mGameResultsLayout.setGameResultsState(1);
		} else {
			// This early return skips the rest, so the blocker stays visible and the battery
			// listener and polling loop are not restarted.
			if (mPauseGameOnReturn && ToonInGameJNI.isInToonMapState()) {
				if (mGameResultsLayout.getGameResultsState() < 0) {
					Log.v("gameresultstate", "onResume condition 1, setGameResultsState to 0");
					mGameResultsLayout.setGameResultsState(0); 
				}
				ToonInGameJNI.returnToMapView();
				return;
			}
			if (mGameResultsLayout.getGameResultsState() <= 0) {
				Log.v("gameresultstate", "onResume condition 2, setGameResultsState to 0");
				mGameResultsLayout.setGameResultsState(0);
				// Caches the first task's required count for the HUD progress text.
				countRequired = ToonInGameJNI.getActiveLevelTaskCountRequired(0);
			}
		}
		mView.onResume();
		ToonInGameJNI.clearFrameCount();
		mActivityDone = false;
		// Called directly to start the polling loop again, since onPause's flag stopped it.
		updateActivityRunnable();
		
		// During a cinematic the engine is simply resumed; otherwise the player returns to the
		// pause menu.
		if (mPauseGameOnReturn) {
			if (ToonInGameJNI.isInCinematic()) {
				resumeGameEngine();
			} else {
				showPauseMenuAndPauseGame();
			}
			mPauseGameOnReturn = false;
		}
		
		mGLBlockerView.setVisibility(View.GONE);
		BatteryManager.registerListener(this);
		
		// Keeps audio paused while the pause menu is up.
		if (mPauseMenu.getVisibility() == View.VISIBLE) {
			AudioWrapperJNI.PauseBackgroundMusic();
			AudioWrapperJNI.PauseAllSounds();
		} 
		
		if (m_interstitialAd != null) {
			m_interstitialAd.onResumeActivity();
		}
	}
	
	/**
	 * Puts the loading screen up on the UI thread while the engine unloads.
	 */
	public void gameIsUnloading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Show the loading screen.	
				if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
					((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).setLoadingState(true, false, false, ToonInGameActivity.this, mCurrentLevel);
				} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout){
					((GameLoadingScreenGenericLayout) mGameLoadingScreen).setLoadingState(true, mCurrentLevel);
				}
				}
			});
	}

	/**
	 * Back closes the topmost thing in priority order: card popup, special unlock, cinematic,
	 * results, pause menu, keep-running menu, near-miss menu; with none of those up it pauses. It
	 * does nothing during loading or the countdown.
	 */
	@Override
	public void onBackPressed() {
		if (mGameLoadingScreen.getVisibility() == View.VISIBLE || mInPauseDelay) {
			// Block back presses in the loading screen
			return;
		}
		
		if (mGameResultsLayout.isCardFoundPopupShowing()) {
			mGameResultsLayout.onCardFoundDismissed();
		} else if (mGameResultsLayout.isSpecialUnlockShowing()) {
			mGameResultsLayout.hideSpecialUnlock();
		} else if (ToonInGameJNI.isInCinematic()) {
			ToonInGameJNI.skipCinematic();
		} else if (mGameResultsLayout.getGameResultsState() > 0) {
			mGameResultsLayout.onBackPressed();
		} else if (mPauseMenu.getVisibility() == View.VISIBLE) {
			hidePauseMenuAndResumeGame();
		} else if (mKeepRunningMenu.getVisibility() == View.VISIBLE) {
			handleKeepRunningQuitButton();
		} else if (mNearMissPinchMenu.getVisibility() == View.VISIBLE) {
			nearMissQuitButton();
		} else {
			showPauseMenuAndPauseGame();
		}
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Always marks the state as destroyed, so onCreate sends a recreated instance to the map.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVE_STATE_DESTRUCTION, true);
		super.onSaveInstanceState(outState);
	}
	

	
	/**
	 * Removes the GL view, detaches the results listeners, destroys the banner and cancels every
	 * pending post before nulling the handlers, runnables and key views. Later null checks in
	 * quitFromPauseMenu, removeTimerFireEvent and continueRetryGame rely on these nulls.
	 */
	@Override
	public void onDestroy() {

		// View Cleanup
		if (mView != null) {
			if (mFrame != null) {
				mFrame.removeView(mView);
			}
			mView = null;
		}
		
		if (mGameResultsLayout != null) {
			mGameResultsLayout.detachListeners();
			mGameResultsLayout = null;
		}
		
		// Banner Ad Cleanup
		if (m_bannerView != null) {
			m_bannerView.destroy();
			m_bannerView = null;
		}
		
		// Clear Handlers
		if (m_pauseDelayHandler != null) {
			// Passing null removes every callback and message queued on the handler.
			m_pauseDelayHandler.removeCallbacksAndMessages(null);
			m_pauseDelayHandler = null;
		}
		
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}
		
		// Clear Runnables
		mActivityRunnable = null;
		timerRunnable = null;
		pauseDelayRunnable = null;
		
		// Clear Views
		mGameLoadingScreen = null;
		mBoostSelectLayout = null;
		mPauseMenu = null;		
		
		super.onDestroy();
	}
    
	/**
	 * After an interstitial closes, audio resumes, the ad is released and a retry continues if the
	 * results screen is up.
	 */
	@Override
    public void onDismissedAd(String agencyName, boolean adWasCompleted) {
		AudioWrapperJNI.ResumeAllSounds();
		AudioWrapperJNI.ResumeBackgroundMusic();
		
		destroyInterstitialAd();
		
		if (ToonInGameJNI.isInResultsScreen()) {
			continueRetryGame();
		}
    }
    
	/**
	 * Reports a displayed ad with a tag of level and attempt, e.g. level 12 attempt 3 gives
	 * "12_3", or an empty tag when the level id is 0 or less.
	 */
	@Override
    public void onDisplayedAd(String agencyName) {
		String levelAndAttempt = "";
		int currentLevel = ToonInGameJNI.getActiveLevelId();
		int attempt = ToonInGameJNI.getActiveLevelNumAttempts();
		if (currentLevel > 0) {
			levelAndAttempt = currentLevel + "_" + attempt;
		}
		// An interstitial showing cancels the timeout timer and pauses audio while it plays.
		if (agencyName.equals("MOB_ALRAVAN_I12")) {
	        removeTimerFireEvent();

			AudioWrapperJNI.PauseAllSounds();
			AudioWrapperJNI.PauseBackgroundMusic();
			AlravanTrackConstants.ztCount(97, agencyName, "", "success", "on_attempt", "", levelAndAttempt, 1);
		} else if (agencyName.equals("MOB_ALRAVAN_BAN")) {
			// A banner is reported as on_attempt when a banner view exists, else as on_start.
			if (m_bannerView != null) {
				AlravanTrackConstants.ztCount(98, agencyName, "", "success", "on_attempt", "", levelAndAttempt, 1);
			} else {
				AlravanTrackConstants.ztCount(98, agencyName, "", "success", "on_start", "", levelAndAttempt, 1);                   
			}
    	}
    }

	/**
	 * Audio pauses when the user taps into an ad.
	 */
	@Override
    public void onClickedAd(String agencyName) {
	   	AudioWrapperJNI.PauseAllSounds();
	   	AudioWrapperJNI.PauseBackgroundMusic();
    }
    
	@Override
    public void onSkippedAd(String agencyName) {
    
    }
	
	/**
	 * Timeout reached with no ad: the timer is cancelled, the ad released and the retry goes
	 * ahead.
	 */
	final void adTimeoutHit() {
        // Enough time has passed, if the Ad has not been served, proceed without an ad
		removeTimerFireEvent();   
        
		destroyInterstitialAd();
		continueRetryGame();
	}
	
	/**
	 * Posts AdFinishedOrFailedEvent and cancels a pending timeout; both handler and runnable may
	 * already be null after onDestroy.
	 */
	private void removeTimerFireEvent() {   
		EventBus.getDefault().post(new AdFinishedOrFailedEvent());

		if(timerHandler != null && timerRunnable != null){
			timerHandler.removeCallbacks(timerRunnable);
        }
	}
	 
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that builds the
	 * activity.
	 */
	Handler timerHandler = new Handler();
	
	/**
	 * Timeout: if no ad is served by the timeout, proceed with the normal retry workflow
	 */
	Runnable timerRunnable = new Runnable() {
        // The finished event is posted again after adTimeoutHit has already posted one through
        // removeTimerFireEvent.
        @Override
        public void run() {
        	adTimeoutHit();
        	EventBus.getDefault().post(new AdFinishedOrFailedEvent());
        }
    };
	
    public void exposeAbilityTutorial(){
    	runOnUiThread(new ToonInGameActivity$64(this));
    }
	
	/**
	 * Runs on the calling thread, unlike most expose methods, and enables the buy button before
	 * fading the menu in.
	 */
	public void exposeKeepRunningBuy(){
		mKeepRunningBuyButtonEnabled = true;
		animateViewFadeIn(mKeepRunningBuyMenu);
		AlravanJNI.playUISoundGroupEvent("Menu", "KeepRunning");
	}
	
	/**
	 * Posts ShowKeepRunningRunnable to the UI thread.
	 */
	public void exposeKeepRunning(){
		runOnUiThread(new ShowKeepRunningRunnable(this));
	}

	public void exposeLevelIntro(){
		runOnUiThread(new ShowLevelIntroRunnable(this));
	}

	public void exposeLevelOutro(){
		runOnUiThread(new ToonInGameActivity$55(this));
	}

	
	public void exposeNearMissPinch(){
		runOnUiThread(new ToonInGameActivity$58(this));
	}

	/**
	 * The engine passes an int; any non-zero value means visible.
	 */
	public void exposeTapAnywhere(int enable) {
		displayTapAny(enable != 0);
	}
	
	public void exposeSpecialButton(int enable) {
		displaySpecialButton(enable != 0);
	}
	
	/**
	 * Shows the banner container and tells the banner view it is visible, unless the container is
	 * missing or the activity is finishing.
	 */
	public void showBannerAd() {
		ViewGroup bannerAdContainer = (ViewGroup) findViewById(R.id.zade_banner);
		if (bannerAdContainer != null && !isFinishing()) {
			bannerAdContainer.setVisibility(View.VISIBLE);
			m_isBannerAdDisplaying = true;
			m_bannerView.onViewShown();
		}
	}
	
	public boolean isBannerAdDisplaying() {
		return m_isBannerAdDisplaying;
	}
	
	/**
	 * Hides the banner only when one is marked as displaying, clearing the container's children
	 * and telling the banner view.
	 */
	public void hideBannerAd() {
		if (isBannerAdDisplaying()) {
			ViewGroup bannerAdContainer = (ViewGroup) findViewById(R.id.zade_banner);
			if (bannerAdContainer != null) {
				bannerAdContainer.setVisibility(View.INVISIBLE);
				m_isBannerAdDisplaying = false;
				bannerAdContainer.removeAllViews();
				m_bannerView.onViewHidden();
			}
		}
	}
	
	final void setupBannerAds() {
	}

	/**
	 * Expanded banner ads play silent, other ads use the background music volume, and background
	 * music is not kept playing during ads.
	 */
	@Override
	public float getVolumeForExpandedBannerAd(String arg0) {
		return 0;
	}

	@Override
	public float getVolumeForAd(String placement) {
		return AudioWrapperJNI.GetBackgroundVolume();
	}

	@Override
	public boolean shouldPlayBackgroundMusic() {
		return false;
	}

	/**
	 * A failed banner is reported with fail and on_attempt, hidden if shown, and the loading
	 * screen is told; a failed interstitial only cancels the timeout.
	 */
	@Override
	public void onFailedAd(String placement) {
		if (placement.equals("MOB_ALRAVAN_BAN")) {
			int currentLevel = ToonInGameJNI.getActiveLevelId();
			int attempt = ToonInGameJNI.getActiveLevelNumAttempts();
			AlravanTrackConstants.ztCount(98, placement, "", "fail", "on_attempt", "",
					currentLevel > 0 ? currentLevel + "_" + attempt : "", 1);
			if (m_isBannerAdDisplaying) {
				hideBannerAd();
			}
			if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
				((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).onBannerAdFailed();
			}
		} else if (placement.equals("MOB_ALRAVAN_I12")) {
			removeTimerFireEvent();
		}
	}

	/**
	 * A failed interstitial load cancels the timer and releases the ad; the retry continues only
	 * if the results screen is up and the player pressed retry.
	 */
	@Override
	public void onFailedToLoadAd(String placement) {
		if (placement.equals("MOB_ALRAVAN_I12")) {
			removeTimerFireEvent();
			// Must have tried and failed to Load Ad
			destroyInterstitialAd();
			if (ToonInGameJNI.isInResultsScreen() && m_retryButtonPressed) {
				continueRetryGame();
			}
		}
	}

	/**
	 * A loaded interstitial is shown only if the retry button is still pending and the app is
	 * visible and not finishing; a loaded banner is shown under the same visibility rules and the
	 * loading screen resumes its banner.
	 */
	@Override
	public void onLoadedAd(String placement) {
		if (placement.equals("MOB_ALRAVAN_I12")) {
			removeTimerFireEvent();
        	if(m_interstitialAd != null 
        			&& m_interstitialAd.isLoaded() 
        			&& ToonApplication.isApplicationVisible()
        			&& !isFinishing()
        			&& m_retryButtonPressed) {
        		m_interstitialAd.show();
        	}
		} else if (placement.equals("MOB_ALRAVAN_BAN")) {
			if (m_bannerView != null && ToonApplication.isApplicationVisible() && !isFinishing()) {
				showBannerAd();
			}
			if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			    ((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).resumeBannerAd();
			}
		}
	}

	/**
	 * A failed interstitial display is reported, the ad is released and the retry continues if the
	 * results screen is up.
	 */
	@Override
	public void onFailedToDisplayAd(String placement) {
		int currentLevel = ToonInGameJNI.getActiveLevelId();
    	int attempt = ToonInGameJNI.getActiveLevelNumAttempts();
    	String levelAndAttempt = "";
    	if (currentLevel > 0) {
    		levelAndAttempt = currentLevel + "_" + attempt;
    	}
    	if (placement.equals("MOB_ALRAVAN_I12")) {
    		removeTimerFireEvent();
    		AlravanTrackConstants.ztCount(97, placement, "", "fail", "on_attempt", "", levelAndAttempt, 1);
    		destroyInterstitialAd();
    		if (ToonInGameJNI.isInResultsScreen()) {
    			continueRetryGame();
    		}
    	}
	}

	@Override
	public void onFailedMemoryThreshold(String event, String placement) {
		
	}

	/**
	 * Released and nulled by destroyInterstitialAd; while null, retryGame continues without
	 * waiting for an ad.
	 */
	private InterstitialAd m_interstitialAd = null;
	BannerView m_bannerView = null;
	private boolean m_isBannerAdDisplaying = false;
	
	/**
	 * True between onResume and onPause; the polling loop and several event handlers act only
	 * while it is set.
	 */
	private boolean m_updateActivity = false;
	boolean m_doInstantAnimations = false;
	/**
	 * When true, the animation helpers switch visibility directly instead of animating.
	 */
	boolean m_doNoAnimations = false;
	
	/**
	 * Static, so it reports the most recent onCreate of any instance.
	 */
	public static boolean onCreateWasRedirected() {
		return mOnCreateWasRedirected;
	}
	private static boolean mOnCreateWasRedirected = false;
	
	/**
	 * Restarts the level for another attempt. It counts the attempt, reports the retry with the
	 * stars earned by the last score, rebuilds objectives and star bars, resets the level, hides
	 * the HUD, unpauses the engine and shows the loading screen, then spends energy. Without a GL
	 * view it only clears the retry flag.
	 */
	private void continueRetryGame() {
		m_retryButtonPressed = false;
        if (mView != null) {        
            ToonInGameJNI.incActiveLevelNumAttempts();         
            HelpSurveyPopup.displayCount++;
            updateShindig();
            // Score and stars are read before resetActiveLevel(true) below, which starts the level
            // over.
            if(ToonInGameJNI.isLevelIdValid(ToonInGameJNI.getActiveLevelId())) {
        		int score = ToonInGameJNI.getPlayerScore();
                int stars = ToonInGameJNI.getActiveLevelStarsForScore(score);
                ToonInGameJNI.retryFromGCButtonPressed(getLevelSuccess(),
    					stars);
            }
            setupObjectives();
            resetHudStarFill();
            ToonInGameJNI.resetActiveLevel(true);
            hideHud();
            mPauseButton.setEnabled(true);
            // The engine is unpaused before retryLevel so the new run can start.
            ToonInGameJNI.setPaused(false);
            ToonInGameJNI.retryLevel();
            mView.onResume();       
            mView.setTouchEnabled(true);
            if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
            	((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).setLoadingState(true, false, true, ToonInGameActivity.this, mCurrentLevel);
            } else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout){
            	((GameLoadingScreenGenericLayout) mGameLoadingScreen).setLoadingState(true,  mCurrentLevel);
            }
    		ToonInGameJNI.energyMgrDecrementEnergy();
    		// From here a crash grants a life back; quitGame and quitFromPauseMenu clear this
    		// again.
    		ToonApplication.setGrantLifeOnCrash(); //After a level starts, grant a life on crash

        } 
	}

	/**
	 * Starts a retry from the results screen. Offline or with no ad object it continues at once;
	 * with a loaded ad it asks the SDK to show it; otherwise it waits for the ad behind a
	 * connecting popup until the timeout. The success and near-miss flags are cleared last, after
	 * any immediate continue has used them.
	 */
	public void retryGame() {
		m_retryButtonPressed = true;
		
        if (AlravanJNI.isNetworkConnected()){
        	if ( m_interstitialAd == null ) {
        		continueRetryGame();
        	} else {
		        if ( m_interstitialAd.isLoaded() ) {
		        	SDK.onShowInteristitial();
		        } else {
		        	if (timerHandler != null && timerRunnable != null) {
		        		
		        		// The configured timeout is in seconds, e.g. 5 gives 5000 ms.
		        		timerHandler.postDelayed(timerRunnable,
		                        AlravanConfigManager.getAdTimeoutTime()*1000);
	                    
		                // Display a connecting overlay until either the Ad is served
		                // or we reach the timeout
		                final Popup popup = ConnectingPopup.newInstance(false);
		                Popup.tryShowPopup(popup, "fragment_connecting",  this);
		        	}
		        }
        	}
        } 
        else {
            continueRetryGame();
        }
        
        // Cleared after continueRetryGame may have run, so an immediate retry still reports the
        // finished attempt's result.
        mLevelSuccess = false;
        mIsNearMiss = false;
	}
        
	
	/**
	 * Releases the interstitial so later retries skip the ad path.
	 */
	private void destroyInterstitialAd() {
		if ( m_interstitialAd != null ) {
			m_interstitialAd.destroy();
			m_interstitialAd = null;
		}
	}
	
	public void precacheInterstitialAd(){
		SDK.onShowInteristitial();
	}
	
	/**
	 * Hides the top HUD, pause button and special ability. Off the main thread it reposts itself
	 * to the UI thread.
	 */
	public void hideHud() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mTopHudMenu.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.GONE);
			ToonInGameJNI.displaySpecialOnHud(false);
			mSpecialAbilityImageView.setEnabled(false);
			mSpecialAbilityTappableView.setEnabled(false);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideHud();
				}
			});
		}
	}	
	
	/**
	 * Leaves the level: shows the loading screen, reports the quit and resets the level. With
	 * showAdPlease it triggers an interstitial and goes to the map, or to the card event view if a
	 * card was just collected from an event; without it, it goes to the card collection view.
	 */
	public void quitGame(boolean showAdPlease) {
		ToonApplication.resetGrantLifeOnCrash();
		
		// Show the loading screen.
		if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).setLoadingState(true, false, false, ToonInGameActivity.this, mCurrentLevel);
		} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout){
			((GameLoadingScreenGenericLayout) mGameLoadingScreen).setLoadingState(true,  mCurrentLevel);
		}
		
		ToonInGameJNI.quitFromGCButtonPressed(getLevelSuccess());
		
		ToonInGameJNI.resetActiveLevel(false);

		if (showAdPlease) {
			EventBus.getDefault().post(new AdTriggerEvent("AdTypeInterstitial", "MOB_ALRAVAN_I12"));
			if (!ToonInGameJNI.isCardJustCollectedFromEvent(ToonInGameJNI.getCardTypeCollectedThisTurn())) {
				ToonInGameJNI.returnToMapView();
			} else {
				AlravanJNI.ztCardCollectionEventStatus("next_click");
				ToonInGameJNI.returnToCardCollectionEventView();
			}
		} else {
			ToonInGameJNI.returnToCardCollectionView();
		}
	}
	
	public void returnToMapSelect() {
		runOnUiThread(new EndOfRunRunnable(this));
	}
	
	public void returnToCardCollections() {
		runOnUiThread(new OpenCardCollectionsRunnable(this));
	}
	
	public void returnToCardCollectionsEvent() {
		runOnUiThread(new OpenCardCollectionsEventRunnable(this));
	}
	
	/**
	 * Re-enables the buttons of whichever menu is showing and updates its balance, checking
	 * keep-running first, then so-close, then near-miss; runs on every PlayerCurrencyChangeEvent.
	 */
	public void refreshFromBuyPopup() {
		long currentBucks = EconomyHelper.getBuckBalance();
		if (mShowKeepRunning) {
            mKeepRunningButtonsEnabled = true;
            mKeepRunningResumeButton.setEnabled(true);
            mKeepRunningQuitButton.setEnabled(true);
            mKeepRunningBuckBankView.setText(String.valueOf(currentBucks));
        }
        else if (mShowKeepRunningSoClose) {
             mKeepRunningButtonsEnabled = true;
             mKeepRunningSocloseResumeButton.setEnabled(true);
             mKeepRunningSocloseQuitButton.setEnabled(true);
             mKeepRunningSocloseBuckBankView.setText(String.valueOf(currentBucks));
         }
        else if (mShowNearMiss) {
             mNearMissButtonsEnabled = true;
             mNearMissBuckBankView.setText(String.valueOf(currentBucks));
        }
	}
	
	// JNI Life Cycle
	public native void registerGameUiCallbacks();
	/**
	 * Registers the native purchase result callback; handleKeepRunningBuy calls it right before a
	 * store purchase.
	 */
	public native void registerGameUiPurchaseCallback();
	
	@SuppressLint("NewApi")
    public void requestMemoryUsed() {
    	runOnUiThread(new ToonInGameActivity$66(this));
    }
    public void resetRetryState() {
    	m_retryButtonPressed = false;
    }
        
	/**
	 * Intent extra key holding the level number read in onCreate.
	 */
	public static final String SELECTED_LEVEL = "SELECTED_LEVEL";
	
	// Star Fill for Objective
	private FrameLayout mHudStar1Layout;
	/**
	 * Star fill frames grow from width 0 as the score nears each star.
	 */
	private FrameLayout mHudStar2Layout;
	private FrameLayout mHudStar3Layout;
	
	/**
	 * Makes the first score tick without a new score reset the star bars once.
	 */
	private boolean mHudStarsInitialized;
	
	/**
	 * Tap-to-skip text toggled by displayTapAny.
	 */
	TextView mTapAnywhereView;
	
	
	/**
	 * Sets all three star fill widths to 0, used on retry and on the first HUD tick.
	 */
	private void resetHudStarFill(){
		ViewGroup.LayoutParams params = mHudStar1Layout.getLayoutParams();
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params; 
		rParams.width = 0;
		mHudStar1Layout.setLayoutParams(rParams);
		
		params = mHudStar2Layout.getLayoutParams();
		rParams = (RelativeLayout.LayoutParams) params; 
		rParams.width = 0;
		mHudStar2Layout.setLayoutParams(rParams);
		
		params = mHudStar3Layout.getLayoutParams();
		rParams = (RelativeLayout.LayoutParams) params; 
		rParams.width = 0;
		mHudStar3Layout.setLayoutParams(rParams);

	}
	
	/**
	 * Last score drawn, so unchanged scores skip the text and star updates.
	 */
	int mPrevScore;
	/**
	 * Stars already filled; it picks which bar the next score update grows.
	 */
	int mStarsEarned;	
	
	private HudIconLoader mGoalIconLoader;
	private HudIconLoader mShindigIconLoader;
	
	/**
	 * Grows the bar for the next unearned star from the engine's progress toward it. Reaching 1.0
	 * earns the star and the next bar is updated in the same call, so a big score jump can fill
	 * the first bar and half of the second at once.
	 */
	private void updateHudStarFill(int score){
		ViewGroup.LayoutParams params;
		RelativeLayout.LayoutParams rParams;
		float starFill;
		// The first star frame's height is used as the full fill width for all three bars.
		float barWidth = mHudStar1Layout.getHeight();

		if (mStarsEarned == 0) {
			starFill = ToonInGameJNI.getActiveLevelProgressTowardsStar(0, score);
			params = mHudStar1Layout.getLayoutParams();
			rParams = (RelativeLayout.LayoutParams) params; 
			rParams.width = (int) (barWidth * starFill);
			mHudStar1Layout.setLayoutParams(rParams);
			
			if (starFill>= 1.0f ) {
				mStarsEarned++;
			}
		}
		
		if (mStarsEarned == 1) {
			starFill = ToonInGameJNI.getActiveLevelProgressTowardsStar(1, score);
			params = mHudStar2Layout.getLayoutParams();
			rParams = (RelativeLayout.LayoutParams) params; 
			rParams.width = (int) (barWidth * starFill);
			mHudStar2Layout.setLayoutParams(rParams);
			
			if (starFill >= 1.0f) {
				mStarsEarned++;
			}
		}
		
		if (mStarsEarned == 2) {
			starFill = ToonInGameJNI.getActiveLevelProgressTowardsStar(2, score);
			params = mHudStar3Layout.getLayoutParams();
			rParams = (RelativeLayout.LayoutParams) params; 
			rParams.width = (int) (barWidth * starFill);
			mHudStar3Layout.setLayoutParams(rParams);
			
			if (starFill >= 1.0f) {
				mStarsEarned++;
			}
		}
		
	}

	/**
	 * Loads the first task's icon, which depends on whether the multiplier boost is active, into
	 * the HUD image and the goal icon loader; an empty task type leaves them unchanged.
	 */
	private void updateObjectiveIcon() {	
		ImageView objIcon = (ImageView)findViewById(R.id.objective_back_1);
		String objective = ToonInGameJNI.getActiveLevelTaskType(0);
		
		if(objective.length() > 0) {
			boolean boostsAreActive = ToonInGameJNI.getBoostIsActive("boosts.multiplier");
			PatchingUtils.populateWithImage(this, LevelTaskHelper.getTaskIconName(objective,boostsAreActive) + ".png", objIcon);
			
			mGoalIconLoader.setIconName(LevelTaskHelper.getTaskIconName(objective,boostsAreActive) + ".png");
			
			PatchingUtils.populateWithImage(this, LevelTaskHelper.getTaskIconName(objective,boostsAreActive) + ".png", mGoalIconLoader);
		}
	}
		
	/**
	 * Refreshes one HUD value per call, cycling objective, score, coins, so each updates every
	 * third tick. It does nothing while the top HUD is hidden.
	 */
	private void showHUDGameValues() {
		// Only one value is refreshed per call, cycling through objective, score and coins
		if (mTopHudMenu.getVisibility() != View.VISIBLE) {
			return;
		}
		// Objective step: the progress text changes only when the completed count changes, and the
		// shindig counter shows collected out of total, e.g. "2/5".
		if(curShowHud == 0) {	// Objective
			if(mDisplayObjectiveStatus) {
				int curNum = ToonInGameJNI.getActiveLevelTaskCountCompleted(0);
				// Don't do anything if nothing has been updated yet
				if(curNum != curCountCompleted) {
					// A required count of 0 means it is not loaded yet, so it is fetched now.
					if (countRequired == 0) {
						countRequired = ToonInGameJNI.getActiveLevelTaskCountRequired(0);
					}
					int reqNum = countRequired; 
					String reador = LevelTaskHelper.formatProgress(curNum, reqNum);
					mPlayerStatusView.setText(reador);
					curCountCompleted = curNum;
				}				
			}
			if(mShindigObjectiveCount.getVisibility() == View.VISIBLE) {
				int curNum = ToonInGameJNI.getStatCount(mShindigActiveObjective);
				// Don't do anything if nothing has been updated yet
				if(curNum != curShindigLeft) {
					mShindigObjectiveCount.setText(curNum + "/" + mShindigUncollectedCountTotal);
					curShindigLeft = curNum;
				}
			}
			curShowHud = 1;
		}
		else if(curShowHud == 1) {	// Score
			int score = ToonInGameJNI.getPlayerScore();
			// Negative scores are ignored; a new score also grows the star bars.
			if (score >= 0 && score != mPrevScore) {
				mPrevScore = score;
				String scoreT = AlravanLocalization.Translate("pts","score",score);
				mPlayerScoreView.setText(scoreT);
				updateHudStarFill(score);
			}
			else if (!mHudStarsInitialized){
				// Runs once, the first time the score step has no new score to show.
				resetHudStarFill();
				mHudStarsInitialized = true;
			}
			
			curShowHud = 2;
		}
		else if(curShowHud == 2) {	// Coins
			int coinCount = ToonInGameJNI.getPlayerCoinCount();
			// Coin digits are written into a reused buffer and char array, which avoids building a
			// new String on each change.
			if (coinCount >= 0 && coinCount != curCoins) {
				curCoins = coinCount;
				coinBuilder.setLength(0);
				coinBuilder.append(coinCount);
				int coinLength = coinBuilder.length();
				coinBuilder.getChars(0, coinLength, coinChars, 0);
				mPlayerCoinsView.setText(coinChars, 0, coinLength);
			}
			curShowHud = 0;
		}
		
		
		
		// With debug on, the engine's first timer value shows as the frame counter.
		if (ToonInGameJNI.getDebugAvailable()) {
			mHudFrameCountView.setVisibility(View.VISIBLE);
			mHudFrameCountView.setText(String.valueOf(ToonInGameJNI.getTimer1()));
		}
	}
	

	/**
	 * 0 means the required count has not been read yet.
	 */
	int countRequired = 0;

	
	private int mShindigUncollectedCountTotal;
	
	// Visibility update helpers
	int curCountCompleted = -1;
	/**
	 * The -1 starting values differ from any real count, so the first tick always draws.
	 */
	int curCoins = -1;
	int curShindigLeft = -1;
	/**
	 * Which HUD value the next tick refreshes: 0 objective, 1 score, 2 coins.
	 */
	int curShowHud = 0;
	
	boolean mIsNearMiss;
	boolean mLevelSuccess;
	boolean mShowNearMiss;
	/**
	 * When false the objective step leaves the status text unchanged.
	 */
	boolean mDisplayObjectiveStatus;


	/**
	 * 100 chars is far above the 11 characters any int needs.
	 */
	final char[] coinChars = new char[100];
	final StringBuilder coinBuilder = new StringBuilder(100);

	/**
	 * Events are received from onStart until onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Shows the incentive popup only while resumed and after the grant is confirmed.
	 */
	public void onEventMainThread(FacebookIncentiveGrantEvent event) {
		if (m_updateActivity && FacebookIncentivePopup.isIncentiveGranted()) {
			Popup.tryShowPopup(FacebookIncentivePopup.newInstance(true), "fragment_facebook_incentive", this);
		}
	}
	
	/**
	 * Any currency change refreshes the open purchase menu.
	 */
	public void onEventMainThread(PlayerCurrencyChangeEvent event){
		refreshFromBuyPopup();
	}
	
	/**
	 * Shows the toast message for 1 only while resumed.
	 */
	public void onEventMainThread(GenericToastEvent event){	
		if (m_updateActivity && event != null) {
			GenericToastDialogFragment.newInstance(event.getMessage(), 1L).show(getSupportFragmentManager(), "fragment_generic_toast");
		}
	}
	
	/**
	 * The confirmation is treated as a request to quit from the pause menu, which checks that the
	 * menu is open.
	 */
	public void onEventMainThread(final ConfirmationOKEvent event) {
		Log.v("InGameEvent", "Received ConfirmationOKEvent!");
		quitFromPauseMenu();
	}
	
	public void showAlravanFriendProgressPopup(final RequestFBPermissionsDialogFragment.RequestFBPermissionsType fbPermType, final String surfacingPoint) {
		AlravanFriendProgressPopup.newInstance(fbPermType, surfacingPoint).show(getSupportFragmentManager(), AlravanFriendProgressPopup.tag);		
	}
	
	public void showRequestFBPermissions(RequestFBPermissionsDialogFragment.RequestFBPermissionsType fbPermType, String surfacingPoint) {
		RequestFBPermissionsDialogFragment.newInstance(fbPermType, surfacingPoint).show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Hands the invite request to SDK.onShowMore.
	 */
	public void showMFSDialogFragment(Activity activity, final MFSInviteDialogFragment.MFSType mfsType, final String surfacingPoint, String targetSnuid) {
		SDK.onShowMore();
	}

	/**
	 * The popup appears only while the window has focus.
	 */
	public void onEventMainThread(Watch2EarnCongratsEvent event) {
		if(!m_ActivityIsPaused) {
			Watch2EarnCongratsPopup.showPopup(this, event);
		}
	}
	
	public void onEventMainThread(ShowMFSInviteEvent event) {
		if (m_updateActivity) {
			Log.v(TAG, "Received ShowMFSInviteEvent!");
			showMFSDialogFragment(event.activity, event.mfsType, event.surfacingPoint, event.friendSnuid);
		}
	}
	
	public void onEventMainThread(ShowRequestFBPermissionsEvent event) {
		if (m_updateActivity) {
			showRequestFBPermissions(event.requestFBPermissionsType, event.surfacingPoint);
		}
	}
	
	public void onEventMainThread(ShowAlravanFriendProgressPopupEvent event) {
		// The friend progress popup shows only while resumed, when the event does not come from
		// the incentive popup and the experiment value is exactly 2.
		if (m_updateActivity && !event.fromFacebookIncentivePopup && AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2) {
			showAlravanFriendProgressPopup(event.requestFBPermissionsType, event.surfacingPoint);
		}
	}
	
	/**
	 * Tells the loading screen it is no longer active and stops receiving events.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			((GameLoadingScreenComingAttractionsLayout) mGameLoadingScreen).setLoadingState(false, false, false, ToonInGameActivity.this, mCurrentLevel);
		} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout){
			((GameLoadingScreenGenericLayout) mGameLoadingScreen).setLoadingState(false, mCurrentLevel);
		}
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Purchase results are forwarded to EconomyHelper.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        EconomyHelper.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Any battery event tries to open the pause menu, which does nothing if blocked.
	 */
	@Override
	public void onBatteryEvent(final Intent intent) {
		// Show Pause Menu
		showPauseMenuAndPauseGame();
	}
	
	/**
	 * Losing focus outside a cinematic pauses the game; m_ActivityIsPaused then stops the
	 * countdown and the reward popup.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (!hasFocus && !ToonInGameJNI.isInCinematic()) {
			showPauseMenuAndPauseGame();
		}
		m_ActivityIsPaused = !hasFocus;
	}
	
	/**
	 * When boost spin is active, pulses the objective text for a head-start boost and the coin
	 * text for a coin allocate boost.
	 */
	private void tryShowBoostEffects() {
		BoostEntry[] selectedBoosts = AlravanJNI.GetSelectedBoostsVec();
		boolean doHeadStart = false;
		boolean doAllocate = false;
		
		if(AlravanJNI.isBoostSpinActive()) {
			// figure out which boost we are
			for(BoostEntry currentBoostEntry : selectedBoosts) {
				if (currentBoostEntry.getBoostType().equals("headStart")) {
					doHeadStart = true;
				} else if(currentBoostEntry.getBoostType().equals("allocate") && currentBoostEntry.getPickupType().equals("Coin")) {
					doAllocate = true;
				}
			}
		} 
	
		if(doHeadStart) {
			// Scales to 1.25 around the left edge and vertical centre over 800 ms, then back, for
			// 1.6 s in all; the text is white again at the end.
			ScaleAnimation scaleU = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .5f);
			scaleU.setDuration(800);
			scaleU.setRepeatMode(Animation.REVERSE);
			scaleU.setRepeatCount(1);
			scaleU.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					mPlayerStatusView.setTextColor(Color.WHITE);
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			mPlayerStatusView.startAnimation(scaleU);
			mPlayerStatusView.setTextColor(getResources().getColor(R.color.hud_pulse_color));
		} 
		if(doAllocate) {
			// Same pulse, pivoted on the right edge so the coin text grows leftward.
			ScaleAnimation scaleC = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, .5f);
			scaleC.setDuration(800);
			scaleC.setRepeatMode(Animation.REVERSE);
			scaleC.setRepeatCount(1);		
			scaleC.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					mPlayerCoinsView.setTextColor(Color.WHITE);
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			mPlayerCoinsView.startAnimation(scaleC);
			mPlayerCoinsView.setTextColor(getResources().getColor(R.color.hud_pulse_color));
		} 
	}
	
	/**
	 * Set by retryGame; ad callbacks continue the retry only while it is set.
	 */
	private boolean m_retryButtonPressed = false;
	
	/**
	 * Shows the engine's respawn countdown, except during the pause countdown, which owns the same
	 * text. Over 3 s shows 3 and plays the sound once, over 2 shows 2, over 1 shows 1, otherwise
	 * go; e.g. 2.4 gives 2. A delay of 0 or less leaves it hidden.
	 */
	public void showRespawn() {
		if (!mInPauseDelay) {
			mRespawnGo.setVisibility(View.GONE);	
			float delayTime = ToonInGameJNI.getRepawnDelayTime();
			if (delayTime > 0) {
				if (delayTime > 3.0f) {
					if (!mHasPlayedRespawnSound) {
						AlravanJNI.playUISoundGroupEvent("HUD", "GoalCountDown");
						mHasPlayedRespawnSound = true;
					}
					mRespawnGo.setText(AlravanLocalization.Translate("start_run_3"));
				} else if (delayTime > 2.0f) {
					mRespawnGo.setText(AlravanLocalization.Translate("start_run_2"));
				} else if (delayTime > 1.0f) {
					mRespawnGo.setText(AlravanLocalization.Translate("start_run_1"));
				} else {
					// Reset at go so the next respawn plays the sound again.
					mHasPlayedRespawnSound = false;
					mRespawnGo.setText(AlravanLocalization.Translate("start_run_go"));
				}
				mRespawnGo.setVisibility(View.VISIBLE);
				}
		}
		
	}
	/**
	 * Keeps the countdown sound from repeating on every 250 ms tick while above 3 s.
	 */
	private boolean mHasPlayedRespawnSound = false;

    public void gameUiPurchaseCallback() {
        runOnUiThread(new ToonInGameActivity$65(this));
    }
    
    /**
     * Posts the game-start runnable, then starts the looping background music.
     */
    public void onGameStarting() {
    	runOnUiThread(new ToonInGameActivity$20(this));
    	runOnUiThread(new Runnable() {
    		@Override
            public void run() {
    			// Set the background music for the game
    		AudioWrapperJNI.PlayBackgroundMusic("Audio/BG/Mx_Neverland", true);
    		}});
    }
    
	/**
	 * Posts showScoreBonus to the UI thread.
	 */
	public void scoreBonusCallback() {
		runOnUiThread(new Runnable() {
    		@Override
    		public void run() {  
    			showScoreBonus();
    		}
        });
	}

}
