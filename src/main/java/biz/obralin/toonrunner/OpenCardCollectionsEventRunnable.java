/*
 * This leaves the run for CardCollectionsEventActivity, passing the current level's zone id as
 * "episode_source". CLEAR_TOP reuses an existing instance, and the in-game activity is finished.
 */
package biz.obralin.toonrunner;

import android.content.Intent;

class OpenCardCollectionsEventRunnable implements Runnable {

    final ToonInGameActivity activity;

    OpenCardCollectionsEventRunnable(ToonInGameActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Intent myCardsIntent = new Intent(activity, biz.obralin.toonrunner.CardCollectionsEventActivity.class);
        myCardsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCardsIntent.putExtra("episode_source", ToonInGameJNI.getLevelZoneId(activity.mCurrentLevel));
        activity.startActivity(myCardsIntent);
        activity.finish();
    }
}
