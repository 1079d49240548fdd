package com.meldelix.alravan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * One-button alerts, such as the result of a purchase. Callers run on the UI thread.
 */
public class AlertDialogHelper {

    /**
     * Shows an alert whose button only closes it; back also closes it.
     */
    public static void showAlert(Activity activity, String title, String message, String button) {
        // Cancelable is set, so the back button closes the alert as well.
        showAlert(activity, title, message, button, null, true);
    }

    /**
     * Shows an alert whose button runs onOk (null just closes the alert). A title of null shows
     * no title.
     */
    public static void showAlert(Activity activity, String title, String message, String button,
                                 DialogInterface.OnClickListener onOk, boolean cancelable) {
        // Each call builds and shows a new dialog. The dialog is not returned, so repeated calls
        // stack alerts and callers cannot dismiss them.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, onOk)
                .setCancelable(cancelable)
                .show();
    }
}
