/*
 * A Popup dialog that asks the player to connect, and logs tracking counts tagged with the
 * surfacing point it was opened from. newInstance stores that point in the arguments Bundle and
 * onCreate reads it back, so it is kept when the fragment is recreated. Building the view records
 * a count, the close button records another and dismisses, and the connect button hands off to
 * SDK.onShowMore. The reward text is filled from the configured invite amount, or 10 when that
 * amount is zero.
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
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.managers.AlravanConfigManager;

public class DontMissOutDialogFragment extends Popup
{
    public static final String TAG = DontMissOutDialogFragment.class.getSimpleName();
    /**
     * Stays null if the fragment was created without arguments.
     */
    String surfacingPoint;


    public DontMissOutDialogFragment(){}

    public static DontMissOutDialogFragment newInstance(String surfacingPoint)
    {
        DontMissOutDialogFragment fragment = new DontMissOutDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putString("surfacing_point", surfacingPoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set on the Popup base class before its own setup uses them.
        dimAmount = 0.8f;
        matchParent = true;
        if (getArguments() != null) {
            surfacingPoint = getArguments().getString("surfacing_point");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dont_miss_out_dialog_fragment, container);
        Button closeButton = (Button) view.findViewById(R.id.dont_miss_out_close_button);
        Button connectButton = (Button) view.findViewById(R.id.dont_miss_out_connect);
        // Recorded each time the view is built, so a recreated view counts again.
        AlravanTrackConstants.ztCount(236, "", "", "", surfacingPoint, "", "", 1);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logged before dismiss so the close is counted while the fragment is still
                // attached.
                AlravanTrackConstants.ztCount(237, "", "close", "", surfacingPoint, "", "", 1);
                dismiss();
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does not dismiss, so the dialog stays open behind whatever the SDK shows.
                SDK.onShowMore();
            }
        });

        int inviteIncentivizeAmount = AlravanConfigManager.getInviteIncentivizeAmount();
        // Zero is taken to mean not configured and replaced with 10; a negative value is passed
        // through unchanged.
        if (inviteIncentivizeAmount == 0)
        {
            inviteIncentivizeAmount = 10;
        }

        TextView buckText = (TextView) view.findViewById(R.id.dont_miss_out_buck_text);
        // The amount fills the "count" placeholder of the localized "get_bucks_caps" string.
        buckText.setText(AlravanLocalization.Translate("get_bucks_caps", "count", inviteIncentivizeAmount));

        return view;
    }
}
