/*
 * A ViewPager subclass that exposes only the layout-inflation constructor and adds no behaviour of
 * its own.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class StoreViewPager extends ViewPager {
    public StoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
