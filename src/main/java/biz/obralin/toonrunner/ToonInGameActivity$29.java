package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$29
    implements Runnable
{

    ToonInGameActivity$29(ToonInGameActivity tooningameactivity, View view1)
    {
        activity = tooningameactivity;
        view = view1;
    }

    /**
     * Hides the view at once, with no animation.
     */
    public void run()
    {
        view.setVisibility(8);
    }

    final ToonInGameActivity activity;
    final View view;
}
