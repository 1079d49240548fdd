/*
 * Shows a timed burst of sparkle images scattered over a rectangle of a RelativeLayout. The
 * constructor builds a fixed pool of hidden ImageViews. start arms a lifetime timer and reveals
 * the first sparkle, and each reveal schedules the next after a random delay until the pool runs
 * out. Each revealed sparkle pulses in alpha and scale, jumps to a new random spot on alpha
 * repeats, and cycles through three frames. The shared stopped flag, set when the lifetime ends,
 * halts frame cycling and pending reveals, and the views are then removed from their parent.
 */
package biz.obralin.toonrunner;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bunnydash.looneytoonesdash202.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UISparkle {

  /**
   * Appear delays set each sparkle's fade and frame timing; repeat delays set the gap between
   * reveals.
   */
  private int minAppearDelay = 200;
  private int maxAppearDelay = 800;
  private int minRepeatDelay = 200;
  private int maxRepeatDelay = 800;
  private int sparkleCount = 13;
  List<View> sparkleViews = new ArrayList<View>();
  List<Drawable> frames = new ArrayList<Drawable>();
  private Random random = new Random();
  private int minX;
  private int minY;
  private int maxX;
  private int maxY;
  /**
   * Starts at -1 so the first showNextSparkle uses index 0.
   */
  private int currentIndex;
  private int lifetime;
  boolean stopped;
  Handler handler;

  /**
   * Requires maxX > minX and maxY > minY, since Random.nextInt throws on a non-positive bound.
   */
  public UISparkle(RelativeLayout parentLayout, int minX, int minY, int maxX, int maxY, int lifetime) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.lifetime = lifetime;
    stopped = false;
    currentIndex = -1;
    handler = new Handler(Looper.getMainLooper());
    createSparkles(parentLayout);
  }

  /**
   * Sets margins to a random point in [min, max - 1]; with minX 0 and maxX 100, leftMargin falls
   * in 0..99.
   */
  private void placeRandomly(View v) {
    LayoutParams params = (LayoutParams) v.getLayoutParams();
    int randomLeft = random.nextInt(maxX - minX) + minX;
    params.leftMargin = randomLeft;
    int randomTop = random.nextInt(maxY - minY) + minY;
    params.topMargin = randomTop;
    v.setLayoutParams(params);
  }

  private void animateSparkle(final View ux, final int appearDelay) {
    ux.setVisibility(View.VISIBLE);
    // An appearDelay of 600 gives 300 ms for each fade in and each fade out.
    int fadeDuration = appearDelay / 2;   
    float minScale = 0.33f;
    // Target scale falls in [0.33, 1.0).
    final float scale = minScale + (random.nextFloat() * (1.0f - minScale));
    AnimationSet animationSet = new AnimationSet(true);
    AlphaAnimation anim1 = new AlphaAnimation(0, 1);
    anim1.setRepeatMode(AlphaAnimation.REVERSE);
    anim1.setRepeatCount(AlphaAnimation.INFINITE);
    anim1.setDuration(fadeDuration);
    anim1.setInterpolator(new LinearInterpolator());
    anim1.setAnimationListener(new AnimationListener() {
      
      @Override
      public void onAnimationStart(Animation animation) {
        //nothing
      }
      
      @Override
      public void onAnimationRepeat(final Animation animation) {
        // Work is posted to the main looper. With REVERSE mode this fires after each fade in and
        // each fade out, so a sparkle moves twice per pulse until stopped, when it is cancelled
        // and hidden.
        if(handler != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              if(stopped) {
                animation.cancel();
                animation.reset();
                ux.setVisibility(View.GONE);
              }
              else {
                placeRandomly(ux);
              }
            }
          });
        }
      }
      
      @Override
      public void onAnimationEnd(Animation animation) {
        //nothing
      }
    });
    // Shrinks about the view's centre to the random scale and back, in step with the alpha pulse.
    ScaleAnimation anim2 = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    anim2.setRepeatMode(AlphaAnimation.REVERSE);
    anim2.setRepeatCount(AlphaAnimation.INFINITE);
    anim2.setDuration(fadeDuration); 
    anim2.setInterpolator(new LinearInterpolator());
    anim2.setAnimationListener(new AnimationListener() {
      
      @Override
      public void onAnimationStart(Animation animation) {
        //nothing
      }
      
      @Override
      public void onAnimationRepeat(final Animation animation) {
        if(handler != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              if(stopped) {
                animation.cancel();
                animation.reset();
              }
            }
          });
        }
      }
      
      @Override
      public void onAnimationEnd(Animation animation) {
        //nothing
      }
    });
    animationSet.addAnimation(anim1);
    animationSet.addAnimation(anim2);
    ux.startAnimation(animationSet);
  }
  
  private void startFrameAnimation(final ImageView ux, int appearDelay) {
    // An appearDelay of 600 gives a 200 ms frame interval.
    final int frameInterval = appearDelay / 3;
    ux.postDelayed(new Runnable() {
      public void run() {
        if(!stopped) {
          int frameIndex = 0;
          // The view's tag holds the current frame index; with no tag yet it counts from 0, so the
          // first step shows frame 1.
          if(ux.getTag() != null) {
            frameIndex = (Integer) ux.getTag();
          }
          frameIndex++;
          if(frameIndex >= frames.size()) {
            frameIndex = 0;
          }  
          ux.setImageDrawable(frames.get(frameIndex));
          ux.setTag(frameIndex);
          ux.invalidate();
          // Reposts itself each interval until stopped is set.
          ux.postDelayed(this, frameInterval);
        }
      }
    }, frameInterval);
  }

  private void createSparkles(RelativeLayout parentLayout) {
    frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01a));
    frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01b));
    frames.add(ToonApplication.getAppResources().getDrawable(R.drawable.sparkle01c));
    for(int index=0;index < sparkleCount;index++) {
      ImageView ux = new ImageView(parentLayout.getContext());
      ux.setImageDrawable(frames.get(0));
      parentLayout.addView(ux);
      sparkleViews.add(ux);
      ux.setVisibility(View.GONE);
      LayoutParams params = (LayoutParams) ux.getLayoutParams();
      // Converts 30 dp to pixels for the current display density.
      int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, ToonApplication.getAppResources().getDisplayMetrics());
      params.width = size;
      params.height = size;
      ux.setLayoutParams(params);
    }
  }
  
  final void showNextSparkle() {        
    // Gives a delay in [200, 799] ms with the default range.
    int appearDelay = minAppearDelay + random.nextInt(maxAppearDelay - minAppearDelay);
    currentIndex++;
    // scheduleNext never queues a reveal past the last view, so this index stays within the pool.
    final View sparkle = sparkleViews.get(currentIndex);
    placeRandomly(sparkle);
    animateSparkle(sparkle, appearDelay);
    startFrameAnimation((ImageView)sparkle, appearDelay);
    scheduleNext();
  }
  
  private boolean scheduleNext() { 
    boolean scheduled = true;
    Random random = new Random();
    // With 13 views, no reveal is queued once index 12 is shown, and false is returned.
    if(currentIndex + 1 >= sparkleViews.size()) {
      scheduled = false;
    }
    else {
      int repeatDelay = random.nextInt(maxRepeatDelay - minRepeatDelay) + minRepeatDelay;
      // A Handler created this way binds to the calling thread's Looper, so the caller needs one.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if(!stopped) {
            showNextSparkle();
          }
        } 
      }, repeatDelay);
    }
    return scheduled;
  }
  
  /**
   * The lifetime timer runs independently of reveals, so sparkles not yet shown when it fires are
   * never revealed.
   */
  public void start() {
    // set a lifetime timer
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Set before removal so every posted callback sees it and skips indexing into the emptied
        // list.
        stopped = true;
        
        // remove views from their parents and clear the list
        for(View sparkle : sparkleViews) {
          ViewGroup parent = (ViewGroup) sparkle.getParent();
          parent.removeView(sparkle);
        }
        sparkleViews.clear();
      }
      
    }, lifetime);
    
    // start the sparkle animation
    showNextSparkle();
  }

}
