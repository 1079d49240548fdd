/*
 * Click handler that forwards every click to the activity's debugButtonPressedCB, with no sound or
 * other work.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$13
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$13(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.debugButtonPressedCB();
    }

    final ToonInGameActivity activity;
}
