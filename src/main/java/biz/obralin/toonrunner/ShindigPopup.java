package biz.obralin.toonrunner;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.sdk.economy.model.Item;

/**
 * Base of the event (shindig) popups: the list of the event's reward tiers, the spinner that
 * shows how many items are left to find for the next tier, and the blinking-lights header.
 */
public abstract class ShindigPopup extends Popup
{
	/**
	 * The event has three reward tiers, 0 to 2.
	 */
	static final int SHINDIG_TIER_COUNT = 3;

	/**
	 * Starts the image's frame animation (its drawable, or else its background) once the view can
	 * run it; an image that is not animated is left as it is.
	 */
	public static void startDrawableAnimation(ImageView imageView)
	{
		Drawable drawable = imageView.getDrawable();
		// Falls back to the background when the image's own drawable is not a frame animation.
		if (!(drawable instanceof AnimationDrawable))
		{
			drawable = imageView.getBackground();
		}

		if (drawable instanceof AnimationDrawable)
		{
			final AnimationDrawable animation = (AnimationDrawable)drawable;
			// Posted so start runs once the view is attached to its window; an animation started
			// before that may not play.
			imageView.post(new Runnable()
			{
				public void run()
				{
					animation.start();
				}
			});
		}
	}

	/**
	 * Fills the layout with one row per reward tier after tierIndex (-1 for all tiers): the
	 * tier's first reward with its icon, the number of items to find for it, and its name. Tiers
	 * already reached are left out unless showReachedTiers is set.
	 *
	 * @return the first listed tier not reached yet, or -1 when every tier is reached
	 */
	protected int addRewardItems(int tierIndex, LinearLayout layout, boolean showReachedTiers)
	{
		layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(layout.getContext());
		int collected = ToonInGameJNI.getShindigCollectedCount();
		int nextTierIndex = -1;

		// Starts after tierIndex. Example: tierIndex 0 lists tiers 1 and 2, and -1 lists all
		// three.
		for (int tier = tierIndex + 1; tier < SHINDIG_TIER_COUNT; tier++)
		{
			int goal = ToonInGameJNI.getShindigGoalAtIndex(tier);
			// A tier with no positive goal is neither listed nor chosen as the next tier.
			if (goal <= 0)
			{
				continue;
			}

			boolean reached = collected >= goal;
			// The next tier is chosen before reached tiers are skipped, so the result is the same
			// whether or not reached tiers are shown.
			if (!reached && nextTierIndex < 0)
			{
				nextTierIndex = tier;
			}
			if (reached && !showReachedTiers)
			{
				continue;
			}

			View row = inflater.inflate(R.layout.shindig_reward_item, layout, false);
			ImageView icon = (ImageView)row.findViewById(R.id.shindig_reward_item_icon);
			TextView text1 = (TextView)row.findViewById(R.id.shindig_reward_item_text1);
			TextView text2 = (TextView)row.findViewById(R.id.shindig_reward_item_text2);

			text1.setText(String.valueOf(goal));

			// The tier's rewards are a comma separated list of item codes; the first one stands
			// for the tier.
			String rewardCode = ToonInGameJNI.getShindigRewardForTier(tier).split(",")[0];
			if (ToonInGameJNI.isCostumeIdValid(rewardCode))
			{
				text2.setText(AlravanLocalization.Translate(ToonInGameJNI.getCostumeTitle(rewardCode)));
				PatchingUtils.populateWithImage(layout.getContext(), ToonInGameJNI.getCostumeIconFile(rewardCode), icon);
			}
			else
			{
				// When the code matches no costume and no item, the row keeps the layout's default
				// icon and text.
				Item item = EconomyHelper.getEconomyItemByCode(rewardCode);
				if (item != null)
				{
					text2.setText(AlravanLocalization.Translate(EconomyHelper.parseDisplayNameFromUserData(item.getXData())));
					// The user data holds the icon name without its extension.
					PatchingUtils.populateWithImage(layout.getContext(), EconomyHelper.parseIconFileNameFromUserData(item.getXData()) + ".png", icon);
				}
			}
			// Reached tiers are shown faded.
			row.setAlpha(reached ? 0.5f : 1.0f);

			layout.addView(row);
		}

		return nextTierIndex;
	}

	/**
	 * While a tier is still to be reached, the spinner turns and the text tells how many items are
	 * left to find; otherwise both are hidden.
	 */
	protected void updateSpinnerState(int nextTierIndex, ImageView spinnerImage, TextView spinnerText)
	{
		// Clears any earlier spin first, so repeated calls do not stack animations.
		spinnerImage.clearAnimation();
		if (nextTierIndex < 0)
		{
			spinnerImage.setVisibility(View.GONE);
			spinnerText.setVisibility(View.GONE);
			return;
		}

		// Example: a goal of 50 with 32 items found shows 18 left to find.
		int itemsLeft = ToonInGameJNI.getShindigGoalAtIndex(nextTierIndex) - ToonInGameJNI.getShindigCollectedCount();
		spinnerText.setText(AlravanLocalization.Translate("find_count", "count", itemsLeft));
		spinnerText.setVisibility(View.VISIBLE);

		spinnerImage.setVisibility(View.VISIBLE);
		// Turns once a second around the image's centre, repeating at a steady speed.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		spinnerImage.startAnimation(spin);
	}
}
