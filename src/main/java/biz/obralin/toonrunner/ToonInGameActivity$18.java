package biz.obralin.toonrunner;

class ToonInGameActivity$18
    implements Runnable
{

    ToonInGameActivity$18(ToonInGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Posts one tick of the activity's update loop.
     */
    public void run()
    {
        activity.updateActivityRunnable();
    }

    final ToonInGameActivity activity;
}
