/*
 * One-shot layout listener that sends the toaster view's measured height to native code on the
 * first global layout, then unregisters itself.
 */
package biz.obralin.toonrunner;

class ToonInGameActivity$11
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    ToonInGameActivity$11(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void onGlobalLayout()
    {
        // The height is read inside the layout callback because a view's measured height stays 0
        // until it has been measured.
        ToonInGameJNI.setToasterH(activity.mInfoMessageToasterView.getMeasuredHeight());
        activity.mInfoMessageToasterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    final ToonInGameActivity activity;
}
