/*
 * This leaves the run for CardCollectionsActivity with the current level's zone id as
 * "episode_source". CLEAR_TOP closes any activities above an existing instance, and the in-game
 * activity then finishes.
 */
package biz.obralin.toonrunner;

import android.content.Intent;

class OpenCardCollectionsRunnable implements Runnable {

        final ToonInGameActivity activity;

        OpenCardCollectionsRunnable(ToonInGameActivity activity) {
            this.activity = activity;
        }

        public void run() {
            Intent myCardsIntent = new Intent(activity, biz.obralin.toonrunner.CardCollectionsActivity.class);
            myCardsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myCardsIntent.putExtra("episode_source", ToonInGameJNI.getLevelZoneId(activity.mCurrentLevel));
            activity.startActivity(myCardsIntent);
            activity.finish();
        }
    }
