/*
 * Popup for refilling lives: it shows the refill cost in bucks, a countdown to the next recharge,
 * and buttons to buy, ask friends or close. A 100 ms main-thread loop in updateRechargeTimer keeps
 * the countdown and the buy button current until onStop or closeAndGrantRefill removes the
 * runnable and nulls the handler. A purchase runs from the buy listener through native code into
 * livesPurchaseCallback, then into purchaseCallback on the UI thread, which grants hearts and
 * shows a result alert. EventBus events, received between onStart and onStop, refresh the views on
 * currency or account changes and handle rewarded-ad display, load and reward.
 */
package biz.obralin.toonrunner;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunny.ui.MyGamePlayActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.AdColonyAdDisplayEvent;
import com.meldelix.alravan.events.AdColonyAdLoadedEvent;
import com.meldelix.alravan.events.AdColonyAdRewardEvent;
import com.meldelix.alravan.events.AdFinishedOrFailedEvent;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;
import com.meldelix.alravan.events.ShowMFSInviteEvent;
import com.meldelix.alravan.events.Watch2EarnCongratsEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

public class BuyLivesDialogFragment extends Popup {

	private final String surfacingPoint = "out_of_lives";
	private final String livesPageName = "lives_page";
	/**
	 * Drives the countdown loop; it is set to null together with refreshRunnable once the loop is
	 * stopped, so the guarded stop runs at most once.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposted every 100 ms by updateRechargeTimer itself.
	 */
	private Runnable refreshRunnable = new BuyLivesDialogFragment$1(this);

	private Button askButton;
	private Button askButtonFb;
	/**
	 * Inflated layout root; the buy listener also passes it to the bucks purchase call.
	 */
	View rootView2;
	/**
	 * Called by the buy listener before each purchase attempt; unregisterLivesPurchaseCallback
	 * undoes it in onDetach.
	 */
	public native void registerLivesPurchaseCallback();

	Button buyButton;
	/**
	 * True from a buy tap until the purchase call fails or refreshViews runs. While it is true,
	 * the close, buy and ask listeners ignore taps and the timer leaves the buy button alone.
	 */
	boolean purchasePending;
	private TextView costText;
	private TextView nextTimeText;
	private Watch2EarnCellLayout watch2EarnLayout;

	/**
	 * buck balance recorded at the last refresh or when a purchase was initiated
	 */
	long buckBalanceSnapshot;
	/**
	 * set when the balance has been refreshed or the purchase was granted; cleared when a purchase starts
	 */
	boolean balanceKnown;

	public static BuyLivesDialogFragment newInstance() {
		BuyLivesDialogFragment frag = new BuyLivesDialogFragment();
		return frag;
	}

	public BuyLivesDialogFragment() {
	}

	/**
	 * Stops the timer, grants a full refill if bucks were spent without a confirmed purchase,
	 * then dismisses the popup.
	 */
	final void closeAndGrantRefill() {
		// Stops the countdown loop first; the null check makes this step a no-op on a second close
		// or after onStop.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			handler = null;
			refreshRunnable = null;
		}

		final long curBalance = EconomyHelper.getBuckBalance();
		// All three conditions must hold: a purchase started since the last refresh (balanceKnown
		// false), the balance fell below the snapshot, and hearts are below max. Example: snapshot
		// 50, balance now 40, 2 of 5 hearts, so the refill is granted.
		if (!balanceKnown && curBalance < buckBalanceSnapshot && ToonInGameJNI.getNumHeartsAvailable() < ToonInGameJNI
			.energyMgrGetMaxHearts()) {
			// bucks were spent but the purchase was never confirmed, so grant the refill
			final int maxHearts = ToonInGameJNI.energyMgrGetMaxHearts();
			// Example: max 5 with 2 available gives 3 hearts to add, and the tracking call
			// receives 4 and 5.
			final int heartsToAdd = maxHearts - ToonInGameJNI.getNumHeartsAvailable();
			AlravanTrackConstants.ztEconomy(19, heartsToAdd + 1, maxHearts, "");
			ToonInGameJNI.grantEnergyRefillFull(heartsToAdd);
		}

		dismiss();
	}

	/**
	 * Must run after rootView2 is inflated and before refreshViews, which reads buyButton and both
	 * ask buttons.
	 */
	private void setupButtons() {
		View closeButton = rootView2.findViewById(R.id.buy_lives_close_button);
		closeButton.setOnClickListener(new BuyLivesDialogFragment$2(this));
		UIUtils.setupButton((ImageView) closeButton);

		buyButton = (Button) rootView2.findViewById(R.id.buy_lives_buy_btn);
		buyButton.setEnabled(true);
		buyButton.setOnClickListener(new BuyLivesDialogFragment$3(this));

		// One listener instance serves both ask buttons; refreshViews decides which of them is
		// visible.
		final BuyLivesDialogFragment$4 askClick = new BuyLivesDialogFragment$4(this);

		askButton = (Button) rootView2.findViewById(R.id.buy_lives_ask_button);
		askButtonFb = (Button) rootView2.findViewById(R.id.buy_lives_ask_button_fb);
		askButton.setOnClickListener(askClick);
		askButtonFb.setOnClickListener(askClick);
	}

	/**
	 * Logs an ask event, then branches on connectivity. Offline, it shows the no-network popup.
	 * Online without Facebook, it calls SDK.onShowMore. Online with Facebook, it posts an ask
	 * invite event and closes the popup.
	 */
	final void askForLives() {
		if (ToonInGameJNI.isInResultsScreen()) {
			AlravanTrackConstants.ztCount(114, "", "", "ask", "", "", "", 1);
		} else {
			AlravanTrackConstants.ztCount(112, "", "", "ask", "", "", "", 1);
		}

		if (ConnectionManager.isConnected()) {
			if (!AlravanJNI.isFacebookConnected()) {
				SDK.onShowMore();
			} else {
				final ShowMFSInviteEvent event = new ShowMFSInviteEvent();
				event.activity = getActivity();
				event.mfsType = MFSInviteDialogFragment.MFSType.ASK;

				event.surfacingPoint = surfacingPoint;
				EventBus.getDefault().post(event);
				// Only the invite path closes the popup; the other two branches leave it open.
				closeAndGrantRefill();
			}
		} else {
			final NoNetworkPopup frag = NoNetworkPopup.newInstance();
			Popup.tryShowPopup(frag, "fragment_no_network", getActivity());
		}
	}

	/**
	 * Rebuilds the visible state from current economy and account data and resets purchasePending,
	 * so any currency or account event also clears an unfinished purchase flag.
	 */
	private void refreshViews() {
		final long costInBucks = EconomyHelper.getNumBucksToPurchaseVirtualItem("lt.energy.energy_refill_for_bucks");
		costText.setText(String.valueOf(costInBucks));

		// Hearts equal to max still enable the button; only a count above max disables it.
		// Example: 5 of 5 is enabled, 6 of 5 is disabled.
		if (ToonInGameJNI.getNumHeartsAvailable() <= ToonInGameJNI.energyMgrGetMaxHearts()) {
			buyButton.setEnabled(true);
		} else {
			buyButton.setEnabled(false);
		}
		purchasePending = false;

		// Three cases: a false getCoppaState hides the whole ask container, a Facebook connection
		// shows the plain ask button, and otherwise the Facebook ask button shows. INVISIBLE keeps
		// the container's space in the layout.
		if (!AlravanJNI.getCoppaState()) {
			// Hide the ask button container.
			View askButtonFbContainer = rootView2
				.findViewById(R.id.buy_lives_ask_button_fb_container);
			askButtonFbContainer.setVisibility(View.INVISIBLE);
		} else if (AlravanJNI.isFacebookConnected()) {
			askButtonFb.setVisibility(View.GONE);
			View iv = rootView2.findViewById(R.id.buy_lives_ask_button_fb_image);
			iv.setVisibility(View.GONE);
			askButton.setVisibility(View.VISIBLE);
		} else {
			askButtonFb.setVisibility(View.VISIBLE);
			askButton.setVisibility(View.GONE);
		}

		ImageView fbImg = (ImageView) rootView2.findViewById(R.id.buy_lives_earn_buck_icon_id);
		TextView fbTxt = (TextView) rootView2.findViewById(R.id.buy_lives_earn_bucks_id);
		// The earn-bucks icon and label show only when the invite incentive is available and
		// Facebook is not yet connected.
		if (AlravanJNI.isFacebookIncentiveAvailable() && !AlravanJNI.isFacebookConnected()) {
			fbImg.setVisibility(View.VISIBLE);
			fbTxt.setVisibility(View.VISIBLE);
			fbTxt.setText(AlravanLocalization.Translate("earn_count", "count", AlravanConfigManager
				.getInviteIncentivizeAmount()));
		} else {
			fbImg.setVisibility(View.INVISIBLE);
			fbTxt.setVisibility(View.INVISIBLE);
		}

		// A fresh snapshot with balanceKnown set means closeAndGrantRefill grants no refill until
		// the next buy tap clears the flag.
		buckBalanceSnapshot = EconomyHelper.getBuckBalance();
		balanceKnown = true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		matchParent = true;
		dimAmount = 0.8f;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// If inflation yields null, no setup runs and null is returned.
		rootView2 = inflater.inflate(R.layout.buy_more_lives, container);
		if (rootView2 != null) {
			costText = (TextView) rootView2.findViewById(R.id.buy_lives_cost_str);
			nextTimeText = (TextView) rootView2.findViewById(R.id.buy_lives_next_time_id);

			// Order matters: refreshViews needs the buttons from setupButtons, and
			// updateRechargeTimer needs nextTimeText and buyButton.
			setupButtons();
			refreshViews();

			if (ToonInGameJNI.isInResultsScreen()) {
				AlravanTrackConstants.ztCount(113, 1);
			} else {
				AlravanTrackConstants.ztCount(111, 1);
			}

			updateRechargeTimer();

			// Looked up after the timer starts; the lifecycle and ad handlers null-check this
			// field.
			watch2EarnLayout = (Watch2EarnCellLayout) rootView2.findViewById(R.id.watch_2_earn_cell);
		}

		return rootView2;
	}

	@Override
	public void onDetach() {
		// Removes the native purchase hook before the fragment leaves its activity.
		unregisterLivesPurchaseCallback();
		super.onDetach();
	}

	/**
	 * EventBus delivers this on the main thread while the fragment is registered, between onStart
	 * and onStop.
	 */
	public void onEventMainThread(final AdColonyAdDisplayEvent e) {
		// we're only expecting events for zone 0
		if (e.zone == 0) {
			if (e.shown) {
				// we're showing an ad, pause sounds and music
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Displayed Ad: ");
				AudioWrapperJNI.PauseAllSounds();
				AudioWrapperJNI.PauseBackgroundMusic();
			} else {
				// we're hiding an ad, resume sounds and music
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Displayed Ad Closed: ");
				AudioWrapperJNI.ResumeAllSounds();
				AudioWrapperJNI.ResumeBackgroundMusic();
			}
		}
	}

	public void onEventMainThread(final AdColonyAdLoadedEvent e) {
		// we're only expecting events for zone 0
		if (e.zone == 0) {
			if (e.success) {
				// an ad has loaded and is ready to play
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Loaded Ad: ");
				// update the visibility of the views that depend on ad availability
				if (AdManager.getInstance().isAdColonyAdAvailable(0) && watch2EarnLayout != null) {
					watch2EarnLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// an ad error has occurred
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Failed To Load Ad: ");
			}
		}
	}

	public void onEventMainThread(final AdColonyAdRewardEvent e) {
		// we're only expecting events for zone 0
		if (e.zone == 0) {
			// A heart is granted only on success with the reward name energy.heart; either way,
			// AdFinishedOrFailedEvent is posted with the success flag.
			if (e.success && e.rewardName.equals("energy.heart")) {
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Reward Success");
				grantWatchReward();
			} else {
				Log.v(BuyLivesDialogFragment.class.getSimpleName(), "Reward Failure");
			}

			EventBus.getDefault().post(new AdFinishedOrFailedEvent(e.success));
		}
	}

	/**
	 * Refreshes only while attached, since refreshViews needs the views and the activity.
	 */
	public void onEventMainThread(final ConnectedSnidChangeEvent e) {
		if (getActivity() != null && isAdded()) {
			refreshViews();
		}
	}

	/**
	 * Same attached check as above; a currency change also resets purchasePending through
	 * refreshViews.
	 */
	public void onEventMainThread(final PlayerCurrencyChangeEvent e) {
		if (getActivity() != null && isAdded()) {
			refreshViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When watch-to-earn is enabled, the cell is set up but kept invisible until the loaded-ad
		// event shows it.
		if (watch2EarnLayout != null && AdManager.getInstance().isW2EEnabled()) {
			watch2EarnLayout.setVisibility(View.INVISIBLE);
			watch2EarnLayout.setup(getActivity(), this);
		}
	}

	@Override
	public void onStart() {
		// Registration lasts until onStop; events posted outside that window are not delivered to
		// these handlers.
		EventBus.getDefault().register(this);
		super.onStart();
		if (watch2EarnLayout != null) {
			watch2EarnLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		// Stops the countdown loop with the same guarded steps as closeAndGrantRefill.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			handler = null;
			refreshRunnable = null;
		}

		super.onStop();
	}

	/**
	 * Reached on the UI thread through the runnable from livesPurchaseCallback; does nothing once
	 * the fragment is detached.
	 */
	public void purchaseCallback() {
		if (getActivity() != null && isAdded()) {
			Log.v("Buy Lives", "In the buy lives purchase callback");
			final int status = ToonInGameJNI.getPurchaseStatus();
			// Statuses 4 and 5 grant the full refill here and set balanceKnown, so the later close
			// does not grant it a second time.
			if (status == 4 || status == 5) {
				final int maxHearts = ToonInGameJNI.energyMgrGetMaxHearts();
				final int heartsToAdd = maxHearts - ToonInGameJNI.getNumHeartsAvailable();
				AlravanTrackConstants.ztEconomy(19, heartsToAdd + 1, maxHearts, "");
				ToonInGameJNI.grantEnergyRefillFull(heartsToAdd);
				balanceKnown = true;
			}

			String prompt = "";
			String title = "";

			// Only status 2 gets a message body, and 4 and 5 get the completion title; any other
			// status except 3 gets an alert with an empty title and message.
			if (status == 2) {
				title = AlravanLocalization.Translate("purchase_failed");
				prompt = AlravanLocalization.Translate("purchase_internet");
			} else if (status == 4) {
				title = AlravanLocalization.Translate("buy_lives_complete");
			} else if (status == 5) {
				title = AlravanLocalization.Translate("buy_lives_complete");
				prompt = "";
			}

			// Status 3 closes at once with no alert; every other status waits for OK, whose
			// listener closes the popup.
			if (status != 3) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title);
				builder.setMessage(prompt).setPositiveButton(AlravanLocalization.Translate("ok"),
					new BuyLivesDialogFragment$6(this));
				// Not cancelable, so OK is the only way out, and it always runs
				// closeAndGrantRefill.
				builder.setCancelable(false);
				final AlertDialog alert = builder.create();
				alert.show();
			} else {
				closeAndGrantRefill();
			}
		}
	}

	/**
	 * One tick of the countdown loop; it stops rescheduling itself once the fragment has no
	 * activity or is no longer added.
	 */
	final void updateRechargeTimer() {
		if (getActivity() != null && isAdded()) {
			// The energy manager is updated here only when the host is MyGamePlayActivity.
			if (getActivity() instanceof MyGamePlayActivity) {
				ToonInGameJNI.energyMgrUpdate();
			}

			// Example: 125 seconds gives mins 2 and secs 5, shown as 2:05; %02d pads the seconds
			// to two digits.
			final int totalSeconds = ToonInGameJNI.getSecondsToNextRecharge();
			final int secs = totalSeconds % 60;
			final int mins = totalSeconds / 60;
			nextTimeText.setText(String.format("%d:%02d", mins, secs));

			// Leaves the button disabled during a pending purchase; otherwise it applies the same
			// rule as refreshViews.
			if (!purchasePending) {
				if (ToonInGameJNI.getNumHeartsAvailable() <= ToonInGameJNI.energyMgrGetMaxHearts()) {
					buyButton.setEnabled(true);
				} else {
					buyButton.setEnabled(false);
				}
			}

			// Reposting every 100 ms keeps the label and button in step with the native energy
			// state about ten times a second.
			handler.postDelayed(refreshRunnable, 100);
		}
	}

	@SuppressWarnings("unused")
	public static native void unregisterLivesPurchaseCallback();

	/**
	 * Adds one heart, reports it together with the new count, and posts a sticky congrats event
	 * that stays on the bus for later subscribers.
	 */
	public void grantWatchReward() {
		AlravanJNI.w2eGrantedLive(1, ToonInGameJNI.getNumHeartsAvailable() + 1);
		ToonInGameJNI.energyMgrIncrementEnergy();
		EventBus.getDefault().postSticky(new Watch2EarnCongratsEvent("energy.heart", 1));

		// Closes once hearts reach the max; closeAndGrantRefill then adds nothing more, since
		// hearts are no longer below max.
		if (isAdded() && watch2EarnLayout != null
			&& ToonInGameJNI.getNumHeartsAvailable() == ToonInGameJNI.energyMgrGetMaxHearts()) {
			closeAndGrantRefill();
		}
	}

	@SuppressWarnings("unused")
	/** Called from native code when a purchase completes while this popup is shown.
	 * 
	 */
	public void livesPurchaseCallback() {
		// runOnUiThread runs purchaseCallback at once if already on the UI thread and otherwise
		// queues it there.
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new BuyLivesDialogFragment$7(this));
		}
	}
}
