/*
 * Pager adapter for the help screens that keeps the base behaviour and also records a tracking
 * count for each page the user selects.
 */
package biz.obralin.toonrunner;

import android.support.v4.app.FragmentManager;

import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanTrackConstants;

public class HelpTitledFragmentPagerAdapter extends TitledFragmentPagerAdapter {
    public HelpTitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void onPageSelected(int page) {
        super.onPageSelected(page);
        // Page index maps to tracking id as 0→143, 1→144, 2→171 and 3→145. Any other index only
        // logs a warning, so adding a help page needs a new case here.
        switch (page) {
        case 0:
            AlravanTrackConstants.ztCount(143, 1);
            break;
        case 1:
            AlravanTrackConstants.ztCount(144, 1);
            break;
        case 2:
            AlravanTrackConstants.ztCount(171, 1);
            break;
        case 3:
            AlravanTrackConstants.ztCount(145, 1);
            break;
        default:
            Log.w("Offline Help", "Unknown page in help, can't log with ztCount.");
            break;
        }
    }
}
