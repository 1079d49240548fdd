/*
 * A popup that lists the Titan benefits as bulleted localized strings and closes through its
 * thanks button. onCreate sets the Popup fields matchParent and dimAmount before calling super.
 * onCreateView inflates the layout, logs a view count, fills the benefits text, wires the button,
 * and marks the welcome as seen in native code.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

/**
 * Simple welcome dialog for when a user transitions to Titan.
 */
public class TitanWelcomeDialogFragment extends Popup {

    public static TitanWelcomeDialogFragment newInstance() {
        TitanWelcomeDialogFragment popup = new TitanWelcomeDialogFragment();
        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate so they are already in place when Popup's own
        // onCreate runs.
        matchParent = true;
        dimAmount = .8f;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.titan_welcome_dialog_fragment, container);

        TextView infoText = (TextView)rootView.findViewById(R.id.titan_welcome_benefits_text);
        Button thanksButton = (Button)rootView.findViewById(R.id.titan_welcome_thanks_button);

        AlravanTrackConstants.ztCount(264, 1);
        // Four bullets, each a "•" followed by translated text, separated by blank lines.
        String offlineBenefits = "\u2022 " + AlravanLocalization.Translate("no_iap_purchases") + "\n\n" +
                "\u2022 " + AlravanLocalization.Translate("get_started_bucks") + "\n\n" +
                "\u2022 " + AlravanLocalization.Translate("convert_bucks_coins") + "\n\n" +
                "\u2022 " + AlravanLocalization.Translate("store_thirty_five_lives");

        infoText.setText(offlineBenefits);

        // The listener holds this fragment so the button can dismiss it.
        thanksButton.setOnClickListener(new TitanWelcomeDialogFragment$1(this));

        // The welcome is recorded as seen once the view is created, whether or not the thanks
        // button is ever pressed.
        AlravanJNI.setHasSeenTitanWelcome();

        return rootView;
    }
}
