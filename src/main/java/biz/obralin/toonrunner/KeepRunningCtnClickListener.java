/*
 * This click handler for a keep running continue button passes the click to the activity's
 * handleKeepRunningCtnButton, then plays the Menu/Click UI sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class KeepRunningCtnClickListener implements View.OnClickListener {

    final ToonInGameActivity activity;

    KeepRunningCtnClickListener(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.handleKeepRunningCtnButton();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }
}
