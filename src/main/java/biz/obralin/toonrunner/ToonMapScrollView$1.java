package biz.obralin.toonrunner;

import android.os.CountDownTimer;

/**
  * Timer that animates the map scroll from (startX, startY) to (targetX, targetY).
  */
class ToonMapScrollView$1 extends CountDownTimer {

  /**
   * Targets and starts are scroll offsets in pixels, passed to scrollTo.
   */
  int targetX;

  int targetY;

  /**
   * Whether scrolling is re-enabled once the animation finishes.
   */
  boolean restoreScrolling;

  int duration;

  int startX;

  int startY;

  ToonMapScrollView scrollView;

  /**
   * Guarantees the scroll finishes at the target.
   */
  @Override
  public void onFinish() {
    // The last tick can fall short of the end, so this snaps the view to the exact target.
    this.scrollView.scrollTo(this.targetX, this.targetY);
    if (this.restoreScrolling) {
      this.scrollView.setScrollingEnabled(true);
    }
  }

  /**
   * Smoothly walks the visual frame across the screen.
   */
  @Override
  public void onTick(long timeLeftMsec) {
    // Fraction of the animation elapsed, 0 at the start and 1 at the end. With duration 500 and
    // 200 ms left, progress is 0.6.
    float progress = ((float)(this.duration - timeLeftMsec)) / this.duration;

    // Linear step from start to target. From 100 to 300 at 0.6, scrollX is 220; the int cast
    // truncates.
    int scrollX = (int)((this.targetX - this.startX) * progress + this.startX);
    int scrollY = (int)((this.targetY - this.startY) * progress + this.startY);

    this.scrollView.scrollTo(scrollX, scrollY);
  }

  /**
   * Counts down duration milliseconds, ticking every interval; duration must not be 0 or progress
   * divides by zero.
   */
  protected ToonMapScrollView$1(int duration, long interval) {
    super(duration, interval);
    this.duration = duration;
  }
}
