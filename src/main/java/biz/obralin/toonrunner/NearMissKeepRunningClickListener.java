/*
 * This click handler for the near-miss keep running button calls the activity's
 * nearMissKeepRunningButton, then plays the Menu/Click UI sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class NearMissKeepRunningClickListener implements View.OnClickListener {

    final ToonInGameActivity activity;

    NearMissKeepRunningClickListener(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.nearMissKeepRunningButton();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }
}
