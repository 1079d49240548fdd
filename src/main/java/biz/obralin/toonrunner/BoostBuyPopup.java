/*
 * Popup fragment that offers one boost for purchase with bucks. newInstance packs the good code,
 * boost index and level into arguments; onCreate reads them, and onCreateView inflates the layout
 * and calls initViews, which wires the buttons and fills the panel through refreshBoostDisplay.
 * The buy button runs buyBoost: a successful purchase shows a confirmation, and a failed one opens
 * an exchange, out-of-bucks or buck store popup. Every confirmation and the close button end in
 * completePurchase, which can wait for inventory, posts a BoostSelectRefreshEvent with the boost
 * index, re-enables the buttons and dismisses. Results passed to boostPurchaseCallback are shown
 * by showPurchaseResultDialog.
 */
package biz.obralin.toonrunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.BoostSelectRefreshEvent;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * This fragment allows you to buy a boost
 */
public class BoostBuyPopup extends Popup {
	/**
	 * Read from the fragment arguments in onCreate; every buy code is built by appending ".buy" to
	 * this good code.
	 */
	protected String boostGoodCode;
	/**
	 * Not used for display; it is only sent back in the BoostSelectRefreshEvent so the boost panel
	 * knows which slot to refresh.
	 */
	protected int boostIndex;
	protected int currentLevel;

	private RelativeLayout buyLayout;
	private ImageView boostIcon;
	private ImageView doubleBoostIcon;
	private TextView titleText;
	private TextView descriptionText;
	private TextView buckCountText;
	private TextView buyButtonText;
	private ImageView closeButton;
	private Button buyButton;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	public native void registerBoostPurchaseCallback();
	public native void unregisterBoostPurchaseCallback();

	/**
	 * The second argument is stored as "boost_index", not as a level; currentLevel feeds the level
	 * task lookup and analytics.
	 */
	public static BoostBuyPopup newInstance(String boostGoodCode, int level, int currentLevel) {
		BoostBuyPopup fragment = new BoostBuyPopup();
		Bundle bundle = new Bundle();
		bundle.putString("boost_good_code", boostGoodCode);
		bundle.putInt("boost_index", level);
		bundle.putInt("current_level", currentLevel);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initViews() {
		buyLayout = (RelativeLayout) rootView.findViewById(R.id.boost_buy_layout_id);
		boostIcon = (ImageView) rootView.findViewById(R.id.boost_buy_icon_id);
		doubleBoostIcon = (ImageView) rootView.findViewById(R.id.boost_buy_double_icon_id);
		titleText = (TextView) rootView.findViewById(R.id.boost_buy_boost_title_id);
		descriptionText = (TextView) rootView.findViewById(R.id.boost_buy_boost_description_id);
		buckCountText = (TextView) rootView.findViewById(R.id.boost_buy_button_buck_cnt_id);
		closeButton = (ImageView) rootView.findViewById(R.id.boost_buy_close_id);
		// Closing goes through completePurchase(false), so the boost panel is still refreshed and
		// the popup dismissed without waiting for inventory.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completePurchase(false);

				// Cancel
				// Send out analytics
				Item item = EconomyHelper.getEconomyItemToBuyGood(boostGoodCode);
				if (item != null) {
					AlravanTrackConstants.ztCount(69, "", "", item.getName(), "close", "", String.valueOf(currentLevel), 1);
				}

				// Play sound effect
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});
		UIUtils.setupButton(closeButton);

		buyButton = (Button) rootView.findViewById(R.id.boost_buy_button_id);
		buyButtonText = (TextView) rootView.findViewById(R.id.boost_buy_button_text_id);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyBoost();
				// Play sound effect
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});

		buyButton.setEnabled(true);
		closeButton.setEnabled(true);

		// Fade animations for the buy layout
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		fadeInAnimation.setDuration(500);

		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		fadeOutAnimation.setDuration(500);

		// Must come after the animations are loaded, because refreshBoostDisplay starts
		// fadeInAnimation on the buy layout.
		refreshBoostDisplay();
	}

	// Show the "purchased" Ok dialog.
	private void showPurchasedDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Passes true so completePurchase polls inventory until the bought boost shows
					// up before refreshing the panel.
					completePurchase(true);
				}
			};

		AlertDialogHelper.showAlert(getActivity(), null, AlravanLocalization.Translate("boost_purchased"), AlravanLocalization.Translate("ok"), listener, false);
	}

	// Show a dialog with the result of the purchase.
	// Need to complete the purchase depending on if it is success or not.
	final void showPurchaseResultDialog()
	{
		// Activity may have gone away
		if (!isAdded() || getActivity() == null) {
			return;
		}

		final int purchaseStatus = ToonInGameJNI.getPurchaseStatus();

		String theTitle = "";
		String theMsg = "";
		// Only statuses 2, 4 and 5 set text; any other status except 3 still shows a dialog, with
		// an empty title and message.
		if (purchaseStatus == 2) {
			theTitle = AlravanLocalization.Translate("purchase_failed");
			theMsg = AlravanLocalization.Translate("purchase_internet");
		}
		else if (purchaseStatus == 4) {
			theTitle = AlravanLocalization.Translate("purchase_complete");
		}
		else if (purchaseStatus == 5) {
			theTitle = AlravanLocalization.Translate("boost_purchased");
			theMsg = "";
		}

		// No dialog while waiting
		if (purchaseStatus != 3) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(theTitle);
			alert.setMessage(theMsg)
				.setPositiveButton(AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Only status 5 makes the OK button wait for the inventory to refill; the
						// others refresh and dismiss at once.
						boolean buyBucks = (purchaseStatus == 5);
						completePurchase(buyBucks);
					}
				});

			alert.setCancelable(false);
			AlertDialog dialog = alert.create();
			dialog.show();
		}
		else {
			// Waiting so let the system know the state has been checked and now we can move on.
			completePurchase(false);
		}
	}

	/**
	 * Checks attachment before and again inside showPurchaseResultDialog, since the fragment can
	 * detach between posting the runnable and its running on the UI thread.
	 */
	public void boostPurchaseCallback() {
		// Activity may have gone away
		if (!isAdded() || getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				showPurchaseResultDialog();
			}
		});
	}

	public void refreshBoostDisplay() {
		// Runs only while the buy layout exists and is not yet visible, so repeated calls after
		// the first fade-in leave the panel as it is.
		if ((buyLayout != null) && (!buyLayout.isShown())) {
			buyLayout.startAnimation(fadeInAnimation);
			buyLayout.setVisibility(View.VISIBLE);

			// For the multiplier the title and icon come from the first task (index 0) of the
			// current level rather than the economy item, and the second icon is shown.
			boolean isMultiplier = boostGoodCode.equals("boosts.multiplier");

			String tasktype = ToonInGameJNI.getLevelTaskType(currentLevel, 0);

			String buyCode = null;
			Item item = EconomyHelper.getEconomyItemToBuyGood(boostGoodCode);
			if (item != null) {
				if (isMultiplier) {
					titleText.setText(LevelTaskHelper.getTaskObjectName(tasktype));
				} else {
					titleText.setText(item.getName());
				}

				String desc = item.getDescription();
				// Escaped string does not seem to handle \n
				desc = desc.replace("\\n", "\n");
				descriptionText.setText(desc);

				final String iconFileName = isMultiplier ? LevelTaskHelper.getTaskIconName(tasktype, true)
					: EconomyHelper.parseIconFileNameFromUserData(item.getXData());
				PatchingUtils.populateWithImage(getActivity(), iconFileName + ".png", boostIcon);

				final int showDouble = isMultiplier ? View.VISIBLE : View.GONE;
				doubleBoostIcon.setVisibility(showDouble);

				// set purchase details
				buyCode = String.format(Locale.US, "%s.buy", boostGoodCode);
				long buckCost = EconomyHelper.getNumBucksToPurchaseVirtualItem(buyCode);
				buckCountText.setText(String.valueOf(buckCost));

				// Send out analytics
				AlravanTrackConstants.ztCount(7, "", "", "", item.getName(), "purchase", String.valueOf(currentLevel), 1);
				AlravanTrackConstants.ztCount(68, "", "", item.getName(), "", "", String.valueOf(currentLevel), 1);
			}
		}
	}

	public void completePurchase(boolean wait) {
		// Give the inventory a little time to be refilled after the purchase
		if (wait) {
			int num = EconomyHelper.getQuantityInInventory(boostGoodCode);
			// One check per second for up to 20 tries, so this can sleep about 20 seconds on the
			// calling thread; it stops early once the quantity is above zero, and an interrupt
			// only ends the current sleep.
			int tries = 0; // max of 20 seconds
			while ((num <= 0) && (tries < 20)) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) {
				}

				num = EconomyHelper.getQuantityInInventory(boostGoodCode);
				tries++;
			}

			Log.w("Buy Boost", String.format("******************* quantity %d tries", num, tries));
		}

		// Refresh boost panel
		BoostSelectRefreshEvent refreshEvent = new BoostSelectRefreshEvent(boostIndex);
		EventBus.getDefault().post(refreshEvent);

		buyButton.setEnabled(true);
		closeButton.setEnabled(true);

		dismiss();
	}

	public void buyBoost() {
		String buyCode = String.format(Locale.US, "%s.buy", boostGoodCode);
		boolean result;
		// Check if test is running and physically buy item
		if (AlravanExperiments.getExperiment("lt_use_economy_reasons") == 2) {
			result = EconomyHelper.purchaseVirtualItemWithBucks(buyCode, buyLayout, AlravanJNI.analyticsMgrGetLvlAttStr());
		}
		else {
			result = EconomyHelper.purchaseVirtualItemWithBucks(buyCode, buyLayout);
		}

		// On success show the purchased dialog.
		// Otherwise, Popup OutOfBucks store, buck store or Titan exchange window.
		if (result) {
			showPurchasedDialog();
		}
		else {
			// Open the out of bucks window
			String level_str = ToonInGameJNI.isInGame() ? "pause" : "level_start";
			// Titan builds always get the coin-to-buck exchange; elsewhere the out-of-bucks popup
			// is used when it may be shown, otherwise the buck store.
			if (AlravanJNI.isTitan()) {
				showPopup(CoinBuckExchangeDialogFragment.create(), "coin_buck_exchange_dialog_fragment", getActivity());
			} else if (OutOfBucksPopup.canBeShown()) {
				showPopup(OutOfBucksPopup.newInstance(level_str), "fragment_out_of_bucks", getActivity());
			} else {
				showPopup(BuckStorePopup.newInstance(level_str), "fragment_buck_store", getActivity());
			}
		}

		// Send out analytics
		Item item = EconomyHelper.getEconomyItemToBuyGood(boostGoodCode);
		if (item != null) {
			AlravanTrackConstants.ztCount(69, "", "", item.getName(), "buy", "", String.valueOf(currentLevel), 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are set before super.onCreate, and matchParent and dimAmount are set here so
		// the Popup base sees them from the start.
		if (getArguments() != null) {
			boostGoodCode = getArguments().getString("boost_good_code");
			boostIndex = getArguments().getInt("boost_index");
			currentLevel = getArguments().getInt("current_level");
		}

		matchParent = true;
		dimAmount = 0.8f;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.boost_buy, container);

		if (rootView != null) {
			initViews();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Unregister callback for purchase
		unregisterBoostPurchaseCallback();

		super.onDestroyView();
	}
}
