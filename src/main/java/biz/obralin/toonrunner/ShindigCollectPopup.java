/*
 * Shows a non-cancelable popup listing the rewards for an event tier and reports collection over
 * EventBus. Item codes, tier and the auto-dismiss flag are kept both in fields and in the
 * arguments Bundle, so onCreateView can restore them after the fragment is recreated. onCreateView
 * wires the collect button, fills the reward rows, logs a tracking count and registers for events.
 * Collection comes from a button click, from a 4.5 second timer when auto-dismissing, or from a
 * ShindigLevelsRefreshed event, and each path posts a ShindigCollectedEvent carrying costumeCode.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShindigCollectedEvent;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ShindigCollectPopup extends ShindigPopup
{
	/**
	 * Code of the last reward that is a hat or a valid costume, or empty when none is; sent with
	 * ShindigCollectedEvent.
	 */
	private String costumeCode;
	private String itemCodes;
	private int shindigTier;
	private boolean autoDismiss = false;
	private AlravanButton collectButton;
	/**
	 * Pending auto-collect timer; null unless autoDismiss was set when the view was created.
	 */
	private Runnable autoCollect;
	
	public static ShindigCollectPopup newInstance(String itemCodes, int shindigTier)
	{
		return newInstance(itemCodes, shindigTier, false);
	}
	
	public static ShindigCollectPopup newInstance(String itemCodes, int shindigTier, boolean autoDismiss)
	{
		ShindigCollectPopup x = new ShindigCollectPopup();
		x.itemCodes = itemCodes;
		x.shindigTier = shindigTier;
		x.autoDismiss = autoDismiss;
		Bundle args = new Bundle();
		args.putString("itemCodes", itemCodes);
		args.putInt("shindigTier", shindigTier);
		args.putBoolean("autoDismiss", autoDismiss);
		x.setArguments(args);
		return x;
	}
	
	@Override
	protected int getAnimationStyle()
	{
		return R.style.PopupSpringAnimation;
	}
	
	private void setupCollectButton()
	{
		// With autoDismiss no listener is bound and collectButton stays null, so later code must
		// null-check it.
		if (!autoDismiss)
		{
			collectButton = (AlravanButton)rootView.findViewById(R.id.shindig_collect_button);
			collectButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					collectReward();
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
			});
		}
	}
	
	final void collectReward()
	{
		// Cancels the pending timer so that a click or refresh event arriving before 4.5 seconds
		// does not collect a second time.
		if (autoCollect != null)
			rootView.removeCallbacks(autoCollect);
		dismiss();

		EventBus.getDefault().post(new ShindigCollectedEvent(costumeCode));
	}
	
	private void populateRewards()
	{
		// Codes are comma-separated, and codes that the economy lookup returns null for are
		// dropped, so "A,B,C" with B unknown yields rows for A and C only.
		String parsedItemCodes[] = itemCodes.split(",");
		ArrayList<Item> rewards = new ArrayList<Item>();
		for(int i = 0; i < parsedItemCodes.length; i++)
		{
			Item item = EconomyHelper.getEconomyItemByCode(parsedItemCodes[i]);
			if (item != null)
			{
				rewards.add(item);
			}
		}

		LinearLayout earnLayout = (LinearLayout) rootView.findViewById(R.id.shindig_collect_earn_linearlayout);
		earnLayout.removeAllViews();

		// If several rewards qualify as hat or costume, the last one in the list wins.
		costumeCode = "";
		// The collect button is only set up when the popup is not dismissed automatically
		if (collectButton != null)
			collectButton.setText(AlravanLocalization.Translate("sweet_caps_bang"));
		for (Item reward : rewards)
		{
			boolean isCostume = ToonInGameJNI.isCostumeIdValid(reward.getCode());
			if ((reward.getCategoryCode().contains("lt.hats")) || isCostume)
			{
				costumeCode = reward.getCode();
				if (collectButton != null)
					collectButton.setText(AlravanLocalization.Translate("costume_view"));
			}
			
			LinearLayout layout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.shindig_reward_item, earnLayout, false);
			ImageView icon = (ImageView)layout.findViewById(R.id.shindig_reward_item_icon);
			TextView text1 = (TextView)layout.findViewById(R.id.shindig_reward_item_text1);
			TextView text2 = (TextView)layout.findViewById(R.id.shindig_reward_item_text2);
			// Only the first adjustment record supplies the amount shown.
			AccountAdjustmentRecord record = (AccountAdjustmentRecord)reward.getAllAdjustments().get(0);

			// Amounts of 1 or less leave the count blank; 1500 shows as a grouped number such as
			// 1,500 in the default locale.
			if (record != null && record.getAmount() > 1)
				text1.setText(NumberFormat.getInstance().format(record.getAmount()));
			else
				text1.setText("");
			
			// Costumes take their title from ToonInGameJNI, while other items take their display
			// name from the item's XData; both are then localized.
			text2.setText(AlravanLocalization.Translate(isCostume ? ToonInGameJNI.getCostumeTitle(reward.getCode()) : EconomyHelper.parseDisplayNameFromUserData(reward.getXData())));
			
			// Only the non-costume branch appends .png; costume icon names are used as returned.
			String iconFileName = isCostume ? ToonInGameJNI.getCostumeIconFile(reward.getCode()) : EconomyHelper.parseIconFileNameFromUserData(reward.getXData()) + ".png";
			PatchingUtils.populateWithImage(getActivity(), iconFileName, icon);

			earnLayout.addView(layout);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			itemCodes = getArguments().getString("itemCodes", itemCodes);
			shindigTier = getArguments().getInt("shindigTier", shindigTier);
			autoDismiss = getArguments().getBoolean("autoDismiss", autoDismiss);
		}
		rootView =  inflater.inflate(R.layout.shindig_collect_popup, container);
		
		if (rootView != null)
		{
			// The button is bound before populateRewards because that method sets the button's
			// label.
			setupCollectButton();
			populateRewards();
			
			setCancelable(false);
	
			super.dimAmount = 0.7f;
			super.matchParent = true;
			
			AlravanTrackConstants.ztCount(224, "", "", "", this.itemCodes, String.valueOf(this.shindigTier), ToonInGameJNI.getShindigId(), 1);

			EventBus.getDefault().register(this);

			if (autoDismiss)
			{
				autoCollect = new Runnable() {
					public void run() {
						collectReward();
					}
				};
				rootView.postDelayed(autoCollect, 4500);
			}
		}

		return rootView;
	}
	
	@Override
	public void onDetach()
	{
		// Balances the register call made in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
	
	/**
	 * Called on the main thread by EventBus; a level refresh collects at once, without the click
	 * sound the button plays.
	 */
	public void onEventMainThread(ShindigLevelsRefreshed event)
	{
		collectReward();
	}
}
