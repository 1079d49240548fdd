/*
 * Runnable that fades footer B out over 250 ms after a delay equal to the parent listener's
 * duration in seconds, so 1.5 gives 1500 ms.
 */
package biz.obralin.toonrunner;

import android.view.animation.AlphaAnimation;

class ToonInGameActivity$22$1$1
    implements Runnable
{

    ToonInGameActivity$22$1$1(ToonInGameActivity$22$1 listener)
    {
        parent = listener;
    }

    public void run()
    {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(250L);
        // Fill-after keeps the footer transparent once the fade ends.
        fadeOut.setFillAfter(true);
        fadeOut.setStartOffset((long)(1000F * parent.duration));
        parent.parent.activity.mFooterBView.startAnimation(fadeOut);
    }

    final ToonInGameActivity$22$1 parent;
}
