package biz.obralin.toonrunner;

class ToonInGameActivity$23
    implements Runnable
{

    ToonInGameActivity$23(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // The blocker is made visible and clickable, so its click listener can later resume the
        // game.
        activity.mInputBlockerView.setVisibility(0);
        activity.mInputBlockerView.setClickable(true);
        ToonInGameJNI.setPaused(true);
    }

    final ToonInGameActivity activity;
}
