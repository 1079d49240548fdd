/*
 * Caches one debug row's child views so that a recycled row skips its findViewById lookups.
 */
package biz.obralin.toonrunner;

import android.widget.ImageView;
import android.widget.TextView;

class CardsDebugAdapter$CardsDebugDataHolder {
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    ImageView collectButtonImage;
    TextView collectButtonText;
};
