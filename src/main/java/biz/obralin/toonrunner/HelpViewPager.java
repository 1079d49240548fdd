/*
 * A ViewPager with only the constructor used by layout inflation, so it can be declared in help
 * layouts.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HelpViewPager extends ViewPager {

    public HelpViewPager(Context c, AttributeSet a) {
        super(c, a);
    }
}
