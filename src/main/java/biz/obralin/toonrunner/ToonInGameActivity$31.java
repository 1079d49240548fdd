/*
 * Animation listener that, when its animation ends, posts to the UI thread a Runnable that calls
 * onExposeLevelIntroComplete; start and repeat are ignored.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class ToonInGameActivity$31
    implements android.view.animation.Animation.AnimationListener
{

    ToonInGameActivity$31(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation)
    {
        activity.runOnUiThread(new ToonInGameActivity$31$1(this));
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    final ToonInGameActivity activity;
}
