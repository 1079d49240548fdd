package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.Animation;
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
			// Moves by up to 4% of the parent height along Y.
			TranslateAnimation bobAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.04F);
			bobAnimation.setDuration(300L);
			// Repeating forever in REVERSE mode makes the arrow bob up and down.
			bobAnimation.setRepeatCount(Animation.INFINITE);
			bobAnimation.setRepeatMode(Animation.REVERSE);
			activity.mAbilityTutorialArrow.startAnimation(bobAnimation);
			// The game stays paused until the tutorial is dismissed elsewhere.
			ToonInGameJNI.setPaused(true);
		}
	}

	final ToonInGameActivity activity;
}
