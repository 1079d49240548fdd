package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$3
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$3(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Closes the info pause. It removes the blocker, clears and hides the footers and toaster,
     * then unpauses and fades the toaster background over 0.5.
     */
    public void onClick(View view)
    {
        activity.mInputBlockerView.setVisibility(4);
        activity.mInputBlockerView.setClickable(false);
        activity.mFooterAView.clearAnimation();
        activity.mFooterAView.setVisibility(4);
        activity.mFooterBView.clearAnimation();
        activity.mFooterBView.setVisibility(4);
        activity.mInfoMessageToasterView.clearAnimation();
        activity.mInfoMessageToasterView.setVisibility(4);
        activity.mInfoMessageTextView.clearAnimation();
        activity.mInfoMessageTextView.setVisibility(4);
        ToonInGameJNI.setPaused(false);
        ToonInGameJNI.fadeOutToasterBG(0.5F);
    }

    final ToonInGameActivity activity;
}
