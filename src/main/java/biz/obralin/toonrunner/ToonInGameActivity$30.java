/*
 * Runnable that hides a view with the fade-out animation, whose duration is cut to 0 ms in instant
 * mode. It does not check m_doNoAnimations.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class ToonInGameActivity$30
    implements Runnable
{

    ToonInGameActivity$30(ToonInGameActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void run()
    {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_fade_out);
        if(activity.m_doInstantAnimations)
            animation.setDuration(0L);
        view.startAnimation(animation);
        // GONE right after startAnimation still lets the fade draw, because the animation stays
        // attached while it runs.
        view.setVisibility(View.GONE);
    }

    final ToonInGameActivity activity;
    final View view;
}
