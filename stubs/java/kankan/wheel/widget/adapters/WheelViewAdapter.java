/*
 * Stand-in for the android-wheel library's WheelViewAdapter (kankan.wheel.widget.adapters),
 * which no repository serves. The item source of a WheelView.
 */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * The view shown where a non-cyclic wheel has no item (before the first or after the last);
     * null shows nothing there.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
