/*
 * Animation listener that posts the outro slide-up to the UI thread when its animation ends; start
 * and repeat are ignored.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class ToonInGameActivity$34
    implements android.view.animation.Animation.AnimationListener
{

    ToonInGameActivity$34(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation)
    {
        // mIsNearMiss is read when the animation ends rather than when the listener was made, and
        // when it is true the end does nothing.
        if(!activity.mIsNearMiss)
            activity.runOnUiThread(new ToonInGameActivity$34$1(this));
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    final ToonInGameActivity activity;
}
