/*
 * Shows a congratulations popup for the promo picked by promoId. onCreateView first restores
 * promoId from the arguments, then inflates the layout into rootView, counts a view, wires the
 * buttons and fills the texts. Both helpers read rootView, so they run only after it is set and
 * not null. The close button and the main button both set the promo status to 5 through
 * ToonInGameJNI and then dismiss; only the main button plays the click sound. The texts come from
 * localization keys, and the bucks number comes from the native side.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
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

public class XIGCongratsPopup extends Popup {
    /**
     * Stays 0 unless newInstance or the "promoId" argument sets it.
     */
    int promoId;

    /**
     * The fragment system rebuilds this popup through this public empty constructor, so promoId
     * comes back only from the arguments.
     */
    public XIGCongratsPopup() {}

    /**
     * promoId is set on the instance and also passed as an argument, so a fragment rebuilt by
     * the system comes back with the same promoId.
     */
    public static XIGCongratsPopup newInstance(int promoId)
    {
        final XIGCongratsPopup fragment = new XIGCongratsPopup();

        fragment.promoId = promoId;
        Bundle args = new Bundle();
        args.putInt("promoId", promoId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The status change happens only in these two handlers, so a popup closed any other way leaves
     * the promo status unchanged.
     */
    private void bindClickListeners() {
        rootView.findViewById(R.id.xig_congrats_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToonInGameJNI.xigSetStatus(promoId, 5);
                XIGCongratsPopup.this.dismiss();
            }
        });

        rootView.findViewById(R.id.xig_congrats_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                ToonInGameJNI.xigSetStatus(promoId, 5);
                XIGCongratsPopup.this.dismiss();
            }
        });
    }

    private void populateViews() {
        String iconName = ToonInGameJNI.xigGetPromoIcon(promoId);
        TextView title = (TextView)rootView.findViewById(R.id.xig_congrats_title);
        TextView subtitle = (TextView)rootView.findViewById(R.id.xig_prize_msg);
        TextView info = (TextView)rootView.findViewById(R.id.xig_congrats_info);
        Button button = (Button)rootView.findViewById(R.id.xig_congrats_button);
        Button bucks = (Button)rootView.findViewById(R.id.xig_reward_hud);

        // If xigGetRewardsBucks returns 50, buckNo is "50", and that string fills the "buckNo"
        // placeholder of the "xig_prize_info" text below.
        String buckNo = String.valueOf(ToonInGameJNI.xigGetRewardsBucks(promoId));

        title.setText(AlravanLocalization.Translate("congratulations"));
        subtitle.setText(AlravanLocalization.Translate("xig_prize_msg"));
        info.setText(AlravanLocalization.Translate("xig_prize_info", "buckNo", buckNo));
        button.setText(AlravanLocalization.Translate("okay"));
        // The icon is looked up by the name before its first dot in the "com.meldelix.alravan"
        // package. A name with no dot gives an empty name, and the icon is set only when an id is
        // found.
        int resId = getResources().getIdentifier(XigInstall.getResourceBaseName(iconName), "drawable", "com.meldelix.alravan");
        if (resId != 0)
            bucks.setBackgroundResource(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current promoId is the fallback value, so a bundle without the key keeps the value
        // newInstance set.
        if (getArguments() != null)
            promoId = getArguments().getInt("promoId", promoId);
        this.rootView = inflater.inflate(R.layout.xig_congrats_popup, container);

        if (rootView != null) {
            // The promoId is sent as a string, e.g. 12 becomes "12".
            AlravanTrackConstants.ztCount(301, "reward", String.valueOf(promoId), "view", "", "", "", 1);

            bindClickListeners();
            populateViews();
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the base class behaviour runs here, so no status is set on this path.
        super.onDismiss(dialog);
    }
}
