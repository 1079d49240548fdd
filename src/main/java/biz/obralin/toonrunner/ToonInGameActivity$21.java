package biz.obralin.toonrunner;

import android.view.animation.AlphaAnimation;

class ToonInGameActivity$21
    implements Runnable
{

    ToonInGameActivity$21(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Shows footer A with a 250 ms fade-in. A negative duration adds no listener, so the footer
     * stays on screen until cleared.
     */
    public void run()
    {
        float f = ToonInGameJNI.getFooterADuration();
        String s = ToonInGameJNI.getFooterAMessage();
        activity.mFooterAView.setVisibility(0);
        activity.mFooterAView.setText(s);
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        alphaanimation.setDuration(250L);
        alphaanimation.setFillAfter(true);
        if(f >= 0.0F)
            alphaanimation.setAnimationListener(new ToonInGameActivity$21$1(this, f));
        activity.mFooterAView.startAnimation(alphaanimation);
    }

    final ToonInGameActivity activity;
}
