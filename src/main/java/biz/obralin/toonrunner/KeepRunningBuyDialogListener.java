/*
 * This dialog handler reacts to whichever button it is attached to: it hides the keep running buy
 * prompt, then calls exposeKeepRunning on the activity, in that order.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;

class KeepRunningBuyDialogListener implements DialogInterface.OnClickListener {

        final ToonInGameActivity activity;

        KeepRunningBuyDialogListener(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            activity.hideKeepRunningBuy();
            activity.exposeKeepRunning();
        }
    }
