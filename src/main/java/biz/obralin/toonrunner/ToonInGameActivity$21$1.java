/*
 * Listener on footer A's fade-in that, when the fade ends, posts the fade-out Runnable to the UI
 * thread and passes itself so that Runnable can read the duration.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;

class ToonInGameActivity$21$1
    implements android.view.animation.Animation.AnimationListener
{

    ToonInGameActivity$21$1(ToonInGameActivity$21 runnable, float duration)
    {
        parent = runnable;
        this.duration = duration;
    }

    public void onAnimationEnd(Animation animation)
    {
        parent.activity.runOnUiThread(new ToonInGameActivity$21$1$1(this));
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    final ToonInGameActivity$21 parent;
    /**
     * Seconds the footer stays fully shown; zero or more, since ToonInGameActivity$21 creates this
     * listener only then.
     */
    final float duration;
}
