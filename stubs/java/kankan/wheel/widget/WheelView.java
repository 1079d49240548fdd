/*
 * Stand-in for the android-wheel library's WheelView (kankan.wheel.widget), which no
 * repository serves, with the members the game added to its copy (setScrollable,
 * setMinimumItemHeight, spin). A vertical wheel picker: shows the adapter's item views stacked
 * with the current item centred, scrolls by drag and fling and snaps to an item, optionally
 * wraps around, and tells its listeners about item changes, scrolls and taps.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    /** Items shown when the height is not fixed by the layout. */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Duration of a snap to the nearest item or of an animated setCurrentItem. */
    private static final int SCROLLING_DURATION = 400;
    /** Offset under which a scroll counts as resting on an item. */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private boolean scrollable = true;
    private int minimumItemHeight = 0;
    private int itemHeight = 0;

    /** Offset in pixels of the items from their resting place; positive moves them down. */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private boolean isAnimating;
    private boolean justifying;

    private Scroller scroller;
    private int lastScrollY;
    private GestureDetector gestureDetector;

    /** Parent handed to the adapter for its item views; never attached or drawn itself. */
    private LinearLayout itemsLayout;
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final List<View> spareItems = new ArrayList<View>();
    private final List<View> spareEmptyItems = new ArrayList<View>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrollable) {
                    return false;
                }
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!scrollable) {
                    return false;
                }
                startScrolling();
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                startAnimation();
                return true;
            }

            // Here a tap on the centre item also reaches the clicking listeners. The android-wheel
            // WheelView reports only taps that land on another valid item.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isScrollingPerformed) {
                    return false;
                }
                int h = getItemHeight();
                int delta = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / h);
                int index = currentItem + delta;
                int count = getItemsCount();
                if (isCyclic && count > 0) {
                    index = wrap(index, count);
                }
                if (index >= 0 && index < count) {
                    for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item, scrolling there when animated; changing listeners hear of the change.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // The shorter way round
                int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
                if (Math.abs(other) < Math.abs(itemsToScroll)) {
                    itemsToScroll = other;
                }
            }
            scroll(itemsToScroll * getItemHeight(), SCROLLING_DURATION);
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /**
     * Interpolator of the programmatic scrolls (spin, animated setCurrentItem, snapping).
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Fetches the item views again; with clearCaches also forgets the spare views and the
     * scroll offset.
     */
    public void invalidateWheel(boolean clearCaches) {
        for (int i = 0; i < itemViews.size(); i++) {
            recycle(itemViews.keyAt(i), itemViews.valueAt(i));
        }
        itemViews.clear();
        if (clearCaches) {
            spareItems.clear();
            spareEmptyItems.clear();
            scrollingOffset = 0;
        }
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    /**
     * false turns off dragging and flinging; taps still reach the clicking listeners.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Lower bound in pixels for the height of one item.
     */
    public void setMinimumItemHeight(int height) {
        minimumItemHeight = height;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Spins from the current item down to the adapter's last item in about durationMs, telling
     * the scrolling listeners when it starts and when it has stopped.
     */
    public void spin(int durationMs) {
        int count = getItemsCount();
        int target = count > 0 ? count - 1 : currentItem;
        scroll((target - currentItem) * getItemHeight() + scrollingOffset, durationMs);
    }

    /**
     * Scrolls the items up by distance pixels (down when negative) in the given time.
     */
    private void scroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        justifying = false;
        startScrolling();
        scroller.startScroll(0, 0, 0, distance, time);
        startAnimation();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void startAnimation() {
        if (!isAnimating) {
            isAnimating = true;
            postOnAnimation(animationStep);
        }
    }

    private void stepAnimation() {
        isAnimating = false;
        boolean running = scroller.computeScrollOffset();
        int currY = scroller.getCurrY();
        int delta = lastScrollY - currY;
        lastScrollY = currY;
        if (delta != 0) {
            doScroll(delta);
        }
        if (running && !scroller.isFinished()) {
            startAnimation();
        } else {
            justify();
        }
    }

    /**
     * Snaps to the nearest item once a scroll has stopped, then ends the scroll.
     */
    private void justify() {
        if (!justifying && Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
            int h = getItemHeight();
            int offset = scrollingOffset;
            int count = getItemsCount();
            // Past half an item, move on to the neighbour if there is one
            if (offset > h / 2 && (isCyclic || currentItem > 0)) {
                offset -= h;
            } else if (offset < -h / 2 && (isCyclic || currentItem < count - 1)) {
                offset += h;
            }
            justifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            startAnimation();
            return;
        }
        justifying = false;
        if (scrollingOffset != 0) {
            scrollingOffset = 0;
        }
        finishScrolling();
    }

    /**
     * Moves the items by delta pixels (positive: down, towards the first item), changing the
     * current item for every item height passed.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int h = getItemHeight();
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemsCount = getItemsCount();
        if (itemsCount == 0) {
            scrollingOffset = 0;
            return;
        }
        if (isCyclic) {
            pos = wrap(pos, itemsCount);
        } else if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        }
        scrollingOffset = offset - count * h;
        if (!isCyclic) {
            // No scrolling past the ends
            if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemsCount - 1 && scrollingOffset < 0)) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollable) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scroller.forceFinished(true);
                    removeCallbacks(animationStep);
                    isAnimating = false;
                    justifying = false;
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollable
                && !isAnimating && isScrollingPerformed) {
            justify();
        }
        return true;
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private static int wrap(int index, int count) {
        index %= count;
        return index < 0 ? index + count : index;
    }

    /**
     * Height of one item: the measured height of the current item view, at least the minimum
     * item height, and never 0.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int height = 0;
        if (getItemsCount() > 0) {
            View view = getItemView(currentItem < getItemsCount() ? currentItem : 0);
            if (view != null) {
                int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
                measureItem(view, width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
                height = view.getMeasuredHeight();
            }
        }
        height = Math.max(height, minimumItemHeight);
        if (height <= 0) {
            return getHeight() > 0 ? Math.max(1, getHeight() / DEF_VISIBLE_ITEMS) : 1;
        }
        itemHeight = height;
        return itemHeight;
    }

    /**
     * Measures an item view; a height of 0 lets the item choose (its layout height if fixed).
     */
    private void measureItem(View view, int widthSpec, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    /**
     * The view of the item at a position (wrapped when cyclic); out of range on a non-cyclic
     * wheel it is the adapter's empty item, which may be null.
     */
    private View getItemView(int position) {
        View view = itemViews.get(position);
        if (view != null) {
            return view;
        }
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (isCyclic) {
            int index = wrap(position, count);
            if (index != position) {
                view = getItemView(index);
                return view;
            }
        }
        if (position >= 0 && position < count) {
            View convert = spareItems.isEmpty() ? null : spareItems.remove(spareItems.size() - 1);
            view = viewAdapter.getItem(position, convert, itemsLayout);
        } else {
            View convert = spareEmptyItems.isEmpty() ? null : spareEmptyItems.remove(spareEmptyItems.size() - 1);
            view = viewAdapter.getEmptyItem(convert, itemsLayout);
        }
        if (view != null) {
            if (view.getLayoutParams() == null) {
                // Item views are laid out as the children of a vertical list would be
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemViews.put(position, view);
        }
        return view;
    }

    private void recycle(int position, View view) {
        if (position >= 0 && position < getItemsCount()) {
            spareItems.add(view);
        } else {
            spareEmptyItems.add(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getSuggestedMinimumWidth();
            View view = getItemsCount() > 0 ? getItemView(currentItem) : null;
            if (view != null) {
                measureItem(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
                width = Math.max(width, view.getMeasuredWidth());
            }
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        setMeasuredDimension(width, 0);

        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            itemHeight = 0;
            height = Math.max(getSuggestedMinimumHeight(), getItemHeight() * DEF_VISIBLE_ITEMS);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int h = getItemHeight();
        int center = getHeight() / 2;
        int range = center / h + 2;
        int first = currentItem - range;
        int last = currentItem + range;

        // Views that scrolled out of sight are kept for reuse
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            int position = itemViews.keyAt(i);
            if (!isInRange(position, first, last, count)) {
                recycle(position, itemViews.valueAt(i));
                itemViews.removeAt(i);
            }
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        // Only the item views are drawn here. The android-wheel WheelView also draws its centre
        // and shadow drawables over them.
        for (int position = first; position <= last; position++) {
            View view = getItemView(position);
            if (view == null) {
                continue;
            }
            int top = center - h / 2 + (position - currentItem) * h + scrollingOffset;
            if (top + h <= 0 || top >= getHeight()) {
                continue;
            }
            measureItem(view, widthSpec, h);
            view.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Whether the item at position shows between the positions first and last; on a cyclic
     * wheel positions are compared after wrapping.
     */
    private boolean isInRange(int position, int first, int last, int count) {
        if (!isCyclic) {
            return position >= first && position <= last;
        }
        if (last - first + 1 >= count) {
            return true;
        }
        return wrap(position - first, count) <= last - first;
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
