/*
 * Presents the ways to unlock a zone: earning mastery stars, collecting zone tickets from friends,
 * a connect button that calls SDK.onShowMore, or spending bucks. Each choice posts a
 * ShowZoneUnlockTypeEvent on the default EventBus to ask for the next popup style, then closes
 * this popup through dismissFromButton, which can also load a zone on the map. The popup is
 * registered on the EventBus from onCreate to onDestroy, and during that time sign-in changes
 * either refresh its texts or switch it to the friends style. onCreateView binds views, sets
 * listeners and row visibility, then fills texts, so updateViews can hide rows that
 * setupClickListeners showed.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.events.ShowZoneUnlockTypeEvent;
import com.meldelix.alravan.events.TryShowZoneUnlockEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.map.AlravanEpisodeActivity;
import com.meldelix.alravan.map.MapActivityInterface;

import de.greenrobot.event.EventBus;

public class ZoneUnlockPopup extends Popup
{
	// View Objects
	private TextView item1FractionText;
	private TextView item2FractionText;
	private Button connectButton;
	private Button buyButton;

	// Text Objects
	private TextView item3Text;
	private TextView item2Text;

	// Current version of the dialog
	public enum ZoneUnlockType
	{
		/**
		 * Styles a ShowZoneUnlockTypeEvent can ask for. showUnlock sends Congrats with zoneIndex +
		 * 1 and the other styles with zoneIndex itself.
		 */
		General,
		Friends,
		Mastery,
		Congrats
	}

	/**
	 * Zone this popup is about. Tracking calls and the buy content id report it as zoneIndex + 1.
	 */
	int zoneIndex = 0;

	/**
	 * Zone the map opens when a button closes this popup and that zone is unlocked by then; 0 for none.
	 */
	int zoneToShowOnButtonDismiss = 0;

	/**
	 * Call this before a button closes the popup. The value is not saved in the arguments, so a
	 * recreated fragment starts again at 0.
	 */
	public void showZoneOnButtonDismiss(int zoneId)
	{
		zoneToShowOnButtonDismiss = zoneId;
	}

	private void dismissFromButton()
	{
		dismiss();
		// The zone loads only if it is above 0 and already unlocked. For example, 0 or a zone that
		// is still locked leaves the map as it is. This step casts the activity to
		// MapActivityInterface.
		if ((zoneToShowOnButtonDismiss > 0) && ToonInGameJNI.getZoneUnlocked(zoneToShowOnButtonDismiss))
		{
			((MapActivityInterface) getActivity()).loadZone(zoneToShowOnButtonDismiss);
		}
	}

	/**
	 * The index is kept in fragment arguments as well as the field, so a recreated fragment shows
	 * the same zone.
	 */
	public static ZoneUnlockPopup newInstance(int zoneIndex)
	{
		ZoneUnlockPopup fragment = new ZoneUnlockPopup();

		fragment.zoneIndex = zoneIndex;
		Bundle args = new Bundle();
		args.putInt("zoneIndex", zoneIndex);
		fragment.setArguments(args);

		return fragment;
	}

	private void showUnlock(ZoneUnlockType zStyle)
	{
		ShowZoneUnlockTypeEvent event = new ShowZoneUnlockTypeEvent(zoneIndex, zStyle);

		if (zStyle == ZoneUnlockType.Congrats)
		{
			// Congrats points at the following zone: zoneIndex 4 posts zoneId 5.
			event.zoneId += 1;
		}
		EventBus.getDefault().post(event);//Trigger the main ZoneUnlock view to change styles to the next one
		// Closing goes through dismissFromButton so that any zone set with showZoneOnButtonDismiss
		// gets loaded.
		dismissFromButton();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Paired with the unregister call in onDestroy, so onEventMainThread only gets events
		// between these two calls.
		EventBus.getDefault().register(this);//subscribe to events!
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			// The saved argument takes priority, and the field is the fallback when the key is
			// absent.
			zoneIndex = getArguments().getInt("zoneIndex", zoneIndex);
		}
		rootView = inflater.inflate(R.layout.zone_unlock, container);

		if (rootView != null)
		{
			bindViews();
			setupClickListeners();
			// updateViews runs after setupClickListeners, so its experiment branch can hide rows
			// that setupClickListeners made visible.
			updateViews();

			// Only track appropriately for valid zone indexes
			if ((zoneIndex > 0) && (zoneIndex <= ToonInGameJNI.getTotalZoneCount()))
			{
				// Only indexes from 1 up to the total zone count are tracked, and they are sent as
				// zoneIndex + 1: zone 2 is reported as 3.
				AlravanTrackConstants.ztCount(61, (zoneIndex + 1)); // Show Zone Unlock
			}

			dimAmount = 0.8f;
			matchParent = true;
		}

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void bindViews()
	{
		item1FractionText = (TextView) rootView.findViewById(R.id.zone_unlock_item1_fraction_text);
		item2FractionText = (TextView) rootView.findViewById(R.id.zone_unlock_item2_fraction_text);
		connectButton = (Button) rootView.findViewById(R.id.zone_unlock_connect_button);
		buyButton = (Button) rootView.findViewById(R.id.zone_unlock_buy_button);

		item3Text = (TextView) rootView.findViewById(R.id.zone_unlock_item3_text);
		item2Text = (TextView) rootView.findViewById(R.id.zone_unlock_item2_text);
	}

	private void setupClickListeners()
	{
		ImageView closeButton = (ImageView) rootView.findViewById(R.id.zone_unlock_close_btn);
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only track appropriately for valid zone indexes
				if ((zoneIndex > 0) && (zoneIndex <= ToonInGameJNI.getTotalZoneCount()))
				{
					// Each tracked click sends the chosen option as a label ("close", "mastery",
					// "facebook", "purchase") behind the same range check.
					AlravanTrackConstants.ztCount(62, "", "", "close", "", "", "", zoneIndex + 1);
				}
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				dismissFromButton();
			}
		});
		UIUtils.setupButton(closeButton);

		View item1Layout = rootView.findViewById(R.id.zone_unlock_item1_layout);
		Button item1Button = (Button) rootView.findViewById(R.id.zone_unlock_item1_button);
		item1Button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only track appropriately for valid zone indexes
				if ((zoneIndex > 0) && (zoneIndex <= ToonInGameJNI.getTotalZoneCount()))
				{
					AlravanTrackConstants.ztCount(62, "", "", "mastery", "", "", "", zoneIndex + 1);

				}
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				// Asks for the mastery-stars style, then closes through dismissFromButton.
				showUnlock(ZoneUnlockType.Mastery);
			}
		});

		View item2Layout = rootView.findViewById(R.id.zone_unlock_item2_layout);
		Button item2Button = (Button) rootView.findViewById(R.id.zone_unlock_item2_button);
		item2Button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This path needs both a connection and at least the configured number of tickets.
				// For example, 5 received against 5 needed passes, while 4 goes to the friends
				// style.
				if (AlravanJNI.isFacebookConnected() &&
				    AlravanJNI.getNumZoneTicketsReceived() >= AlravanConfigManager.getZoneTicketsNeededToUnlock())
				{
					// Enough tickets received, try to unlock right away
					dismissFromButton();
					// This popup has already closed when the event is posted. usePopupQueue is set
					// to false before posting, and no tracking or click sound happens on this
					// path.
					TryShowZoneUnlockEvent event = new TryShowZoneUnlockEvent();
					event.usePopupQueue = false;
					EventBus.getDefault().post(event);
				}
				else
				{
					// Only track appropriately for valid zone indexes
					if ((zoneIndex > 0) && (zoneIndex <= ToonInGameJNI.getTotalZoneCount()))
					{
						AlravanTrackConstants.ztCount(62, "", "", "facebook", "", "", "", zoneIndex + 1);
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
					// Reached when not connected or when tickets are short, so the friends style
					// can show ticket progress.
					showUnlock(ZoneUnlockType.Friends);
				}
			}
		});

		View item2bLayout = rootView.findViewById(R.id.zone_unlock_item2b_layout);
		connectButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				// Connect only plays the sound and calls SDK.onShowMore. The popup stays open, and
				// onEventMainThread reacts if the sign-in later changes.
				SDK.onShowMore();
			}
		});

		buyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only track appropriately for valid zone indexes
				if ((zoneIndex > 0) && (zoneIndex <= ToonInGameJNI.getTotalZoneCount()))
				{
					AlravanTrackConstants.ztCount(62, "", "", "purchase", "", "", "", zoneIndex + 1);
				}

				String productId = "lt.zones.unlock_with_bucks";
				// The content id is built from zoneIndex + 1: zoneIndex 4 spends for "zone_5".
				String contentId = "zone_" + (zoneIndex + 1);
				boolean success = AlravanJNI.alravanEconomySpendConsumable(productId, contentId);
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				if (success)
				{
					// On success the Congrats style is asked for, which points at the next zone.
					showUnlock(ZoneUnlockType.Congrats);
				}
				else if (AlravanJNI.isTitan())
				{
					// If the spend fails, the first matching choice is shown through tryShowPopup
					// with its own tag: the exchange dialog when isTitan is true, else the
					// out-of-bucks popup when it can be shown, else the buck store. This popup
					// stays open in all three cases.
					CoinBuckExchangeDialogFragment dialog = CoinBuckExchangeDialogFragment.create();
					Popup.tryShowPopup(dialog, "coin_buck_exchange_dialog_fragment", getActivity());
				}
				else if (OutOfBucksPopup.canBeShown())
				{
					OutOfBucksPopup outOfBucksPopup = OutOfBucksPopup.newInstance("zone_unlock");
					Popup.tryShowPopup(outOfBucksPopup, "fragment_out_of_bucks", getActivity());
				}
				else // default to buck store
				{
					BuckStorePopup storePopup = BuckStorePopup.newInstance("zone_unlock");
					Popup.tryShowPopup(storePopup, "fragment_buck_store", getActivity());
				}
			}
		});

		// With getCoppaState true, row 2 shows when connected and row 2b shows when not. With it
		// false, both rows are hidden.
		if (AlravanJNI.getCoppaState())
		{
			// Item2 is dependent on facebook connected
			boolean facebookConnected = AlravanJNI.isFacebookConnected();
			if (facebookConnected)
			{
				item2Layout.setVisibility(View.VISIBLE);
				item2bLayout.setVisibility(View.GONE);
			}
			else
			{
				item2Layout.setVisibility(View.GONE);
				item2bLayout.setVisibility(View.VISIBLE);
				ImageView item2bIcon = (ImageView) rootView.findViewById(R.id.zone_unlock_item2b_icon);
				ImageView incentiveIcon = (ImageView) rootView.findViewById(R.id.options_item_incentive_icon);
				TextView incentiveText = (TextView) rootView.findViewById(R.id.zone_unlock_incentive_text);

				// The incentive icon and the translated earn amount show only when an incentive is
				// offered. Otherwise row 2b uses the plain Facebook icon and hides both.
				boolean incentiveIsAvailable = AlravanJNI.isFacebookIncentiveAvailable();
				if (incentiveIsAvailable)
				{
					item2bIcon.setImageResource(R.drawable.icon_incentive_small);
					incentiveIcon.setVisibility(View.VISIBLE);
					incentiveText.setVisibility(View.VISIBLE);
					incentiveText.setText(AlravanLocalization.Translate("earn_count", "count", AlravanConfigManager.getInviteIncentivizeAmount()));
				}
				else
				{
					item2bIcon.setImageResource(R.drawable.icon_facebook);
					incentiveIcon.setVisibility(View.GONE);
					incentiveText.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// Hide Items that rely on Facebook
			item2Layout.setVisibility(View.GONE);
			item2bLayout.setVisibility(View.GONE);
		}

		if (!ToonInGameJNI.isZoneMasteryAvailable())
		{
			// Row 1 shows only when zone mastery is available, the same condition updateViews uses
			// to fill its fraction.
			item1Layout.setVisibility(View.GONE);
		}
		else
		{
			item1Layout.setVisibility(View.VISIBLE);
		}
	}

	private void updateViews()
	{
		if (ToonInGameJNI.isZoneMasteryAvailable())
		{
			int starsEarned = ToonInGameJNI.getStarsEarnedTowardsZoneUnlock(zoneIndex);
			int starsNeeded = ToonInGameJNI.getStarsRequiredToUnlockNextZone(zoneIndex);

			// Plain earned/needed counts, such as "7/12", with no resized part.
			item1FractionText.setText(String.format("%d/%d", starsEarned, starsNeeded));
		}

		if (AlravanJNI.isFacebookConnected())
		{
			int ticketAmount = AlravanJNI.getNumZoneTicketsReceived();
			int ticketsNeeded = AlravanConfigManager.getZoneTicketsNeededToUnlock();
			// Ticket progress and its label are set only when connected. Otherwise the layout's
			// default text stays.
			item2FractionText.setText(String.format("%d/%d", ticketAmount, ticketsNeeded));

			item2Text.setText(AlravanLocalization.Translate("get_tix_friends"));
		}

		connectButton.setText(AlravanLocalization.Translate("ask"));
		long buckcost = EconomyHelper.getNumBucksToBuyItem("lt.zones.unlock_with_bucks");
		if (buckcost == -1)//probably offline.  Hide the buy button in that modality
		{
			// A cost of -1 hides the whole buy container and changes row 3's text. Any other value
			// is shown as the price on a clickable button.
			FrameLayout buyButtonLayout = (FrameLayout) rootView.findViewById(R.id.zone_unlock_buy_button_container);
			buyButtonLayout.setVisibility(View.GONE);
			item3Text.setText(AlravanLocalization.Translate("go_online_buy_zone"));
		}
		else
		{
			buyButton.setText(String.valueOf(buckcost));
			buyButton.setClickable(true);
			item3Text.setText(AlravanLocalization.Translate("unlock_next_episode"));
		}

		// Check if we're at the episode beat for this event
		int lastAccessibleLevel = ToonInGameJNI.getLastAccessibleLevel();
		// This check uses the active zone, not zoneIndex. In the experiment, unless the last
		// accessible level is that zone's last level, only row 1 stays: rows 2, 2b and 3 are
		// hidden and row 1 gets the beat-levels text.
		int lastLevelIdInCurrentZone = ToonInGameJNI.getLastLevelIdInZone(ToonInGameJNI.getActiveZoneId());
		if (AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment() &&
		    (lastAccessibleLevel != lastLevelIdInCurrentZone))
		{
			// Hide alternate item
			rootView.findViewById(R.id.zone_unlock_item2_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.zone_unlock_item2b_layout).setVisibility(View.GONE);

			// Hide pre-unlock
			rootView.findViewById(R.id.zone_unlock_item3_layout).setVisibility(View.GONE);

			// Set new text for Play to Unlock
			TextView item1Text = (TextView) rootView.findViewById(R.id.zone_unlock_item1_text);
			item1Text.setText(AlravanLocalization.Translate("beat_levels_to_unlock_zone"));
		}
	}

	public void onEventMainThread(ConnectedSnidChangeEvent e)
	{
		Log.v("fragment_zone_unlock", "Received FacebookConnectionChangeEvent!");
		// A fragment that is not added skips the event entirely.
		if (isAdded())
		{
			int typeOfConnectionChange = e.getSignInChangeType();
			// The sign-in change type is compared by ordinal. NO_CHANGE and NOT_FB_SIGN_IN only
			// rerun updateViews, which refreshes texts but not the row visibility set in
			// setupClickListeners. Any other value asks for the friends style and closes this
			// popup.
			if (typeOfConnectionChange == AlravanEpisodeActivity.HandleIdentitiesChangeType.NO_CHANGE.ordinal() ||
			    typeOfConnectionChange == AlravanEpisodeActivity.HandleIdentitiesChangeType.NOT_FB_SIGN_IN.ordinal())
			{
				updateViews(); //just update the views because nothing major has changed.
			}
			else
			{
				showUnlock(ZoneUnlockType.Friends); // Show the facebook version of zone unlock since we just connected
			}
		}
	}
}
