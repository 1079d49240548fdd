/*
 * Runnable that shows or hides the tap-anywhere view according to the show flag.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$24
    implements Runnable
{

    ToonInGameActivity$24(ToonInGameActivity activity, boolean show)
    {
        this.activity = activity;
        this.show = show;
    }

    public void run()
    {
        if(show)
        {
            activity.mTapAnywhereView.setVisibility(View.VISIBLE);
            // bringToFront raises the view above its siblings, and invalidate requests a redraw so
            // it appears on top.
            activity.mTapAnywhereView.bringToFront();
            activity.mTapAnywhereView.invalidate();
        } else
        {
            // INVISIBLE rather than GONE keeps the view's layout space.
            activity.mTapAnywhereView.setVisibility(View.INVISIBLE);
        }
    }

    final ToonInGameActivity activity;
    final boolean show;
}
