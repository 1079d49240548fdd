/*
 * Touch listener that consumes every touch by returning true, so no touch on its view passes
 * further.
 */
package biz.obralin.toonrunner;

import android.view.MotionEvent;
import android.view.View;

class ToonInGameActivity$16
    implements android.view.View.OnTouchListener
{

    ToonInGameActivity$16(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        return true;
    }

    final ToonInGameActivity activity;
}
