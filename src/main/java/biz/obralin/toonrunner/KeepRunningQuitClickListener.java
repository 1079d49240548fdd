/*
 * This click handler for a keep running quit button passes the click to the activity's
 * handleKeepRunningQuitButton, then plays the Menu/Click UI sound event.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class KeepRunningQuitClickListener implements View.OnClickListener {

        final ToonInGameActivity activity;

        KeepRunningQuitClickListener(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.handleKeepRunningQuitButton();
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        }
    }
