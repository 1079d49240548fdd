/*
 * Runnable that shows footer B with text from native code and fades it in over 250 ms.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.AlphaAnimation;

class ToonInGameActivity$22
    implements Runnable
{

    ToonInGameActivity$22(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // The duration is in seconds and is later scaled by 1000 into the fade-out's start offset.
        float duration = ToonInGameJNI.getFooterBDuration();
        String message = ToonInGameJNI.getFooterBMessage();
        activity.mFooterBView.setVisibility(View.VISIBLE);
        activity.mFooterBView.setText(message);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(250L);
        fadeIn.setFillAfter(true);
        // A negative duration attaches no listener, so the footer stays shown until something else
        // hides it.
        if(duration >= 0.0F)
            fadeIn.setAnimationListener(new ToonInGameActivity$22$1(this, duration));
        activity.mFooterBView.startAnimation(fadeIn);
    }

    final ToonInGameActivity activity;
}
