/*
 * Stand-in for the android-wheel library's OnWheelScrollListener (kankan.wheel.widget),
 * which no repository serves. Told when a scroll of the wheel starts and when it has ended
 * on an item (touch, fling or programmatic scroll alike).
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
