package com.meldelix.alravan;

import android.view.ViewGroup;

/**
 * Sizes the splash progress bar on the UI thread: the bar layout is cut to the given percentage
 * (0-100) of the screen width, never narrower than the icon, and the icon rides its right edge.
 */
class StatusBarPercentRunnable implements Runnable {

    final SplashScreenActivity activity;
    final float percent;

    StatusBarPercentRunnable(SplashScreenActivity activity, float percent) {
        this.activity = activity;
        this.percent = percent;
    }

    public void run() {
        int iconWidth = activity.mStatusBarIcon.getLayoutParams().width;
        // E.g. 1080 px at 25% gives 270; at 2%, 21.6 truncates to 21 and the icon width wins if
        // larger.
        int barWidth = Math.max((int) (activity.mScreenWidth * percent / 100.0f), iconWidth);

        ViewGroup.LayoutParams layoutParams = activity.mStatusBarLayout.getLayoutParams();
        layoutParams.width = barWidth;
        activity.mStatusBarLayout.setLayoutParams(layoutParams);

        // Shifts the icon so its right edge meets the bar's: 270 - 48 = 222.
        activity.mStatusBarIcon.setTranslationX(barWidth - iconWidth);
    }
}
