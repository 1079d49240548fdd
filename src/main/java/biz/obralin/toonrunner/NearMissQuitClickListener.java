/*
 * This click handler for the near-miss quit button calls the activity's nearMissQuitButton, then
 * plays the Menu/Click UI sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class NearMissQuitClickListener implements View.OnClickListener {

    final ToonInGameActivity activity;

    NearMissQuitClickListener(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.nearMissQuitButton();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }
}
