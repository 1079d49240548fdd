/*
 * Shows an in-game promotion for the promo picked by promoId, with a title, info text, bucks count
 * and promo image, plus two buttons. onCreateView restores promoId, inflates rootView, counts a
 * view, fills the views and then wires the buttons. The close button only records the promo as
 * last shown and dismisses. The main button plays a click sound, sets the promo status to 3,
 * counts a click, opens the URL from xigGetAdjustUrl and then dismisses.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

public class XpromoInGamePopup extends Popup {
    int promoId;

    public XpromoInGamePopup() {}

    /**
     * promoId goes on the instance and into the arguments, so a fragment the system rebuilds comes
     * back with the same promoId.
     */
    public static XpromoInGamePopup newInstance(int promoId)
    {
        final XpromoInGamePopup fragment = new XpromoInGamePopup();

        fragment.promoId = promoId;
        Bundle args = new Bundle();
        args.putInt("promoId", promoId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed URI from the host activity, so the system picks
     * the app that opens it.
     */
    private void openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        getActivity().startActivity(intent);
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.xig_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToonInGameJNI.xigSetLastShown(promoId);
                XpromoInGamePopup.this.dismiss();
            }
        });

        rootView.findViewById(R.id.xig_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                // The status and the click count are recorded before the URL opens and the popup
                // closes.
                ToonInGameJNI.xigSetStatus(promoId, 3);
                AlravanTrackConstants.ztCount(301, "Play", new Integer(promoId).toString(), "click", "", "", "", 1);

                String adjustUrl = ToonInGameJNI.xigGetAdjustUrl(promoId);
                openUrl(adjustUrl);
                
                XpromoInGamePopup.this.dismiss();
            }
        });
    }

    private void populateViews() {
        String imageName = ToonInGameJNI.xigGetPromoImage(promoId);
        TextView title = (TextView)rootView.findViewById(R.id.xig_title);
        TextView info = (TextView)rootView.findViewById(R.id.xig_info);
        TextView bucks = (TextView)rootView.findViewById(R.id.xig_bucks_no);
        ImageView image = (ImageView)rootView.findViewById(R.id.xig_image);
        Button button = (Button)rootView.findViewById(R.id.xig_button);

        // Converts the native bucks count to text, e.g. 50 becomes "50".
        String buckNo = new Integer(ToonInGameJNI.xigGetRewardsBucks(promoId)).toString();

        title.setText(AlravanLocalization.Translate("xig_play_more_game"));
        info.setText(AlravanLocalization.Translate("xig_info"));
        // A leading space goes before the number, so 50 shows as " 50".
        bucks.setText(" " + buckNo);
        button.setText(AlravanLocalization.Translate("xig_play"));
        // Only the part of the name before its first dot is looked up, e.g. "promo_a.png" gives
        // "promo_a". If no drawable has that name, the id is 0 and the image keeps its layout
        // default.
        int resId = getResources().getIdentifier(XigInstall.getResourceBaseName(imageName), "drawable", "com.meldelix.alravan");
        if (resId != 0)
            Picasso.with(getActivity()).load(resId).into(image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null)
            promoId = getArguments().getInt("promoId", promoId);
        this.rootView = inflater.inflate(R.layout.xig_popup, container);

        if (rootView != null) {
            // The view is counted with the promoId as a string, before the views are filled.
            AlravanTrackConstants.ztCount(301, "popup", new Integer(promoId).toString(), "view", "", "", "", 1);

            populateViews();
            bindClickListeners();
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
