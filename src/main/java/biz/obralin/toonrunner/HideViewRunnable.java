/*
 * After the listener's animation ends, this hides the view and starts a 200 ms alpha fade from 1
 * to 0 that begins after a 3000 ms offset.
 */
package biz.obralin.toonrunner;

import android.view.View;
import android.view.animation.AlphaAnimation;

class HideViewRunnable implements Runnable {

    final HideViewAnimationListener outer;

    HideViewRunnable(HideViewAnimationListener outer) {
        this.outer = outer;
    }

    public void run() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
        alphaAnim.setDuration(200L);
        alphaAnim.setStartOffset(3000L);
        outer.view.setVisibility(View.INVISIBLE);
        outer.view.startAnimation(alphaAnim);
    }
}
