/*
 * Stand-in for the android-wheel library's OnWheelChangedListener (kankan.wheel.widget),
 * which no repository serves. Told whenever the wheel's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
