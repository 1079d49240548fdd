/*
 * This click handler behaves the same as KeepRunningQuitClickListener: it calls
 * handleKeepRunningQuitButton on the activity, then plays the Menu/Click UI sound event.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class KeepRunningQuitClickListenerSecond implements View.OnClickListener {

        final ToonInGameActivity activity;

        KeepRunningQuitClickListenerSecond(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.handleKeepRunningQuitButton();
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        }
    }
