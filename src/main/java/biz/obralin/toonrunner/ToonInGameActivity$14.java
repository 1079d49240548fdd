/*
 * Click handler that forwards every click to the activity's onDebugBlockUpButtonPress, with no
 * sound or other work.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$14
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$14(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.onDebugBlockUpButtonPress();
    }

    final ToonInGameActivity activity;
}
