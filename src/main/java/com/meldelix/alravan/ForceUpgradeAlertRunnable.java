package com.meldelix.alravan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.core.util.Log;
import com.meldelix.alravan.managers.MeldelixCrashManager;

/**
 * Shows the forced-upgrade alert over the splash. It cannot be cancelled; its button opens the
 * app's store page. The splash shows it again on every resume, so the player cannot get past it.
 */
class ForceUpgradeAlertRunnable implements Runnable {

    final SplashScreenActivity activity;

    ForceUpgradeAlertRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // The runnable can arrive after the splash began finishing, and a dialog needs a live
        // window to attach to.
        if (activity.isFinishing()) {
            return;
        }

        // setCancelable(false) blocks back and outside taps; the only way out is the button, and
        // the splash shows the alert again on resume.
        new AlertDialog.Builder(activity)
                .setTitle(AlravanLocalization.Translate("alravan_update_available"))
                .setCancelable(false)
                .setPositiveButton(AlravanLocalization.Translate("upgrade"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is fetched from the engine at click time; if no app can open it,
                        // the failure is logged and the alert just closes.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlravanJNI.getAppStoreUrl())));
                        } catch (ActivityNotFoundException ex) {
                            Log.e(SplashScreenActivity.TAG, ex.toString());
                            MeldelixCrashManager.logHandledException(ex);
                        }
                    }
                })
                .show();
    }
}
