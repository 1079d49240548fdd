/*
 * Click handler that reports the keep-running purchase popup's close button to native code, hides
 * that popup, exposes keep-running again, then plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$10
    implements android.view.View.OnClickListener
{

    ToonInGameActivity$10(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        ToonInGameJNI.keepRunBuyPopupCloseButtonPressed();
        activity.hideKeepRunningBuy();
        activity.exposeKeepRunning();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    final ToonInGameActivity activity;
}
