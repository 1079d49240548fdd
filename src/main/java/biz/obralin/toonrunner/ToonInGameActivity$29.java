/*
 * Runnable that hides the given view with GONE straight away, with no animation, freeing its
 * layout space.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$29
    implements Runnable
{

    ToonInGameActivity$29(ToonInGameActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void run()
    {
        view.setVisibility(View.GONE);
    }

    final ToonInGameActivity activity;
    final View view;
}
