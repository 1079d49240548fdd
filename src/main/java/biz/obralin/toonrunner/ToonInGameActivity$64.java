package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Starts the ability tutorial only when the active ability is unlocked; otherwise it does nothing.
 */
class ToonInGameActivity$64
	implements Runnable
{
	
	ToonInGameActivity$64(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		if (ToonInGameJNI.isActiveAbilityUnlocked())
		{
			activity.mSpecialAbilityTutorialOn = true;
			activity.mAbilityTutorialText.setVisibility(View.VISIBLE);
			activity.mAbilityTutorialArrow.setVisibility(View.VISIBLE);
			activity.mAbilityTutorialArrow.clearAnimation();
			// Moves by up to 4% of the parent height along Y; type 2 is RELATIVE_TO_PARENT.
			TranslateAnimation bobAnimation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 2, 0.0F, 2, 0.04F);
			bobAnimation.setDuration(300L);
			// Count -1 means infinite, and mode 2 (REVERSE) makes the arrow bob up and down.
			bobAnimation.setRepeatCount(-1);
			bobAnimation.setRepeatMode(2);
			activity.mAbilityTutorialArrow.startAnimation(bobAnimation);
			// The game stays paused until the tutorial is dismissed elsewhere.
			ToonInGameJNI.setPaused(true);
		}
	}

	final ToonInGameActivity activity;
}
