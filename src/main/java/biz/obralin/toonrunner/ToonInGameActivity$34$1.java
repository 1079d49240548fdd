/*
 * Runnable that calls animateViewSlideOutroUp on the activity reached through its listener.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$34$1
    implements Runnable
{

    ToonInGameActivity$34$1(ToonInGameActivity$34 listener)
    {
        parent = listener;
    }

    public void run()
    {
        parent.activity.animateViewSlideOutroUp();
    }

    final ToonInGameActivity$34 parent;
}
