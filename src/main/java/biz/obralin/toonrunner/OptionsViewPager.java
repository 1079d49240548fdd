/*
 * Plain ViewPager subclass with only the two-argument constructor used by XML inflation.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class OptionsViewPager extends ViewPager {

    public OptionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
