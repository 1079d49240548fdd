/*
 * Runnable that toggles the special ability image and its tappable view together, either showing
 * and enabling them or hiding and disabling them.
 */
package biz.obralin.toonrunner;

import android.view.View;

class ToonInGameActivity$25
    implements Runnable
{

    ToonInGameActivity$25(ToonInGameActivity activity, boolean show)
    {
        this.activity = activity;
        this.show = show;
    }

    public void run()
    {
        if(show)
        {
            activity.mSpecialAbilityImageView.setVisibility(View.VISIBLE);
            activity.mSpecialAbilityImageView.setEnabled(true);
            // The tappable view's enabled state follows the image's, so the two change together.
            activity.mSpecialAbilityTappableView.setEnabled(true);
        } else
        {
            activity.mSpecialAbilityImageView.setVisibility(View.INVISIBLE);
            // Disabled views do not fire their click listeners, so hidden controls cannot trigger
            // the ability.
            activity.mSpecialAbilityImageView.setEnabled(false);
            activity.mSpecialAbilityTappableView.setEnabled(false);
        }
    }

    final ToonInGameActivity activity;
    final boolean show;
}
