package com.meldelix.alravan;

import biz.obralin.toonrunner.CoppaDialogFragment;
import biz.obralin.toonrunner.Popup;

/**
 * Shows the age (COPPA) dialog over the splash; run on the UI thread when the engine asks for it.
 */
class CoppaDialogRunnable implements Runnable {

    final SplashScreenActivity activity;

    CoppaDialogRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Builds a new dialog fragment on every run and hands it to Popup.tryShowPopup under the
        // tag "fragment_coppa".
        Popup.tryShowPopup(CoppaDialogFragment.newInstance(), "fragment_coppa", activity);
    }
}
