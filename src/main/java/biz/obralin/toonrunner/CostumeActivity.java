/*
 * Runs the costume screen over a native rendering view, turning the current costume state from
 * ToonInGameJNI (title, description, action string and item codes) into the info panel, cost
 * display, upgrade tab and horizontal selector. refresh() rebuilds these views from native state
 * and is called after selection, purchase, currency events and resume. Taps on the selector,
 * action button and upgrade button go either to native selection calls or to purchaseCostume.
 * purchaseCostume checks balances, opens a store popup when funds are short, and otherwise starts
 * a purchase whose completion arrives in costumePurchaseCallback. A two-phase forced tutorial,
 * driven by the static sForceTutorial flag, shows spotlight overlays and hand images and blocks
 * back navigation until it finishes. A main-thread handler loop started in onStart ticks the audio
 * engine until onStop.
 */
package biz.obralin.toonrunner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.DeviceUtils;
import com.meldelix.alravan.BaseActivity;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.CostumeReloadStartedEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

@SuppressLint("ClickableViewAccessibility")
public class CostumeActivity extends BaseActivity {
	private static final String TAG = CostumeActivity.class.getSimpleName();
	static final int MIN_SWIPE_DIST = 50;
	/**
	 * Native GL view, created in onCreate and added at child index 0 of mFrame so every layout
	 * child draws above it; onDestroy detaches it and nulls the reference.
	 */
	private ToonInGameGLView mView;
	/**
	 * Root frame of the layout: it hosts the GL view and the inflated loading overlay, and it is
	 * passed to the bucks purchase call.
	 */
	public FrameLayout mFrame = null;
	
	private TextView mTitleTextView;
	private TextView mDescriptTextView;
	private ImageView mBuckCoinImageView;
	private LinearLayout mCostLayout;
	private TextView mCostTextView;
	private Button mActionButton;

	private TextView mUpgradeTabText;
	private RelativeLayout mUpgradeLayout;
	private ImageView mUpgradeIcon;
	private TextView mUpgradeValue;
	private TextView mUpgradeCurrencyText;
	private ImageView mUpgradeCurrencyIcon;
	private TextView mUpgradeFullText;
	private TextView mUpgradeComingSoonText1;
	private TextView mUpgradeComingSoonText2;
	private Button mUpgradeButton;
	private Button mDebugButton;
	
	private TextView mCoinBankTextView;
	private TextView mBuckBankTextView;
	private TextView mFuncDescriptTextView;
	private TextView mFuncUpgDescriptTextView;
	ImageView mLoadingImage;		
	private TextView mLoadingText;	
	/**
	 * Loading overlay inflated into mFrame as its last child, so it covers the screen and consumes
	 * all touches. startupCostume and returnToMapSelect switch its state.
	 */
	ViewGroup mGameLoadingScreen;

	private ImageView mCostumeSelectTabView;
	TwoWayView mCostumeSelectLayout;
	private CostumeAdapter mCostumeSelectAdapter;
	ImageView mBugsHand1View;
	ImageView mBugsHand2View;
	
	private final String COSTUMES = "costumes";
	/**
	 * Episode id read from the launching intent, 0 when the extra is absent. returnToMapSelect
	 * replaces 0 with the active zone id before sending it as "dest".
	 */
	int mEpisodeSource = 0;
	public static final String INTENT_EPISODE_SOURCE = "episode_source";
	

	/**
	 * Tutorial overlays: onCreate adds two layouts in order, so index 0 is the phase 1 spotlight
	 * and index 1 the phase 2 spotlight. The get(0) and get(1) calls rely on onCreate having
	 * filled the list.
	 */
	ArrayList<RelativeLayout> mSpotlightLayouts = new ArrayList<RelativeLayout>();
	private float mXCharStart = 0;
	private float mXSelectStart = 0;
	
	/**
	 * True from the start of purchaseCostume until a shortfall popup opens or
	 * costumePurchaseCallback runs. While it is true, further purchases return at once and refresh
	 * leaves the upgrade button disabled.
	 */
	Boolean mPurchaseInProgress = false;	
	private Boolean mShowDebug = false;
	
	/**
	 * The tutorial phase flags are set one at a time: phase 1 waits for a tap on the first
	 * spotlight, and phase 2 waits for the action. Both are false outside the tutorial.
	 */
	Boolean mForcedFlowPhase1 = false;
	Boolean mForcedFlowPhase2 = false;
	/**
	 * Remembered so costumePurchaseCallback knows whether to apply a buy or an upgrade in native
	 * code.
	 */
	boolean mIsUpgrade = false;
	/**
	 * Static so setForceFlowTutorial can set it before the activity exists; onCreate reads it, and
	 * finishTutorial and onStop clear it.
	 */
	static Boolean sForceTutorial = false;
	/**
	 * Currency kind, cost and predicted remaining balance of the latest purchase, handed to
	 * ToonInGameJNI.hatObtained when the purchase call succeeds.
	 */
	private static Boolean mBucks = false;
	private static int mItemCost = 0;
	private static int mCurrencyBalance = 0;
	/**
	 * Set only by the on-screen back button, so a purchase that completes while the screen is
	 * closing does not refresh its views; onCreate and onResume reset it.
	 */
	boolean mFinishIsRequested = false;
	

	@Override
	public boolean shouldPlayBackgroundMusic() { return true; }

	/**
	 * Both purchase-capable buttons are switched together: they are disabled before a purchase
	 * starts and re-enabled in costumePurchaseCallback.
	 */
	final void enableActionButtons(boolean enabled) {
		mActionButton.setEnabled(enabled);
		mUpgradeButton.setEnabled(enabled);
	}
	
	/**
	 * One 1000 ms animation instance is shared by all the views so they fade together. The upgrade
	 * panel is not included here, because refresh decides its visibility.
	 */
	final void fadeInViews() {
		LinearLayout infoBackLayout = (LinearLayout)findViewById(R.id.costume_info_back_layout);
		RelativeLayout bankLayout = (RelativeLayout)findViewById(R.id.costume_bank_layout);
		RelativeLayout backButton = (RelativeLayout)findViewById(R.id.costume_back_button);
		Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_in);
		fadeInAnim.setDuration(1000);
		infoBackLayout.startAnimation(fadeInAnim);	infoBackLayout.setVisibility(View.VISIBLE);
		bankLayout.startAnimation(fadeInAnim); bankLayout.setVisibility(View.VISIBLE);
		backButton.startAnimation(fadeInAnim); backButton.setVisibility(View.VISIBLE);
		mCostumeSelectLayout.startAnimation(fadeInAnim); mCostumeSelectLayout.setVisibility(View.VISIBLE);
		mFuncDescriptTextView.startAnimation(fadeInAnim); mFuncUpgDescriptTextView.startAnimation(fadeInAnim);
		mFuncDescriptTextView.setVisibility(View.VISIBLE); mFuncUpgDescriptTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of fadeInViews with a 250 ms fade, and it also hides the upgrade panel. Both back
	 * paths call it after asking native code to finish the costume screen.
	 */
	final void fadeOutViews() {
		LinearLayout infoBackLayout = (LinearLayout)findViewById(R.id.costume_info_back_layout);
		RelativeLayout bankLayout = (RelativeLayout)findViewById(R.id.costume_bank_layout);
		RelativeLayout backButton = (RelativeLayout)findViewById(R.id.costume_back_button);

		Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.menu_fade_out);
		fadeOutAnim.setDuration(250L);
		infoBackLayout.startAnimation(fadeOutAnim); infoBackLayout.setVisibility(View.INVISIBLE);
		bankLayout.startAnimation(fadeOutAnim);	bankLayout.setVisibility(View.INVISIBLE);
		backButton.startAnimation(fadeOutAnim); backButton.setVisibility(View.INVISIBLE);
		mCostumeSelectLayout.startAnimation(fadeOutAnim); mCostumeSelectLayout.setVisibility(View.INVISIBLE);
		mFuncDescriptTextView.startAnimation(fadeOutAnim); mFuncUpgDescriptTextView.startAnimation(fadeOutAnim);
		mFuncDescriptTextView.setVisibility(View.INVISIBLE); mFuncUpgDescriptTextView.setVisibility(View.INVISIBLE);
		mUpgradeLayout.startAnimation(fadeOutAnim); mUpgradeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears both phase flags and the static tutorial flag, tells native code the tutorial is off
	 * by passing the just-cleared phase 1 flag (false), then fades out the phase 2 hand and
	 * spotlight. It is posted with runOnUiThread, so calls from other threads are allowed.
	 */
	private void finishTutorial() {
		runOnUiThread(new Runnable() {
			public void run() {
				mForcedFlowPhase1 = false;
				mForcedFlowPhase2 = false;
				sForceTutorial = false;
				ToonInGameJNI.costumeTutorialActive(mForcedFlowPhase1);
				AlravanJNI.setSecsToSurfaceHatsArrived(-1.0);					
				Animation fadeOutAnim = AnimationUtils.loadAnimation(CostumeActivity.this, R.anim.menu_fade_out);
				fadeOutAnim.setDuration(500);
				mBugsHand2View.startAnimation(fadeOutAnim); mBugsHand2View.setVisibility(View.GONE);
				mSpotlightLayouts.get(1).startAnimation(fadeOutAnim); mSpotlightLayouts.get(1).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Dispatches on the native action string, compared without case, so the same button buys,
	 * upgrades, equips, unequips or claims. An unrecognised action does nothing apart from the
	 * tutorial check at the end. During phase 2 any press ends the tutorial after the action runs.
	 */
	final void onActionButton() {
		if (sForceTutorial && !mForcedFlowPhase2)
			return; // no button touch during force flow phase 1
		String action = ToonInGameJNI.getCurrentCostumeAction();
		if( action.equalsIgnoreCase( "BUY" ) ) {
			AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Buy", -1);			
			purchaseCostume(false);
		}
		else if( action.equalsIgnoreCase( "SHOW" ) ) {
			refresh();
		}
		else if( action.equalsIgnoreCase( "WEAR IT" ) ) {
			AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Equip", -1);			
			ToonInGameJNI.wearItPressed(); 
		}
		else if( action.equalsIgnoreCase("WEAR NONE" ) ) {
			AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Unequip", -1);			
			ToonInGameJNI.wearNonePressed();
		}
		else if( action.equalsIgnoreCase( "UPGRADE" ) ) {
			purchaseCostume(true);
		}
		else if( action.equalsIgnoreCase( "GET" ) ) {
			AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Equip", -1);
			purchaseCostume(false);
			ToonInGameJNI.wearItPressed();
			refresh();
		}
		if (mForcedFlowPhase2) {
			finishTutorial();
		}
	}

	/**
	 * Ignores taps before the adapter exists or on an index with no costume item; otherwise it
	 * resolves the index to the item id.
	 */
	private void onCostumeItemClick(int index) {
		if(mCostumeSelectAdapter == null || mCostumeSelectAdapter.getCostumeItem(index) == null)
			return;

		String id = mCostumeSelectAdapter.getCostumeItem(index).getId();
		onCostumeItemClick( id );
	}
	
	/**
	 * Native selection comes first so that refresh reads the newly selected costume.
	 */
	private void onCostumeItemClick(String hatName) {
		ToonInGameJNI.costumeSelected(hatName);
		refresh();
	}

	/**
	 * Outside the tutorial spotlight taps do nothing. In phase 1 the tap selects a fixed costume
	 * and moves to phase 2; in phase 2 it performs the action and ends the tutorial.
	 */
	final void onSpotlightClicked() {
		if (sForceTutorial && mForcedFlowPhase1) {
			AlravanTrackConstants.ztCount(243, 1);
			// An experiment value of 2 or more selects the first costume id; any lower value,
			// including 0, selects the other.
			if( AlravanExperiments.getExperiment( "lt_christmas_2015" ) >= 2 ) {
				onCostumeItemClick("lt.hats.bugs.santa");
			} else {
				onCostumeItemClick("lt.hats.bugs.aaclown");
			}
			switchTutorialtoPhase2();
		}
		else if (sForceTutorial && mForcedFlowPhase2) {
			AlravanTrackConstants.ztCount(244, 1);
			onActionButton();
			finishTutorial();
		}
	}	
	
	/**
	 * Checks funds, then starts a purchase of either the current costume or its upgrade item.
	 * Negative costs from EconomyHelper are clamped to 0. Coins are checked before bucks, and when
	 * bucks cost more than 0 the purchase is paid in bucks even if a coin price also exists. For
	 * example, bucks balance 40 and cost 25 gives mCurrencyBalance 15, which is passed to native
	 * code without re-reading the balance.
	 */
	final void purchaseCostume(boolean isUpgrade) {
		if (mPurchaseInProgress) {
			return;	// there is already an uncompleted purchase
		}
		mIsUpgrade = isUpgrade;
		mPurchaseInProgress = true;
		
		String itemCode = isUpgrade ? ToonInGameJNI.getUpgradeCostumeItemCode() : ToonInGameJNI.getCurrentCostumeItemCode();
		long costInBucks = EconomyHelper.getNumBucksToPurchaseVirtualItem(itemCode);
		if (costInBucks < 0)
			costInBucks = 0;			
		long costInCoins = EconomyHelper.getNumCoinsToPurchaseVirtualItem(itemCode);
		if (costInCoins < 0)
			costInCoins = 0;
		long coinBalance = EconomyHelper.getCoinBalance();
		long buckBalance = EconomyHelper.getBuckBalance();	
			
		// Coin shortfall, for example cost 500 with balance 300: the flag is cleared so the player
		// can retry after topping up. AlravanJNI.isTitan() chooses between a message dialog and
		// the coin store.
		if (costInCoins > 0 && costInCoins > coinBalance) {
			if (AlravanJNI.isTitan()) { GenericDialogFragment.newInstance(AlravanLocalization.Translate("keep_running_coins"), null, 0, AlravanLocalization.Translate("ok"), true).show(getSupportFragmentManager(), "meco_offline_start_up"); AlravanTrackConstants.ztCount(263, "", "", "costumes", "", "", "", 1);	}
			else { Popup.tryShowPopup(CoinStorePopup.newInstance(), "fragment_toon_store", this); }
			mPurchaseInProgress = false;
			return;
		}

		// Buck shortfall: isTitan() chooses between the coin-to-buck exchange dialog and the buck
		// store.
		if (costInBucks > 0 && costInBucks > buckBalance) {
			if (AlravanJNI.isTitan()) { Popup.tryShowPopup(CoinBuckExchangeDialogFragment.create(), "coin_buck_exchange_dialog_fragment", this); }
			else { Popup.tryShowPopup(BuckStorePopup.newInstance("costume"), "fragment_buck_store", this); }
			mPurchaseInProgress = false;
			return;
		}

		boolean athenaResult = false;

		// Buttons are disabled and the completion callback is registered before the purchase call,
		// so a completion that arrives during the call is still handled.
		enableActionButtons(false);
		registerCostumePurchaseCallback();

		if (costInBucks > 0) {
			mBucks = true;
			// The long cost and balance are cast to int for the native call.
			mItemCost = (int) costInBucks;
			mCurrencyBalance = (int)(buckBalance - costInBucks);
			athenaResult = EconomyHelper.purchaseVirtualItemWithBucks(itemCode, mFrame);
		}
		else {
			mBucks = false;
			mItemCost = (int) costInCoins;
			mCurrencyBalance = (int)(coinBalance - costInCoins);		
			athenaResult = EconomyHelper.purchaseVirtualItemWithCoins(itemCode);
		}
		// A true result from the purchase call triggers the native obtained-hat handling and the
		// purchase particle effect right away. Equipping and the level update wait for
		// costumePurchaseCallback.
		if(athenaResult) {	
			ToonInGameJNI.hatObtained(mBucks, mItemCost, mCurrencyBalance);
			ToonInGameJNI.playBuyCostumeParticle();
		}
	}

	/**
	 * Called before the activity starts so that onCreate begins the forced flow; onStop clears the
	 * flag again.
	 */
	public static void setForceFlowTutorial(Boolean forceTutorial)
	{
		sForceTutorial = forceTutorial;
	}
	
	/**
	 * Starts phase 1: rotates both hand images into their pointing angles (-70 and 140 degrees)
	 * and fades in only the first spotlight and hand.
	 */
	private void startForceFlow() {
		mForcedFlowPhase1 = true;
		mForcedFlowPhase2 = false;
		mBugsHand1View.setRotation(-70);
		mBugsHand2View.setRotation(140);
		Animation fadeInAnim = AnimationUtils.loadAnimation( this, R.anim.menu_fade_in);				
		mSpotlightLayouts.get(0).setVisibility(View.VISIBLE); mSpotlightLayouts.get(0).startAnimation(fadeInAnim);
		mBugsHand1View.setVisibility(View.VISIBLE); mBugsHand1View.startAnimation(fadeInAnim);		
	}
	
	/**
	 * The panel counts as expanded when its Y translation equals the extended top margin minus the
	 * normal one. For example, with 120 px and 40 px the difference is 80: at translation 80 it
	 * animates 80 to 0 and sets the tab image rotation to 0; otherwise it shows the panel,
	 * animates 0 to 80 and rotates the tab image -90. With forcedClose, an expanded panel is
	 * hidden and stays where it is.
	 */
	final void toggleUpgradePanel(boolean forcedClose) {
		
		int safeFsensMargin = getResources().getDimensionPixelSize(R.dimen.costume_upgrade_layout_margin_top_extended);
		int normalMargin = getResources().getDimensionPixelSize(R.dimen.costume_upgrade_layout_margin_top);	
		int differenceInMargin = safeFsensMargin - normalMargin;
		boolean isPanelExpanded = mUpgradeLayout.getTranslationY() == differenceInMargin ? true : false;
		if (forcedClose) {
			mUpgradeLayout.setVisibility(View.GONE);			
			if (isPanelExpanded)
				return;
		}
		
		if (isPanelExpanded)
		{ // close up
			UIUtils.animateTranslationY(mUpgradeLayout, differenceInMargin, 0);
			ImageView imgView = (ImageView)findViewById(R.id.costume_upgrade_layout_tab_image);
			imgView.setRotation( 0 );
		}
		else
		{ // pull it out
			mUpgradeLayout.setVisibility(View.VISIBLE);
			UIUtils.animateTranslationY(mUpgradeLayout, 0, differenceInMargin);			
			ImageView imgView = (ImageView)findViewById(R.id.costume_upgrade_layout_tab_image);
			imgView.setRotation( -90 );
		}
	}	
	
	/**
	 * Bound to the main looper, so updateRunnable always runs on the UI thread, whatever thread
	 * calls update.
	 */
	private Handler m_updateHandler = new Handler(Looper.getMainLooper());
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			update();
		}
	};
	
	/**
	 * Restarts the costume music whenever it has stopped, schedules itself again after 33 ms
	 * (about 30 ticks per second), then runs the three audio update stages in order. The chain
	 * stops only when onStop removes updateRunnable.
	 */
	final void update() {
		if( !AudioWrapperJNI.IsSequencePlaying("Costumes", "Music") ) {
			AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "Music", -1);			
		}
		m_updateHandler.postDelayed(updateRunnable, 33);
		AudioWrapperJNI.UpdatePre();
		AudioWrapperJNI.Update();
		AudioWrapperJNI.UpdatePost();
	}
	
	/**
	 * Completion of a purchase started by purchaseCostume. Work is posted to the UI thread.
	 * Unregistering first means one registration handles one completion. The purchased item is
	 * then worn, and native code gets a buy or upgrade update according to mIsUpgrade. The refresh
	 * is skipped once the back button has requested finish.
	 */
	public void costumePurchaseCallback() {
		runOnUiThread(new Runnable() {
			public void run() {
				unregisterCostumePurchaseCallback();
				enableActionButtons(true);
				mPurchaseInProgress = false; 
				ToonInGameJNI.wearItPressed();
				// Now that it's bought, we can update the in-game level and whatnot
				if (mIsUpgrade)
				{ 
					ToonInGameJNI.updateUpgradeLevelForHat();
				}
				else { ToonInGameJNI.updateBuyForHat(); }
				if(!mFinishIsRequested)
				{
					refresh();
				}
			}
		});
	}

	@Override
	protected String getTag() { return TAG; }

	/**
	 * Forwards every result to EconomyHelper so its purchase flows can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EconomyHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignored while the tutorial is forced. super is not called, so back never finishes the
	 * activity directly here; this class finishes only in returnToMapSelect. Unlike the on-screen
	 * back button, this path does not set mFinishIsRequested.
	 */
	@Override
	public void onBackPressed() {
		if (!sForceTutorial)
		{
			ToonInGameJNI.finishCostume();
			fadeOutViews();
			AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );			
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.costume);
		
		Intent intent = getIntent();
		mEpisodeSource = intent.getIntExtra(INTENT_EPISODE_SOURCE, 0);
		
		//Initialize RT here if it hasn't been initialized yet
		if (!ToonInGameJNI.isRTInitialized())
		{
			//Get the window size
	        DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int width = metrics.widthPixels;
	        int height = metrics.heightPixels;
	        // One-time native init with the window size in pixels and the device product name; it
	        // is skipped when native code reports the runtime is already initialised.
	        ToonInGameJNI.onetimeFuelInit(width, height, android.os.Build.PRODUCT);
			ToonInGameJNI.ToonRTInitSingleton();
		}
		
		mView = new ToonInGameGLView(getApplication(), true);
		mFrame = ((FrameLayout) findViewById(R.id.costume_layout));
		// Inserting at index 0 puts the GL surface under every view from the XML layout.
		mFrame.addView(mView, 0);
		
		// Same as onBackPressed, but it also sets mFinishIsRequested so a late purchase completion
		// skips its refresh.
		final View backButton = findViewById(R.id.costume_back_button);
		backButton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { 
			if (!sForceTutorial)
			{
				mFinishIsRequested = true;
				ToonInGameJNI.finishCostume();
				fadeOutViews();
				AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );
			}
		} } );
		UIUtils.setupButton(backButton);
		// Hidden until fadeInViews reveals it along with the rest of the screen.
		backButton.setVisibility(View.INVISIBLE);
		
		mActionButton = (Button)findViewById(R.id.costume_action_button);
		mActionButton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { onActionButton(); } } );

		mTitleTextView = (TextView)findViewById(R.id.costume_title_text);
		mDescriptTextView = (TextView)findViewById(R.id.costume_descript_text);
		mBuckCoinImageView = (ImageView)findViewById(R.id.costume_coin_image);
		mCostLayout = (LinearLayout)findViewById(R.id.costume_cost_layout);
		mCostTextView = (TextView)findViewById(R.id.costume_cost_text);

		mUpgradeLayout = (RelativeLayout)findViewById(R.id.costume_upgrade_layout);
		mUpgradeIcon = (ImageView)findViewById(R.id.costume_upgrade_layout_icon);
		mUpgradeValue = (TextView)findViewById(R.id.costume_upgrade_layout_text);
		mUpgradeCurrencyText = (TextView)findViewById(R.id.costume_upgrade_layout_currency_text);
		mUpgradeCurrencyIcon = (ImageView)findViewById(R.id.costume_upgrade_layout_currency_image);
		mUpgradeFullText = (TextView)findViewById(R.id.costume_upgrade_layout_subtext);
		mUpgradeComingSoonText1 = (TextView)findViewById(R.id.costume_upgrade_locked_upgrades_text);
		mUpgradeComingSoonText2 = (TextView)findViewById(R.id.costume_upgrade_locked_comingsoon_text);
		mUpgradeTabText = (TextView)findViewById(R.id.costume_upgrade_layout_tab_text);
		mUpgradeButton = (Button)findViewById(R.id.costume_upgrade_layout_button);
		mUpgradeButton.setText(AlravanLocalization.Translate("buy"));
		mUpgradeButton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { purchaseCostume(true); } } );

		// Tapping the panel toggles it between collapsed and expanded; refresh turns the panel's
		// clickability on or off.
		mUpgradeLayout.setOnClickListener( new View.OnClickListener() { public void onClick(View v) { toggleUpgradePanel(false); } } );
		
		mDebugButton = (Button)findViewById(R.id.costume_debug_button);
		mDebugButton.setVisibility(View.GONE);		
		
		mCostumeSelectTabView = (ImageView)findViewById(R.id.costume_swipe_select_tab);
		
		mCostumeSelectLayout = (TwoWayView)findViewById(R.id.costume_swipe_select_layout);
	    mCostumeSelectLayout.setVisibility(View.INVISIBLE);
		mCostumeSelectLayout.setHorizontalScrollBarEnabled(false);
		mCostumeSelectLayout.setVerticalScrollBarEnabled(false);

	    mCostumeSelectAdapter = new CostumeAdapter(this);
	    mCostumeSelectLayout.setAdapter(mCostumeSelectAdapter);
	    mCostumeSelectLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    
		// Tapping the item that is already selected is ignored, which avoids a redundant native
		// selection and sound.
		mCostumeSelectLayout.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				if( index != mCostumeSelectLayout.getSelectedItemPosition() )
				{
					onCostumeItemClick( index );
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");					
				}
			}
		});

		mCostumeSelectLayout.setOnScrollListener( new TwoWayView.OnScrollListener() {
			// Plays the selection sound on every scroll state change, not per item passed.
			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) { AudioWrapperJNI.PlaySoundGroupEvent("Costumes", "SelectionMove", -1); }

			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { } 
		});

				
		LinearLayout infoBackLayout = (LinearLayout)findViewById(R.id.costume_info_back_layout);
		infoBackLayout.setVisibility(View.INVISIBLE);
		RelativeLayout bankLayout = (RelativeLayout)findViewById(R.id.costume_bank_layout);
		bankLayout.setVisibility(View.INVISIBLE);
		
		mCoinBankTextView = (TextView)findViewById(R.id.costume_coin_bank_text);
		mBuckBankTextView = (TextView)findViewById(R.id.costume_buck_bank_text);

		infoBackLayout.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { } });  // capture all touches of the info area, so user can't touch stuff in corners/below
		
		// Mirrors both bank background images horizontally by building new bitmaps with an x scale
		// of -1. Each drawable must be a BitmapDrawable for the cast to work.
		ImageView backImageView1 = ((ImageView) findViewById(R.id.costume_bank_coin_back));
		ImageView backImageView2 = ((ImageView) findViewById(R.id.costume_bank_buck_back));
		final ImageView[] backImageViews = new ImageView[] {backImageView1, backImageView2};
		for (ImageView backImageView: backImageViews) {
			Matrix rotMatrix = new Matrix();
			rotMatrix.preScale(-1.0f, 1.0f);
			Bitmap bitmap = ((BitmapDrawable)backImageView.getDrawable()).getBitmap();
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotMatrix, true);
			backImageView.setImageBitmap( bitmap );
		}

		mBugsHand1View = (ImageView)findViewById(R.id.costume_bugs_hand1_image);
		mBugsHand2View = (ImageView)findViewById(R.id.costume_bugs_hand2_image);
		mBugsHand1View.setVisibility(View.INVISIBLE);
		mBugsHand2View.setVisibility(View.INVISIBLE);		
		
		// The order of these two adds fixes which spotlight is phase 1 (index 0) and which is
		// phase 2 (index 1).
		mSpotlightLayouts.add( (RelativeLayout)findViewById( R.id.costume_spotlight_layout1 ) );
		mSpotlightLayouts.add( (RelativeLayout)findViewById( R.id.costume_spotlight_layout2 ) );
		// Non-image children get an opaque black background and swallow taps, so nothing
		// underneath can be touched during the tutorial. Only image children forward taps to
		// onSpotlightClicked.
		for( RelativeLayout layout : mSpotlightLayouts ) {
			for( int i=0; i < layout.getChildCount(); ++i ) {
				View v = layout.getChildAt( i );
				if( !(v instanceof ImageView) ) {
					v.setBackgroundColor( 0xFF000000 );
					v.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// no-op, eat event
						}
					});
				} else {
					v.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSpotlightClicked();
						}
					});
				}
			}
			layout.setVisibility(View.INVISIBLE);
		}

		mFuncDescriptTextView = (TextView)findViewById(R.id.costume_hat_func_descript);			
		mFuncUpgDescriptTextView = (TextView)findViewById(R.id.costume_hat_upgrade_func_descript);			
		mFuncDescriptTextView.setVisibility(View.GONE);
		mFuncUpgDescriptTextView.setVisibility(View.GONE);
		
		mLoadingImage = (ImageView)findViewById(R.id.costume_loading_icon);
		mLoadingText = (TextView)findViewById(R.id.costume_loading_text);
		mLoadingImage.setVisibility(View.INVISIBLE);
		mLoadingText.setVisibility(View.INVISIBLE);
		
		// Registered here and again in onResume, after onPause has released the native reference.
		registerCostumeCallbacks();

		mShowDebug = false;
		mPurchaseInProgress = false;
		mFinishIsRequested = false;
		
		EventBus.getDefault().register(this);
		EconomyHelper.onSwitchActivity(this);
		
		// With the tutorial forced, phase 1 starts and native code is told before the first
		// refresh, so the refresh shows tutorial state.
		if (sForceTutorial)
		{
			startForceFlow();
			ToonInGameJNI.costumeTutorialActive(sForceTutorial);
			refresh();
		}
		else
		{
			mForcedFlowPhase1 = false;
			mForcedFlowPhase2 = false;			
			ToonInGameJNI.costumeTutorialActive(false );
		}
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated into mFrame, so it is added after the GL view and the layout children and draws
		// on top. The cast that follows requires the root of this layout to be
		// GameLoadingScreenComingAttractionsLayout.
		inflater.inflate(R.layout.game_loading_screen_coming_attractions, mFrame);
        mGameLoadingScreen = (ViewGroup)findViewById(R.id.game_loading_layout_attractions);
        ((GameLoadingScreenComingAttractionsLayout)mGameLoadingScreen).setActivity(this);
        mGameLoadingScreen.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mGameLoadingScreen.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event)
        	{ //Consume touch on this layout
        		return true;
        	}
        });
        
        mGameLoadingScreen.setVisibility(View.VISIBLE); //Show on top
        
        
		
		// If native code is already in costume mode the screen starts now. Otherwise the loading
		// overlay stays up and the main views stay invisible until startupCostume is called.
		if (ToonInGameJNI.isInCostume()) startupCostume(); 		
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		if(mView != null) {
			if(mFrame != null) { mFrame.removeView(mView); }
			mView = null;
		}
		
		m_updateHandler = null;
		updateRunnable = null;
		
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(CostumeReloadStartedEvent e) {
		Popup.tryShowPopup(CostumeReloadingPopup.newInstance(), "fragment_costume_reloading", this);		
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PlayerCurrencyChangeEvent e) {
		refresh();
	}
	
	@Override
	public void onPause() {
		// Releases the native reference on pause; onResume registers the callbacks again and
		// refreshes.
		super.onPause();

		ToonInGameJNI.releaseCostumeActivityReference();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		registerCostumeCallbacks();
		mFinishIsRequested = false;
		
		refresh();
	}

	@Override
	protected void onStart() {
		super.onStart();

		update();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		sForceTutorial = false;
		m_updateHandler.removeCallbacks(updateRunnable);
	}
	
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		/* Intentionally does nothing */
	}
	
	/**
	 * Rebuilds every costume view from native state plus the current balances, and is safe to call
	 * repeatedly. doForceToFull marks an upgradable costume that has function text, no next-level
	 * text and an action other than BUY. For example, "WEAR IT" with funcUpgDescript empty shows
	 * the panel in its full state, with the value but no price or buy button.
	 */
	public void refresh() {
		String title = ToonInGameJNI.getCurrentCostumeTitle();
		String description = ToonInGameJNI.getCurrentCostumeDescription();
		String action = ToonInGameJNI.getCurrentCostumeAction();
		String costumeID = ToonInGameJNI.getCurrentCostumeItemCode();
		String funcDescript = ToonInGameJNI.getCurrentCostumeFuncDescript();
		String funcUpgDescript = ToonInGameJNI.getCurrentCostumeFuncUpgDescript();
		boolean isUpgradable = ToonInGameJNI.isCurrentCostumeUpgradable();
		boolean doForceToFull = !TextUtils.isEmpty(funcDescript) && isUpgradable && TextUtils.isEmpty(funcUpgDescript) && !action.equals("BUY");
		
		long buckBalance = EconomyHelper.getBuckBalance();
		long coinBalance = EconomyHelper.getCoinBalance();
		
		// Level-locked costumes get the unlock level substituted as "count". Event-unlocked
		// costumes get a translated prefix added before the raw description, and all others get
		// the translated description.
		if (!TextUtils.isEmpty(description)) {
			if (description.equalsIgnoreCase("costume_unlock_at_level")) {
				int unlockLevel = ToonInGameJNI.getCurrentCostumeUnlockAtLevel();
				mDescriptTextView.setText(AlravanLocalization.Translate(description, "count", unlockLevel));
			} else if (ToonInGameJNI.getCurrentCostumeUnlockInEvents()) {
				String prefix = AlravanLocalization.Translate("costume_unlock_in_events");
				String text = prefix + description;
				mDescriptTextView.setText(text);
			} else {
				mDescriptTextView.setText(AlravanLocalization.Translate(description));
			}
			mDescriptTextView.setVisibility(View.VISIBLE);
		}
		else {
			mDescriptTextView.setVisibility(View.GONE);
		}		
		
		mCoinBankTextView.setText(NumberFormat.getInstance().format(coinBalance));
		mBuckBankTextView.setText(NumberFormat.getInstance().format(buckBalance));

		// Both function texts default to GONE and reappear only when native code supplies text, so
		// stale text from the previous costume never shows.
		mFuncDescriptTextView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(funcDescript)) { 
			int funcAmount = ToonInGameJNI.getCurrentCostumeFuncLevel();
			mFuncDescriptTextView.setVisibility(View.VISIBLE);
			mFuncDescriptTextView.setText(AlravanLocalization.Translate(funcDescript, "count", funcAmount) );
			// In the full state the panel value shows the current function amount, since there is
			// no next level to show.
			if (doForceToFull)
				mUpgradeValue.setText("+" + NumberFormat.getInstance().format(funcAmount));
		}
		mFuncUpgDescriptTextView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(funcUpgDescript) && isUpgradable) { 
			int funcAmount = ToonInGameJNI.getCurrentCostumeFuncUpgLevel();
			mFuncUpgDescriptTextView.setVisibility(View.VISIBLE);
			mFuncUpgDescriptTextView.setText(AlravanLocalization.Translate(funcUpgDescript, "count", funcAmount) );	
			// For an upgradable costume the panel value is overwritten with the next level's
			// amount.
			mUpgradeValue.setText("+" + NumberFormat.getInstance().format(funcAmount));
		}
		
		mTitleTextView.setText(AlravanLocalization.Translate(title));
		// Defaults for each refresh: the cost row hidden and the action button shown. The branches
		// below adjust these.
		mCostLayout.setVisibility(View.GONE);		
		mActionButton.setVisibility(View.VISIBLE);			
		if( TextUtils.isEmpty(action) ) {
			mActionButton.setVisibility(View.GONE);
		}
		else {
			mActionButton.setVisibility(View.VISIBLE);
			// A price replaces the description with the cost row, showing the bucks icon and
			// amount when the bucks cost is above 0 and coins otherwise. When both costs are 0 the
			// description reads as free.
			if( action.equals("BUY") ) {
				AlravanTrackConstants.ztCount(248, 1);
				int buckCost = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(costumeID);
				int coinCost = AlravanJNI.alravanEconomyGetNumCoinsToPurchaseVirtualItem(costumeID);
				
				if (buckCost > 0 || coinCost > 0)
				{
					mCostLayout.setVisibility(View.VISIBLE);
					mDescriptTextView.setVisibility(View.GONE);					
					if (buckCost > 0)
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.buck).into(mBuckCoinImageView);
						mCostTextView.setText(NumberFormat.getInstance().format(buckCost));
					}
					else
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.coin_small).into(mBuckCoinImageView);
						mCostTextView.setText(NumberFormat.getInstance().format(coinCost));
					}
				}
				else
				{
					mDescriptTextView.setText(AlravanLocalization.Translate("costume_free"));
				}
				mActionButton.setText(AlravanLocalization.Translate("costume_action_buy"));
				// An upgrade cannot be bought before the costume itself.
				mUpgradeButton.setEnabled(false);
			}
			else if( action.equals("UPGRADE") ) {
				AlravanTrackConstants.ztCount(248, 2);
				String upgradeCostumeID = ToonInGameJNI.getUpgradeCostumeItemCode();
				int buckCost = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(upgradeCostumeID);
				int coinCost = AlravanJNI.alravanEconomyGetNumCoinsToPurchaseVirtualItem(upgradeCostumeID);
				
				if (buckCost > 0 || coinCost > 0)
				{
					if (buckCost > 0)
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.buck).into(mUpgradeCurrencyIcon);
						mUpgradeCurrencyText.setText(NumberFormat.getInstance().format(buckCost));
					}
					else
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.coin_small).into(mUpgradeCurrencyIcon);
						mUpgradeCurrencyText.setText(NumberFormat.getInstance().format(coinCost));
					}
				}
				mActionButton.setVisibility(View.GONE);
				if (!mPurchaseInProgress)
				{
					mUpgradeButton.setEnabled(true);
				}
			}
			else if( action.equalsIgnoreCase( "WEAR IT" ) || action.equalsIgnoreCase( "WEAR NONE" ) ) {
				mActionButton.setText(AlravanLocalization.Translate("costume_action_select"));
			}
			else if( action.equalsIgnoreCase( "SHOW" ) ) {
				mActionButton.setText(AlravanLocalization.Translate("costume_action_show"));
			}
			else if( action.equalsIgnoreCase( "GET" ) ) {
				mActionButton.setText(AlravanLocalization.Translate("costume_action_claim"));
				mDescriptTextView.setText(AlravanLocalization.Translate("costume_free"));
				mDescriptTextView.setVisibility(View.VISIBLE);
			}
			// The button must be an AlravanButton; its style is reapplied after the text and
			// visibility changes.
			AlravanButton lButton = (AlravanButton)mActionButton;
			lButton.applyStyle();
		}		

		// The panel starts invisible. An upgradable costume with function text and a non-zero
		// upgrade price shows it; otherwise only the non-upgradable branch or doForceToFull can
		// show it.
		mUpgradeLayout.setVisibility(View.INVISIBLE);
		if (isUpgradable) {
			if (!TextUtils.isEmpty(funcDescript))
			{				
				String upgradeCostumeID = ToonInGameJNI.getUpgradeCostumeItemCode();
				int buckCost = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(upgradeCostumeID);
				int coinCost = AlravanJNI.alravanEconomyGetNumCoinsToPurchaseVirtualItem(upgradeCostumeID);
				
				if (buckCost > 0 || coinCost > 0)
				{
					if (buckCost > 0)
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.buck).into(mUpgradeCurrencyIcon);
						mUpgradeCurrencyText.setText(NumberFormat.getInstance().format(buckCost));
					}
					else
					{
						Picasso.with(this).load(com.bunnydash.looneytoonesdash202.R.drawable.coin_small).into(mUpgradeCurrencyIcon);
						mUpgradeCurrencyText.setText(NumberFormat.getInstance().format(coinCost));
					}
					String image = ToonInGameJNI.getCurrentCostumeTaskIcon();
					PatchingUtils.populateWithImage(this, image, mUpgradeIcon);
					mUpgradeIcon.setVisibility(View.VISIBLE);
					mUpgradeValue.setVisibility(View.VISIBLE);
					mUpgradeCurrencyIcon.setVisibility(doForceToFull ? View.INVISIBLE : View.VISIBLE);
					mUpgradeCurrencyText.setVisibility(doForceToFull ? View.INVISIBLE : View.VISIBLE);
					mUpgradeButton.setVisibility(doForceToFull ? View.INVISIBLE : View.VISIBLE);
					mUpgradeFullText.setVisibility(doForceToFull ? View.VISIBLE : View.INVISIBLE);
					mUpgradeLayout.setVisibility(View.VISIBLE);
					UIUtils.refreshLayout( mUpgradeLayout );
					mUpgradeComingSoonText1.setVisibility(View.INVISIBLE);
					mUpgradeComingSoonText2.setVisibility(View.INVISIBLE);
					// Before purchase, or while the costume is locked by level, the tab only
					// advertises that the costume can be upgraded: the panel cannot be toggled and
					// its tab image is hidden.
					if (action.equals("BUY") ||
						description.equalsIgnoreCase("costume_unlock_at_level"))
					{
						mUpgradeLayout.setClickable(false);
						mUpgradeTabText.setText(AlravanLocalization.Translate("costume_action_upgradable"));
						ImageView view = (ImageView)findViewById(R.id.costume_upgrade_layout_tab_image);
						view.setVisibility(View.INVISIBLE);
					}
					else if (action.equals("UPGRADE") || action.equals("WEAR IT"))
					{
						mUpgradeLayout.setClickable(true);
						mUpgradeTabText.setText(AlravanLocalization.Translate("costume_action_upgrade"));
						ImageView view = (ImageView)findViewById(R.id.costume_upgrade_layout_tab_image);
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else {
			// A non-upgradable costume with function text gets the panel with only the two
			// coming-soon texts.
			if (!TextUtils.isEmpty(funcDescript)) {
				mUpgradeIcon.setVisibility(View.INVISIBLE);
				mUpgradeValue.setVisibility(View.INVISIBLE);
				mUpgradeCurrencyIcon.setVisibility(View.INVISIBLE);
				mUpgradeCurrencyText.setVisibility(View.INVISIBLE);
				mUpgradeButton.setVisibility(View.INVISIBLE);
				mUpgradeFullText.setVisibility(View.INVISIBLE);
				mUpgradeLayout.setVisibility(View.VISIBLE);
				mUpgradeComingSoonText1.setVisibility(View.VISIBLE);
				mUpgradeComingSoonText2.setVisibility(View.VISIBLE);
				mUpgradeLayout.setClickable(true);
			}
		}
		
		// The full state is applied last so it overrides what the branches above set for the
		// panel.
		if (doForceToFull) {
			mUpgradeLayout.setVisibility(View.VISIBLE);
			UIUtils.refreshLayout( mUpgradeLayout );
			mUpgradeLayout.setClickable(true);
			mUpgradeTabText.setText(AlravanLocalization.Translate("costume_action_upgrade"));
			ImageView view = (ImageView)findViewById(R.id.costume_upgrade_layout_tab_image);
			view.setVisibility(View.VISIBLE);
			String image = ToonInGameJNI.getCurrentCostumeTaskIcon();
			PatchingUtils.populateWithImage(this, image, mUpgradeIcon);
			mUpgradeIcon.setVisibility(View.VISIBLE);
			mUpgradeComingSoonText1.setVisibility(View.INVISIBLE);
			mUpgradeComingSoonText2.setVisibility(View.INVISIBLE);	
			mUpgradeButton.setVisibility(View.INVISIBLE);
			mUpgradeCurrencyIcon.setVisibility(View.INVISIBLE);
			mUpgradeValue.setVisibility(View.VISIBLE);	
			mUpgradeFullText.setVisibility(View.VISIBLE);
			mUpgradeCurrencyText.setVisibility(View.INVISIBLE);
		}
		else if (isUpgradable) {
			mUpgradeButton.setVisibility(View.VISIBLE);
			mUpgradeCurrencyIcon.setVisibility(View.VISIBLE);
			mUpgradeValue.setVisibility(View.VISIBLE);
			mUpgradeFullText.setVisibility(View.INVISIBLE);
		}

		// The adapter refreshes before the padding is computed, so the item count below is
		// current.
		mCostumeSelectAdapter.refresh( mCostumeSelectLayout );
		
		//Center horizontally
		int numItems = mCostumeSelectLayout.getAdapter().getCount();
		// For example, a display 1080 wide with 150 px cells and 4 items gives content 600 and
		// left padding (1080 - 600) / 2 = 240. When the content is as wide as the display or
		// wider, the padding is 0 and the list scrolls from the left edge.
		int cellWidth = getResources().getDimensionPixelSize(R.dimen.costume_select_list_item_width);
		Point displayPoint = ToonApplication.getDisplaySize();
		int displayWidth = displayPoint.x;
		int contentWidth = cellWidth * numItems;
		int additionalPadding = 0;
		if (contentWidth < displayWidth)
			additionalPadding = (displayWidth - contentWidth) / 2;			
		mCostumeSelectLayout.setPadding(additionalPadding, mCostumeSelectLayout.getPaddingTop(), mCostumeSelectLayout.getPaddingRight(), mCostumeSelectLayout.getPaddingBottom());
		
		// Text fitting runs last, on only the texts that ended up visible.
		if( mFuncDescriptTextView.getVisibility() == View.VISIBLE ) {
			UIUtils.fitText(mFuncDescriptTextView);
		}
		if( mFuncUpgDescriptTextView.getVisibility() == View.VISIBLE ) {
			UIUtils.fitText(mFuncUpgDescriptTextView);
		}

		// Until native code reports the zone assets verified, a connection message with a static
		// image is shown when offline, or a loading message with a spinning image when online. The
		// function texts are hidden meanwhile.
		if(!ToonInGameJNI.hasVerifiedZoneAssets(1003))
		{
			String textString;
			if(!ConnectionManager.isConnected()) {
				textString = AlravanLocalization.Translate("costume_connect");
				mLoadingText.setText(textString);			
				textString = "data_towerfail.png";
				PatchingUtils.populateWithImage(this, textString, mLoadingImage);
				stopSpinner();
			} else {
				textString = AlravanLocalization.Translate("costume_loading_content");
				mLoadingText.setText(textString);			
				textString = "arrows_big.png";
				PatchingUtils.populateWithImage(this, textString, mLoadingImage);
				startSpinner();
			}
			mLoadingImage.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);			
			mFuncDescriptTextView.setVisibility(View.GONE);
			mFuncUpgDescriptTextView.setVisibility(View.GONE);
		}
		else
		{
			stopSpinner();
			mLoadingImage.setVisibility(View.INVISIBLE);
			mLoadingText.setVisibility(View.INVISIBLE);					
		}
	}
	
	/**
	 * Entry point usable from any thread: it posts refresh to the UI thread.
	 */
	public void refreshCostume() { 	runOnUiThread(new Runnable() { public void run() { refresh(); } });	}
	public void refreshUpgradeLayout() {}
	
	/**
	 * Native registration of this activity's callbacks; purchaseCostume registers the purchase
	 * callback and costumePurchaseCallback unregisters it.
	 */
	public native void registerCostumeCallbacks();
	public native void registerCostumePurchaseCallback();
	
	/**
	 * Runs on the UI thread and shows the overlay's loading state first. As the task root there is
	 * no activity behind this one, so the episode screen starts with the "dest" extra and this one
	 * finishes. Otherwise super.onBackPressed returns to the previous activity.
	 */
	public void returnToMapSelect() {	runOnUiThread(new Runnable() { public void run() {
		if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			((GameLoadingScreenComingAttractionsLayout)mGameLoadingScreen).setLoadingState(true, false, false, CostumeActivity.this, 0);
		} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout) {
			((GameLoadingScreenGenericLayout)mGameLoadingScreen).setLoadingState(true, 0);
		}
		if (isTaskRoot()) {
			Intent intent = new Intent(CostumeActivity.this, MyEpisodeActivity.class);
			if (mEpisodeSource == 0) {
				mEpisodeSource = ToonInGameJNI.getActiveZoneId();
			}
			intent.putExtra("dest", mEpisodeSource);
			
			int stackSize = DeviceUtils.getAndroidVersion();
			// Above Android version 128 only CLEAR_TOP is added; otherwise a fresh task
			// replaces the current one.
			if (stackSize > 128) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				MeldelixCrashManager.leaveBreadcrumb("Starting new task when returning to activity: " + stackSize);
				
			}
			
			startActivity(intent);
			finish();
		} else {
			CostumeActivity.super.onBackPressed();
		}
	}}); }

	/**
	 * The rotation animation is loaded on the calling thread but started on the UI thread.
	 * stopSpinner clears it the same way.
	 */
	public void startSpinner() {
		final Animation animRotate = AnimationUtils.loadAnimation(this,	R.anim.rotation_counterclockwise);
		runOnUiThread(new Runnable() { public void run() {
			mLoadingImage.startAnimation(animRotate); }});
	}

	/**
	 * Switches the overlay out of its loading state and fades the main views in. The screen stays
	 * hidden until this runs, either from onCreate or through a later call.
	 */
	public void startupCostume() {	runOnUiThread(new Runnable() { public void run() {
		if (mGameLoadingScreen instanceof GameLoadingScreenComingAttractionsLayout) {
			((GameLoadingScreenComingAttractionsLayout)mGameLoadingScreen).setLoadingState(false, true, false, CostumeActivity.this, 0);
		} else if (mGameLoadingScreen instanceof GameLoadingScreenGenericLayout) {
			((GameLoadingScreenGenericLayout)mGameLoadingScreen).setLoadingStateAndLog(false, true, 0);
		}
		fadeInViews();
	}}); }

	public void stopSpinner() {
		runOnUiThread(new Runnable() { public void run() {
			mLoadingImage.clearAnimation(); }});
	}
	
	/**
	 * Moves from phase 1 to phase 2 on the UI thread: the first hand and spotlight fade out over
	 * 500 ms while the second pair fades in over 500 ms.
	 */
	public void switchTutorialtoPhase2() {
		runOnUiThread(new Runnable() { public void run() {
			mForcedFlowPhase1 = false;
			mForcedFlowPhase2 = true;
			Animation fadeOutAnim = AnimationUtils.loadAnimation(CostumeActivity.this, R.anim.menu_fade_out);
			fadeOutAnim.setDuration(500);
			mBugsHand1View.startAnimation(fadeOutAnim); mBugsHand1View.setVisibility(View.GONE);
			mSpotlightLayouts.get(0).startAnimation(fadeOutAnim); mSpotlightLayouts.get(0).setVisibility(View.GONE);
			Animation fadeInAnim = AnimationUtils.loadAnimation(CostumeActivity.this, R.anim.menu_fade_in);
			fadeInAnim.setDuration(500);
			mBugsHand2View.startAnimation(fadeInAnim); mBugsHand2View.setVisibility(View.VISIBLE);
			mSpotlightLayouts.get(1).startAnimation(fadeInAnim); mSpotlightLayouts.get(1).setVisibility(View.VISIBLE);
		}});
	}
	
	/**
	 * Native counterpart of registerCostumePurchaseCallback, called at the start of
	 * costumePurchaseCallback.
	 */
	public native void unregisterCostumePurchaseCallback();
}
