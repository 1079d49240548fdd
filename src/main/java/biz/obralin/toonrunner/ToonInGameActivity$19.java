/*
 * Runnable that shows or hides the results layout and its blocker view with fades, as chosen by
 * the showResults flag.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$19
    implements Runnable
{

    ToonInGameActivity$19(ToonInGameActivity activity, boolean showResults)
    {
        this.activity = activity;
        this.showResults = showResults;
    }

    public void run()
    {
        if(showResults)
        {
            activity.animateViewFadeIn(activity.mGameResultsLayout);
            activity.animateViewFadeIn(activity.mGameResultsBlockerView);
            // Banner ads are set up only on the showing path.
            activity.setupBannerAds();
        } else
        {
            activity.animateViewFadeOut(activity.mGameResultsLayout);
            activity.animateViewFadeOut(activity.mGameResultsBlockerView);
            // Hiding, destroying and then nulling the banner means a repeated hide finds null and
            // skips this block.
            if(activity.m_bannerView != null)
            {
                activity.hideBannerAd();
                activity.m_bannerView.destroy();
                activity.m_bannerView = null;
            }
        }
    }

    final ToonInGameActivity activity;
    final boolean showResults;
}
