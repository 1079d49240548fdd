/*
 * Click handler for the special ability button that first ends the ability tutorial if it is on,
 * then always forwards the press to native code.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$2
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$2(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if(activity.mSpecialAbilityTutorialOn)
        {
            // Clearing the flag first means later presses skip this block.
            activity.mSpecialAbilityTutorialOn = false;
            activity.mAbilityTutorialText.setVisibility(View.GONE);
            activity.mAbilityTutorialArrow.setVisibility(View.GONE);
            activity.mAbilityTutorialArrow.clearAnimation();
            // Native play resumes before the press is forwarded, so the press reaches a running
            // game.
            ToonInGameJNI.resumeNoDelay();
        }
        ToonInGameJNI.handleSpecialAbilityButtonPressed();
    }

    final ToonInGameActivity activity;
}
