package biz.obralin.toonrunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.AbilityPromptToStoreButtonEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a popup prompting the user to upgrade abilities
 */
public class AbilityPromptPopup extends Popup {
	private Item promptItem = null;

	/**
	 * Create the fragment, passing in the Item representing the ability upgrade to be shown
	 * @param promptItem - the Item representing the ability to be upgraded
	 * @return the configured fragment, ready to be shown
	 */
	public static AbilityPromptPopup createForItem(Item promptItem) {
		AbilityPromptPopup fragment = new AbilityPromptPopup();
		fragment.promptItem = promptItem;
		return fragment;
	}

	/**
	 * Finds the next upgrade for the currently-active ability, if the prompt is due and the user can afford it in Alravan Coins.
	 * @return the upgrade Item, or null if the prompt isn't due, the ability is maxed out, not found or not affordable
	 */
	public static Item findNextAbilityUpgrade() {
		Item result = null;

		if (!isPromptDue()) {
			// Not due, nothing to do
			return result;
		}

		// The active ability index counts consumable upgrades first, so subtracting them maps it
		// into the ability list; e.g. active 5 with 3 consumables picks list entry 2. A negative
		// result leaves no active ability.
		int activeIndex = ToonInGameJNI.getActiveAbility() - ToonInGameJNI.getNumConsumableUpgrades();
		// The list is comma separated with any spaces around commas dropped, so "a , b" yields "a"
		// and "b".
		ArrayList<String> abilityGoodCodes = new ArrayList<String>(Arrays.asList(ToonInGameJNI.getAvailableAbilities().split("\\s*,\\s*")));

		String activeAbility = "";
		if ((activeIndex >= 0) && (activeIndex < abilityGoodCodes.size())) {
			activeAbility = abilityGoodCodes.get(activeIndex);
		}

		if ((activeAbility == null) || activeAbility.equals("")) {
			// No active ability, nothing to show
			return result;
		}

		int currentLevel = EconomyHelper.getCurrentUpgradeLevel(activeAbility);
		int maxLevel = EconomyHelper.getMaxUpgradeLevel(activeAbility);

		// Nothing is offered once the ability is at max level or the user owns none of it.
		if ((currentLevel >= maxLevel) || (EconomyHelper.getQuantityInInventory(activeAbility) <= 0))
		{
			return result;
		}

		currentLevel++; // Increment to the next level
		result = EconomyHelper.getEconomyItemToBuyGood(activeAbility, currentLevel);

		if (result != null) {
			Price price = result.getVirtualPrice("alravan_coin");
			// A missing coin price counts as zero, so the item is treated as affordable; the
			// double price is truncated toward zero.
			long coinPrice = (long) (price != null ? price.getPriceAsDouble() : 0);

			long currentCoinBalance = EconomyHelper.getCoinBalance();
			// An unaffordable upgrade yields null, which also keeps the prompt time from being
			// recorded.
			result = (coinPrice > currentCoinBalance) ? null : result;
		}

		// If a result's being returned, prompt got shown, so mark the time it was shown to avoid doing it again too soon
		if (result != null) {
			// Recording happens here, at lookup time, so callers that get a non-null item must
			// show the popup or the prompt is skipped for a full interval.
			recordPromptShown();
		}

		return result;
	}

	/**
	 * Checks user settings to see if it's time to show this prompt again (based on min time apart)
	 * @return true if it's time for the prompt to appear, false otherwise
	 */
	private static boolean isPromptDue() {
		Context context = ToonApplication.getAppContext();

		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		Time now = new Time();
		now.setToNow();

		// The config value is in seconds; e.g. 3600 becomes 3600000 ms.
		long minTimeApart = AlravanConfigManager.getAbilityPromptMinTimeApart() * 1000; // minTimeApart is in seconds, convert to ms

		String key = context.getString(R.string.ability_prompt_last_shown);
		if (sharedPref.contains(key)) {
			// Prompt has been shown before in this install; check time since last shown
			long lastShown = sharedPref.getLong(key, now.toMillis(false));

			// A last-shown time in the future gives a negative gap, which stays not due until the
			// clock passes it plus the interval.
			if ((now.toMillis(false) - lastShown) < minTimeApart) {
				// Not due, bail out
				return false;
			}
		}

		// First time shown or it's been longer than min time apart
		return true;
	}

	/**
	 * Set the current time as the last time the prompt was shown
	 */
	private static void recordPromptShown() {
		Context context = ToonApplication.getAppContext();

		SharedPreferences.Editor sharedPrefEditor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
		Time now = new Time();
		now.setToNow();

		sharedPrefEditor.putLong(context.getString(R.string.ability_prompt_last_shown), now.toMillis(false));
		// commit() writes synchronously, so the time is stored before the next isPromptDue check.
		sharedPrefEditor.commit();
	}

	/**
	 * Setup listeners for the popup elements
	 */
	private void bindClickListeners() {
		this.rootView.findViewById(R.id.ability_prompt_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.rootView.findViewById(R.id.ability_prompt_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store event is posted before dismissing so the receiver can act while the
				// popup still exists.
				EventBus.getDefault().post(new AbilityPromptToStoreButtonEvent());

				AlravanJNI.playUISoundGroupEvent("Menu", "Click"); // Always play the click sound
				dismiss();
			}
		});
	}

	/**
	 * Populate the content of the view elements
	 */
	private void bindViewContent() {
		// If the item is null, there is nothing to show
		if (promptItem != null) {
			TextView abilityName = ((TextView) this.rootView.findViewById(R.id.ability_prompt_ability_text));
			abilityName.setText(promptItem.getName());

			// Populate the image for the ability button to match the upgrade to be purchased
			String iconFile = EconomyHelper.parseIconFileNameFromUserData(promptItem.getXData()) + ".png";
			PatchingUtils.populateWithImage(getActivity(), iconFile, (ImageView) this.rootView.findViewById(R.id.ability_prompt_icon));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated into the container passed in; listeners and content bind only if
		// inflation returned a view.
		this.rootView = inflater.inflate(R.layout.ability_prompt_popup, container);

		if (this.rootView != null) {
			bindClickListeners();
			bindViewContent();

			setCancelable(true);
			this.dimAmount = 0.8f;
			this.matchParent = true;
		}

		return this.rootView;
	}
}
