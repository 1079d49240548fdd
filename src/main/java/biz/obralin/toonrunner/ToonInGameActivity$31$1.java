/*
 * Runnable that calls onExposeLevelIntroComplete on the activity reached through its listener.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$31$1
    implements Runnable
{

    ToonInGameActivity$31$1(ToonInGameActivity$31 listener)
    {
        parent = listener;
    }

    public void run()
    {
        parent.activity.onExposeLevelIntroComplete();
    }

    final ToonInGameActivity$31 parent;
}
