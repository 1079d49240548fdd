/*
 * Shows a popup with two buttons: one opens the app's store page from the URL the native layer
 * supplies, the other only closes it. onCreateView sets two display fields inherited from Popup
 * before it inflates the layout, then wires the buttons if inflation returned a view. Both click
 * handlers play the menu click sound first and end by dismissing, so the popup closes even when no
 * app can open the store link.
 */
package com.meldelix.alravan.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obralin.toonrunner.Popup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.MeldelixCrashManager;

/**
 * Tells the player that the installation is incomplete (parts of the app are missing) and offers
 * the store page, where the game can be installed again.
 */
public class MissingSplitInstallPopup extends Popup {

    private static final String TAG = MissingSplitInstallPopup.class.getSimpleName();

    public static MissingSplitInstallPopup newInstance() {
        return new MissingSplitInstallPopup();
    }

    private void bindButtons() {
        rootView.findViewById(R.id.missing_split_install_store_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                try {
                    // The URL is fetched from AlravanJNI on each click. If no installed app
                    // handles the ACTION_VIEW intent, the ActivityNotFoundException is logged and
                    // reported as handled instead of propagating.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlravanJNI.getAppStoreUrl())));
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, ex.toString());
                    MeldelixCrashManager.logHandledException(ex);
                }
                // This sits outside the try, so the popup is dismissed whether or not the store
                // opened.
                dismiss();
            }
        });

        rootView.findViewById(R.id.missing_split_install_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // matchParent, dimAmount and rootView are not declared here; they are inherited fields the
        // Popup base class reads.
        matchParent = true;
        dimAmount = 0.8f;

        rootView = inflater.inflate(R.layout.missing_split_install_popup, container);
        // bindButtons dereferences rootView, so it runs only when inflation produced a view. A
        // null is still returned to the caller unchanged.
        if (rootView != null) {
            bindButtons();
        }
        return rootView;
    }
}
