/*
 * This decides how the info message toaster leaves. If m_doInstantAnimations is set, it skips the
 * fade and posts InfoMessageInstantRunnable on the toaster view after startOffset ms. Otherwise it
 * plays the fade-out with that same offset, and InfoMessageFadeListener finishes the hide when the
 * fade ends.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class InfoMessageStartRunnable implements Runnable {

    final InfoMessageAnimationListener outer;

    InfoMessageStartRunnable(InfoMessageAnimationListener outer) {
        this.outer = outer;
    }

    public void run() {
        Animation hide_anim = AnimationUtils.loadAnimation(outer.activity, R.anim.info_message_fade_out);
        hide_anim.setStartOffset(outer.startOffset);
        if (outer.activity.m_doInstantAnimations)
            outer.activity.mInfoMessageToasterView.postDelayed(new InfoMessageInstantRunnable(this), outer.startOffset);
        else {
            outer.activity.mInfoMessageToasterView.startAnimation(hide_anim);
            hide_anim.setAnimationListener(new InfoMessageFadeListener(this));
        }
    }
}
