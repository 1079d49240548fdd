/*
 * Runnable that makes a view visible, either at once or with the slide-in-from-right animation,
 * and optionally dims the window behind it. ToonInGameActivity$27 clears that dim flag when it
 * slides a view out.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class ToonInGameActivity$26
    implements Runnable
{

    ToonInGameActivity$26(ToonInGameActivity activity, View view, boolean dim)
    {
        this.activity = activity;
        this.view = view;
        this.dim = dim;
    }

    public void run()
    {
        // m_doNoAnimations takes priority over m_doInstantAnimations, and it also skips the dim.
        if(activity.m_doNoAnimations)
        {
            view.setVisibility(View.VISIBLE);
        } else
        {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_right);
            if(activity.m_doInstantAnimations)
                animation.setDuration(0L);
            // FLAG_DIM_BEHIND asks the window to dim whatever is behind it. The dim amount is 0.8.
            if(dim)
            {
                Window window = activity.getWindow();
                android.view.WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0.8F;
                // OR-ing keeps the window's other flags set, and setAttributes applies the changed
                // copy.
                attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | attributes.flags;
                window.setAttributes(attributes);
            }
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    final ToonInGameActivity activity;
    final boolean dim;
    final View view;
}
