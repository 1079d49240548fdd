/*
 * Click handler that undoes the blocked state from ToonInGameActivity$23: it hides the input
 * blocker and footers, unpauses native play and fades the toaster background with argument 0.5.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$3
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$3(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.mInputBlockerView.setVisibility(View.INVISIBLE);
        // Turning off clickable stops the hidden blocker from catching taps.
        activity.mInputBlockerView.setClickable(false);
        // Each animation is cleared before hiding, since a view with an attached animation is
        // still drawn, including the fill-after fades started by ToonInGameActivity$21 and $22.
        activity.mFooterAView.clearAnimation();
        activity.mFooterAView.setVisibility(View.INVISIBLE);
        activity.mFooterBView.clearAnimation();
        activity.mFooterBView.setVisibility(View.INVISIBLE);
        activity.mInfoMessageToasterView.clearAnimation();
        activity.mInfoMessageToasterView.setVisibility(View.INVISIBLE);
        activity.mInfoMessageTextView.clearAnimation();
        activity.mInfoMessageTextView.setVisibility(View.INVISIBLE);
        ToonInGameJNI.setPaused(false);
        ToonInGameJNI.fadeOutToasterBG(0.5F);
    }

    final ToonInGameActivity activity;
}
