/*
 * Click handler that forwards every click to the activity's onDebugBlockDownButtonPress, with no
 * sound or other work.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$15
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$15(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.onDebugBlockDownButtonPress();
    }

    final ToonInGameActivity activity;
}
