/*
 * Runnable that hides a view, either at once or with the slide-out-to-right animation after
 * clearing the window's dim-behind flag.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class ToonInGameActivity$27
    implements Runnable
{

    ToonInGameActivity$27(ToonInGameActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void run()
    {
        // With animations turned off the view is hidden at once, like the
        // animated branch.
        if(activity.m_doNoAnimations)
        {
            view.setVisibility(View.GONE);
        } else
        {
            // The no-animation branch of ToonInGameActivity$26 never sets the dim, so that branch
            // here has no dim to clear.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_right);
            if(activity.m_doInstantAnimations)
                animation.setDuration(0L);
            view.startAnimation(animation);
            // Setting GONE right after startAnimation still lets the slide play, because a parent
            // draws a child that has an animation attached whatever its visibility.
            view.setVisibility(View.GONE);
        }
    }

    final ToonInGameActivity activity;
    final View view;
}
