/*
 * This runs on the UI thread after the toaster's first animation and starts the fade-out, so the
 * toaster stays on screen a while first; the attached DaffyRewardFadeListener then hides the view.
 */
package biz.obralin.toonrunner;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;

class DaffyRewardStartRunnable implements Runnable {

    final DaffyRewardAnimationListener outer;

    DaffyRewardStartRunnable(DaffyRewardAnimationListener outer) {
        this.outer = outer;
    }

    public void run() {
        Animation daffieFadeOutAnim = AnimationUtils.loadAnimation(outer.activity, R.anim.info_message_fade_out);
        // The start offset is 3F * 1000, which is 3000 ms.
        daffieFadeOutAnim.setStartOffset((long) (3F * 1000));
        outer.activity.mDaffyRewardToasterView.startAnimation(daffieFadeOutAnim);
        daffieFadeOutAnim.setAnimationListener(new DaffyRewardFadeListener(this));
    }
}
