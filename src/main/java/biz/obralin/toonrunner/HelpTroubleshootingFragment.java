/*
 * Builds the troubleshooting help page from its layout. On an Amazon Kindle Fire it swaps in
 * device-specific issue texts. It also adds a customer-service row whose button click goes to
 * HelpTroubleshootingFragment$1.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;

public class HelpTroubleshootingFragment extends Fragment {

    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(i);
    }

    /**
     * Both strings are lower-cased before matching. The manufacturer must contain amazon, and the
     * model must either contain kindle fire or start with kf. For example, manufacturer Amazon
     * with model KFTT matches.
     */
    private boolean isKindleFire() {
        return (Build.MANUFACTURER.toLowerCase().contains("amazon") &&
            (Build.MODEL.toLowerCase().contains("kindle fire") ||
             Build.MODEL.toLowerCase().startsWith("kf")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.help_troubleshooting, container, false);

        if (isKindleFire()) {
            TextView firstIssue =
                (TextView)v.findViewById(R.id.help_troubleshooting_3);
            TextView secondIssue =
                (TextView)v.findViewById(R.id.help_troubleshooting_4);
            TextView thirdIssue =
                (TextView)v.findViewById(R.id.help_troubleshooting_5);
            TextView fourthIssue =
                (TextView)v.findViewById(R.id.help_troubleshooting_6);

            // These two views are made visible only on these devices, so the Kindle list gets a
            // fourth issue line with its bullet.
            fourthIssue.setVisibility(View.VISIBLE);
            v.findViewById(R.id.help_troubleshooting_bullet_5).setVisibility(View.VISIBLE);

            firstIssue.setText(AlravanLocalization.Translate("help_issues_1_android_kindle"));
            secondIssue.setText(AlravanLocalization.Translate("help_issues_2_android_kindle"));
            thirdIssue.setText(AlravanLocalization.Translate("help_issues_3_android_kindle"));
            fourthIssue.setText(AlravanLocalization.Translate("help_issues_4_android_kindle"));
        }

        // The row's label and button text both come from localization.
        OptionsItemLayout customerSvcCtrlr =
            (OptionsItemLayout) v.findViewById(R.id.help_troubleshooting_options_item);
        customerSvcCtrlr.setText(AlravanLocalization.Translate("customer_service"));
        customerSvcCtrlr.setButton(AlravanLocalization.Translate("view"),
            new HelpTroubleshootingFragment$1(this));

        return v;
    }
}
