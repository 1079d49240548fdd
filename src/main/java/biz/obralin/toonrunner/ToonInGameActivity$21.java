/*
 * Runnable that shows footer A with text from native code and fades it in over 250 ms.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.AlphaAnimation;

class ToonInGameActivity$21
    implements Runnable
{

    ToonInGameActivity$21(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // The duration is in seconds and is later scaled by 1000 into the fade-out's start offset.
        float duration = ToonInGameJNI.getFooterADuration();
        String message = ToonInGameJNI.getFooterAMessage();
        activity.mFooterAView.setVisibility(View.VISIBLE);
        activity.mFooterAView.setText(message);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(250L);
        fadeIn.setFillAfter(true);
        // A negative duration attaches no listener, so the footer stays shown until something else
        // hides it.
        if(duration >= 0.0F)
            fadeIn.setAnimationListener(new ToonInGameActivity$21$1(this, duration));
        activity.mFooterAView.startAnimation(fadeIn);
    }

    final ToonInGameActivity activity;
}
