/*
 * Runnable that calls hideLevelOutro on the activity reached through its listener.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$32$1
    implements Runnable
{

    ToonInGameActivity$32$1(ToonInGameActivity$32 listener)
    {
        parent = listener;
    }

    public void run()
    {
        parent.activity.hideLevelOutro();
    }

    final ToonInGameActivity$32 parent;
}
