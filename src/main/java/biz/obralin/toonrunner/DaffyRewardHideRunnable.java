/*
 * This is the last Daffy reward step: once the fade-out has finished, it sets the activity's
 * toaster view to GONE.
 */
package biz.obralin.toonrunner;

import android.view.View;

class DaffyRewardHideRunnable implements Runnable {

    final DaffyRewardFadeListener outer;

    DaffyRewardHideRunnable(DaffyRewardFadeListener outer) {
        this.outer = outer;
    }

    public void run() {
        outer.outer.outer.activity.mDaffyRewardToasterView.setVisibility(View.GONE);
    }
}
