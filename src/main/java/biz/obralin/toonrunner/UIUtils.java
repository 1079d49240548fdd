package biz.obralin.toonrunner;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Small helpers for the look and feel of views: press feedback, enabled and selected looks,
 * text spans and short animations.
 */
public class UIUtils {
    /**
     * Multiplied into a pressed view's image and background.
     */
    private static final int PRESSED_TINT = 0xFFA0A0A0;
    /**
     * Half transparent.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    /**
     * The view grows to 120% over 500 ms and shrinks back over the next 500 ms, so one full pulse
     * takes 1 s.
     */
    private static final float PULSE_SCALE = 1.2f;
    private static final long PULSE_DURATION_MS = 500;
    private static final long SLIDE_DURATION_MS = 300;
    /**
     * fitText stops shrinking at about this size, even if the text still does not fit.
     */
    private static final float MIN_FIT_TEXT_SIZE_PX = 8f;

    /**
     * Darkens the view while a finger is down on it. Clicks still reach the view's click listener.
     */
    public static void setupButton(View button) {
        // Replaces any touch listener the view already had; a view holds only one.
        button.setOnTouchListener(new PressFeedback(new View[] { button }));
    }

    /**
     * Like setupButton, and also darkens a second view, such as an icon drawn over the button.
     */
    public static void addSharedTouchFeedback(View button, View alsoTinted) {
        // alsoTinted darkens only on the button's touches, not on its own.
        button.setOnTouchListener(new PressFeedback(new View[] { button, alsoTinted }));
    }

    /**
     * Undoes setupButton.
     */
    public static void unregisterButton(View button) {
        button.setOnTouchListener(null);
        // Clears a darkened look that was left when the listener was removed mid-press.
        setPressedLook(button, false);
    }

    /**
     * Shows the view in its normal look.
     */
    public static void showEnabled(View view) {
        view.setAlpha(1f);
    }

    /**
     * Shows the view faded, as unavailable. It still takes clicks unless the caller disables it.
     */
    public static void showDisabled(View view) {
        view.setAlpha(DISABLED_ALPHA);
    }

    /**
     * Puts the button in its selected state (its drawables' selected look).
     */
    public static void setButtonSelected(View button) {
        button.setSelected(true);
    }

    public static void setButtonDeselected(View button) {
        button.setSelected(false);
    }

    /**
     * Shows the view, or hides it while keeping its place in the layout.
     */
    public static void toggleView(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Makes the view take every touch, so that the views under it get none.
     */
    public static void setupBlockingLayer(View layer) {
        // A clickable view consumes the touches that reach it, so they do not pass to the views
        // below.
        layer.setClickable(true);
    }

    /**
     * The text with the first occurrence of sub drawn at the given proportion of the text size,
     * e.g. ("3/10", "/10", 0.5f) draws "/10" at half size. Without sub in the text, the text is
     * returned as it is.
     */
    public static Spannable resizeSubstring(String text, String sub, float proportion) {
        SpannableString out = new SpannableString(text);
        // Only the first occurrence is resized; later ones keep the normal size.
        int start = text.indexOf(sub);
        if (start >= 0) {
            out.setSpan(new RelativeSizeSpan(proportion), start, start + sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    /**
     * The text drawn in the given colour.
     */
    public static Spanned colorText(String text, int color) {
        SpannableString out = new SpannableString(text);
        out.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }

    /**
     * Shrinks the text size until the text fits the view's laid-out size. A view not laid out
     * yet is left as it is.
     */
    public static void fitText(TextView view) {
        // Padding is subtracted because StaticLayout measures only the text area.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        CharSequence text = view.getText();
        // A copy, so the trial sizes never change the view's own paint.
        TextPaint paint = new TextPaint(view.getPaint());
        float size = view.getTextSize();
        // Shrinks 1 px per step. For example, 30 px text that fits at 24 px is laid out seven
        // times and set to 24 px.
        while (size > MIN_FIT_TEXT_SIZE_PX && textHeight(text, paint, width) > height) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Set in pixels, so the size found is not scaled again by screen density.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Pulses the view (grows and shrinks it) to draw the eye to it.
     */
    public static void animateIcon(View icon) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, PULSE_SCALE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, PULSE_SCALE));
        pulse.setDuration(PULSE_DURATION_MS);
        // Repeats for as long as the animator runs; the animator is neither returned nor kept
        // here.
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

    /**
     * Turns the view clockwise by the given degrees (negative turns it anticlockwise).
     */
    public static void applyRotation(View view, float degrees) {
        view.setRotation(degrees);
    }

    /**
     * Animates the view's layout height, in pixels.
     */
    public static void animateHeight(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(SLIDE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have layout params, from its parent or from inflation.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                // Setting the params again makes the new height take effect on each frame.
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Slides the view vertically between two translations, in pixels.
     */
    public static void animateTranslationY(View view, int from, int to) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to).setDuration(SLIDE_DURATION_MS).start();
    }

    /**
     * Lays the view out again after its children changed.
     */
    public static void refreshLayout(View view) {
        view.requestLayout();
        // Redraws as well as re-measuring.
        view.invalidate();
    }

    private static int textHeight(CharSequence text, TextPaint paint, int width) {
        // Line spacing ×1 with nothing added and no font padding, matching a plain TextView.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getHeight();
    }

    private static void setPressedLook(View view, boolean pressed) {
        // Only an ImageView has an image to tint; the background is tinted for any view.
        if (view instanceof ImageView) {
            if (pressed) {
                ((ImageView) view).setColorFilter(PRESSED_TINT, PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        }
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate() so that other views drawing the same resource keep their look.
            if (pressed) {
                background.mutate().setColorFilter(PRESSED_TINT, PorterDuff.Mode.MULTIPLY);
            } else {
                background.mutate().clearColorFilter();
            }
        }
    }

    private static class PressFeedback implements View.OnTouchListener {
        private final View[] views;

        PressFeedback(View[] views) {
            this.views = views;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    for (View view : views) {
                        setPressedLook(view, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL clears the look too, for example when a scrolling parent takes the
                // gesture. Moving the finger off the view does not clear it.
                case MotionEvent.ACTION_CANCEL:
                    for (View view : views) {
                        setPressedLook(view, false);
                    }
                    break;
            }
            // Not consumed: the view still handles the touch, so its click listener runs.
            return false;
        }
    }
}
