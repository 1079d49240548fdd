package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Simple addition of an on/off flag to ScrollView.
 */
public class ToonMapScrollView extends ScrollView {

  /**
   * When false, the view neither intercepts touches nor starts a scroll on ACTION_DOWN.
   */
  private boolean scrollingEnabled = true;

  /**
   * See ScrollView.java for constructor docs.
   */
  public ToonMapScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * See ScrollView.java for constructor docs.
   */
  public ToonMapScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * See ScrollView.java for constructor docs.
   */
  public ToonMapScrollView(Context context) {
    super(context);
  }


  /**
   * While disabled the view never steals touches from its children.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean steal = scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    return steal;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    // Only ACTION_DOWN is gated. A gesture already in progress keeps its moves and the final up,
    // so turning scrolling off mid-drag does not leave the scroll stuck halfway.
    boolean used = ((ev.getAction() == MotionEvent.ACTION_DOWN)
      ? (scrollingEnabled ? super.onTouchEvent(ev) : false)
      : super.onTouchEvent(ev));
    
    return used;
  }

  /**
   * Takes effect on the next touch event; a scroll already running is not stopped.
   */
  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }
}
