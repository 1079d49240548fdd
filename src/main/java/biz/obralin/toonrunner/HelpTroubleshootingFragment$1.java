/*
 * Click handler for the customer-service row on the troubleshooting page. It counts event 166 with
 * the label customer_service, calls SDK.onShowMore, and plays the menu click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

class HelpTroubleshootingFragment$1 implements android.view.View.OnClickListener
{

    final HelpTroubleshootingFragment fragment;

    public void onClick(View view)
    {
        AlravanTrackConstants.ztCount(166, "", "", "customer_service", "", "", "", 1);
        SDK.onShowMore();
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
    }

    HelpTroubleshootingFragment$1(HelpTroubleshootingFragment fragment)
    {
        this.fragment = fragment;
    }
}
