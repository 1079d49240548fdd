/*
 * Runnable that starts the outro slide-up through animateViewSlideOutroUp only when mIsNearMiss is
 * false.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$33
    implements Runnable
{

    ToonInGameActivity$33(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        if(!activity.mIsNearMiss)
            activity.animateViewSlideOutroUp();
    }

    final ToonInGameActivity activity;
}
