/*
 * Small map banner for the current event showing its icon, a progress bar toward the next reward,
 * and a title that switches to a collect prompt when no more items are needed. refreshView does
 * all the work and can be called repeatedly. Each call reloads the icon, restarts the light
 * animation, re-animates the bar from zero and replaces the click listener that posts
 * ShindigMapToasterClickedEvent.
 */
package biz.obralin.toonrunner;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.ShindigMapToasterClickedEvent;

import de.greenrobot.event.EventBus;

public class ShindigMapToasterView extends AlravanRelativeLayout 
{
	/**
	 * Limits the chest animation to the first refresh in which a reward is ready, for the life of
	 * this view.
	 */
	private boolean chestAnimated = false;
	
	public ShindigMapToasterView(Context context)
	{
		this(context, null, 0);
	}

	public ShindigMapToasterView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ShindigMapToasterView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void refreshView()
	{
		ImageView icon = (ImageView)findViewById(R.id.shindig_map_toaster_icon);
		ImageView chestIcon = (ImageView)findViewById(R.id.shindig_map_toaster_chest);
		TextView title = (TextView)findViewById(R.id.shindig_map_toaster_title);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.shindig_map_toaster_bar);

		PatchingUtils.populateWithImage(getContext(), ToonInGameJNI.getShindigIcon() + ".png", icon);

		ShindigPopup.startDrawableAnimation((ImageView)findViewById(R.id.shindig_map_toaster_lights1));

		float percentComplete = ToonInGameJNI.getShindigPercentCompleteForNextObjective();

		int itemsUntilNextChest = ToonInGameJNI.getShindigRequiredForNextReward();
		// Zero or fewer items remaining means the next reward can be collected.
		if (itemsUntilNextChest <= 0)
		{
			title.setText(AlravanLocalization.Translate("collect_caps_bang"));
			
			if (!chestAnimated)
			{
				UIUtils.animateIcon(chestIcon);
				chestAnimated = true;
			}
		}
		else
		{
			title.setText(AlravanLocalization.Translate("find_count", "count", itemsUntilNextChest));
		}

		// The bar uses 1000 steps, so 0.425 complete becomes 425.
		int progressPos = (int)(percentComplete * 1000);
		String progressName = "progress";

		progressBar.setProgress(0);
		progressBar.setMax(1000);

		int progressUpDurationMs = 500;
		// Given one value, the animator starts from the bar's current progress, the 0 just set,
		// and rises to progressPos over 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, progressName, new int[] { progressPos });
		animator.setDuration(progressUpDurationMs);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();

		// Below 0.001 complete the position truncates to 0 and no sounds play.
		if (progressPos > 0)
		{
			post(new Runnable()
			{
				// An array lets the anonymous Runnable count down its own runs.
				private int[] frames = new int[] { 5 };

				public void run()
				{
					// The counter is decremented before playing, so five meter sounds play 100 ms
					// apart as it goes from 4 to 0, and the tier sound follows the fifth.
					frames[0] = frames[0] - 1;
					AudioWrapperJNI.PlaySoundGroupEvent("SocialEvents", "MeterFill_01", -1);
	    
					if (frames[0] > 0)
					{
						ShindigMapToasterView.this.postDelayed(this, 100L);
					}
					else
					{
						// Only the first tier with an available reward, checked in the order 0, 1,
						// 2, picks the stinger; none plays if no tier has one.
						if (ToonInGameJNI.isShindigRewardAvailableForTier(0))
							AudioWrapperJNI.PlaySoundGroupEvent("Menu", "StarAppear01", -1);
						else if (ToonInGameJNI.isShindigRewardAvailableForTier(1))
							AudioWrapperJNI.PlaySoundGroupEvent("Menu", "StarAppear02", -1);
						else if (ToonInGameJNI.isShindigRewardAvailableForTier(2))
							AudioWrapperJNI.PlaySoundGroupEvent("Menu", "StarAppear03", -1);
					}
				}
			});
		}

		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EventBus.getDefault().post(new ShindigMapToasterClickedEvent());
			}
		});
	}
}
