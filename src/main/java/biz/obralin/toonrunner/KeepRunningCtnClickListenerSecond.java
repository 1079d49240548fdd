/*
 * This click handler behaves the same as KeepRunningCtnClickListener: it calls
 * handleKeepRunningCtnButton on the activity, then plays the Menu/Click UI sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;

class KeepRunningCtnClickListenerSecond implements View.OnClickListener {

    final ToonInGameActivity activity;

    KeepRunningCtnClickListenerSecond(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.handleKeepRunningCtnButton();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }
}
