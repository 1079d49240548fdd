/*
 * Runnable that, when run, calls adTimeoutHit on the activity it was built with.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$1
    implements Runnable
{

    ToonInGameActivity$1(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.adTimeoutHit();
    }

    final ToonInGameActivity activity;
}
