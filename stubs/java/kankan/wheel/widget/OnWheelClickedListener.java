/*
 * Stand-in for the android-wheel library's OnWheelClickedListener (kankan.wheel.widget),
 * which no repository serves. Told the index of the item that was tapped.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
