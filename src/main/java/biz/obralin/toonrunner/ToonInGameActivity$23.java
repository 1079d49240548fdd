/*
 * Runnable that shows the input blocker and makes it clickable so it catches taps, then pauses
 * native play; ToonInGameActivity$3 reverses these steps.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$23
    implements Runnable
{

    ToonInGameActivity$23(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.mInputBlockerView.setVisibility(View.VISIBLE);
        activity.mInputBlockerView.setClickable(true);
        ToonInGameJNI.setPaused(true);
    }

    final ToonInGameActivity activity;
}
