/*
 * Runnable that shows a view, either at once when animations are off or with the fade-in
 * animation.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class ToonInGameActivity$28
    implements Runnable
{

    ToonInGameActivity$28(ToonInGameActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void run()
    {
        if(activity.m_doNoAnimations)
        {
            view.setVisibility(View.VISIBLE);
        } else
        {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_fade_in);
            // This fixed 500 ms replaces the resource's duration, and instant mode then cuts it to
            // 0.
            animation.setDuration(500L);
            if(activity.m_doInstantAnimations)
                animation.setDuration(0L);
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    final ToonInGameActivity activity;
    final View view;
}
