/*
 * Runnable that hides the info toaster view, fades the native toaster background with argument
 * 0.5, and plays the 2x coin bonus animation when showDoubleBonus is set.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$35
    implements Runnable
{

    ToonInGameActivity$35(ToonInGameActivity activity, boolean showDoubleBonus)
    {
        this.activity = activity;
        this.showDoubleBonus = showDoubleBonus;
    }

    public void run()
    {
        activity.mInfoMessageToasterView.setVisibility(View.GONE);
        ToonInGameJNI.fadeOutToasterBG(0.5F);
        if(showDoubleBonus)
            activity.animate2xCoinBonus();
    }

    final ToonInGameActivity activity;
    final boolean showDoubleBonus;
}
