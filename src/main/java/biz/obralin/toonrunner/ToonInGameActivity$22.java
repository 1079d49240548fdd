package biz.obralin.toonrunner;

import android.view.animation.AlphaAnimation;

class ToonInGameActivity$22
    implements Runnable
{

    ToonInGameActivity$22(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Shows footer B with a 250 ms fade-in. A negative duration adds no listener, so the footer
     * stays on screen until cleared.
     */
    public void run()
    {
        float f = ToonInGameJNI.getFooterBDuration();
        String s = ToonInGameJNI.getFooterBMessage();
        activity.mFooterBView.setVisibility(0);
        activity.mFooterBView.setText(s);
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        alphaanimation.setDuration(250L);
        alphaanimation.setFillAfter(true);
        if(f >= 0.0F)
            alphaanimation.setAnimationListener(new ToonInGameActivity$22$1(this, f));
        activity.mFooterBView.startAnimation(alphaanimation);
    }

    final ToonInGameActivity activity;
}
