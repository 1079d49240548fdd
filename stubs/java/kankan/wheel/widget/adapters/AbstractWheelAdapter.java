/*
 * Stand-in for the android-wheel library's AbstractWheelAdapter (kankan.wheel.widget.adapters),
 * which no repository serves. Base for wheel adapters: keeps the data-set observers and tells
 * them when the items change.
 */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private List<DataSetObserver> datasetObservers;

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * The items changed: the wheel fetches its item views again.
     */
    public void notifyDataChanged() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
                observer.onChanged();
            }
        }
    }
}
