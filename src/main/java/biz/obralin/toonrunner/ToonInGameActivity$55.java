/*
 * Runnable that builds the end-of-level outro. It hides the HUD, reads near-miss and completion
 * flags from the engine, and then shows either the near-miss outro or the level outro. For the
 * level outro it fills the shared icon and title views, adding the task description on success or
 * the red remaining count on failure. On success in an FTUE level it also sends an analytics
 * event.
 */
package biz.obralin.toonrunner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.analytics.AnalyticsTracker;
import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$55
	implements Runnable
{
	
	ToonInGameActivity$55(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.hideHud();
		ToonInGameJNI.newHudDisableAllHudElements();
		// Both flags are stored on the activity. Near miss is checked first, so it decides the
		// panel even when completion is also set.
		activity.mIsNearMiss = ToonInGameJNI.getPlayerNearMissedLevel();
		activity.mLevelSuccess = ToonInGameJNI.getPlayerCompletedLevel();
		if (activity.mIsNearMiss)
		{
			// Only one outro panel is shown at a time.
			activity.mLevelOutro.setVisibility(View.GONE);
			activity.nearMissLevelOutro();
		} else
		{
			// Index 0 selects the first active level task, whose type drives both the icon name
			// and the description text.
			String taskType = ToonInGameJNI.getActiveLevelTaskType(0);
			boolean multiplierActive = ToonInGameJNI.getBoostIsActive("boosts.multiplier");
			activity.mNearMissOutro.setVisibility(View.GONE);
			activity.mLevelOutro.setVisibility(View.VISIBLE);
			TextView needValueView = (TextView)activity.findViewById(R.id.level_outro_need_val_id);
			TextView successTextView = (TextView)activity.findViewById(R.id.level_outro_success_text_id);
			TextView titleTextView = (TextView)activity.findViewById(R.id.level_outro_title_text_id);
			if (activity.mLevelSuccess)
			{
				activity.mLevelOutroWin.setVisibility(View.VISIBLE);
				activity.mLevelOutroLose.setVisibility(View.GONE);
				ImageView winIconView = (ImageView)activity.findViewById(R.id.level_outro_win_icon_id);
				// The image file is the helper's task icon name plus .png, and the name varies
				// with whether the multiplier boost is active.
				PatchingUtils.populateWithImage(activity, LevelTaskHelper.getTaskIconName(taskType, multiplierActive) + ".png", winIconView);
				titleTextView.setText(AlravanLocalization.Translate("goal_complete"));
				successTextView.setText(LevelTaskHelper.getTaskDescriptionForCount(taskType, ToonInGameJNI.getActiveLevelTaskCountRequired(0)));
				if (ToonInGameJNI.isActiveLevelFTUE())
				{
					AnalyticsTracker tracker = AnalyticsTracker.getInstance();
					tracker.setPlayerId(AlravanJNI.getPid());
					tracker.trackEvent("tutorial_complete");
					try
					{
						// GET_META_DATA is required for metaData to be filled
						// in.
						ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
						// Facebook app id is looked up but the result is unused
						if (appInfo.metaData.getString("com.facebook.sdk.ApplicationId") != null)
						{
						}
					}
					catch (Throwable throwable)
					{
						// getApplicationInfo declares a checked exception, and run cannot declare
						// one, so rethrow lets it escape unwrapped.
						throw rethrow(throwable);
					}
				}
			} else
			{
				activity.mLevelOutroWin.setVisibility(View.GONE);
				activity.mLevelOutroLose.setVisibility(View.VISIBLE);
				ImageView iconView = (ImageView)activity.findViewById(R.id.level_outro_icon_id);
				PatchingUtils.populateWithImage(activity, LevelTaskHelper.getTaskIconName(taskType, multiplierActive) + ".png", iconView);
				titleTextView.setText(AlravanLocalization.Translate("goal_incomplete"));
				needValueView.setTextColor(activity.getResources().getColor(R.color.menu_red_color));
				int countRemaining = ToonInGameJNI.getActiveLevelTaskCountRemaining(0);
				// The count is padded with spaces, so 3 remaining becomes " 3 ", which sits
				// between the you-need and more labels.
				needValueView.setText(String.format(" %d ", new Object[] {
					Integer.valueOf(countRemaining)
				}));
				activity.setupLocalizedYouNeedMore((TextView)activity.findViewById(R.id.level_outro_you_need_id), needValueView, (TextView)activity.findViewById(R.id.level_outro_more_id), countRemaining);
			}
			// This runs for both win and lose, after the panel contents are set.
			activity.animateViewSlideOutro(activity.mLevelOutro);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so it cannot fail. The method never returns, and its return
		// type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	final ToonInGameActivity activity;
}
