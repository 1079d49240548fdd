/*
 * Stand-in for the android-wheel library's ArrayWheelAdapter (kankan.wheel.widget.adapters),
 * which no repository serves. Shows the items of an array as text, one item view each,
 * inflated from the layout given to setItemResource (whose root is a TextView) or a plain
 * TextView when none is given.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {
    private final Context context;
    private final T[] items;
    private int itemResourceId;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResourceId != 0) {
                view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            } else {
                // Only centring is set here; the library's text adapter also sets colour, size and
                // one line.
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                view = text;
            }
        }
        T item = items[index];
        ((TextView) view).setText(item != null ? item.toString() : "");
        return view;
    }
}
