/*
 * Starts play of the selected level. It first makes the level active in ToonInGameJNI and then has
 * the BoostManager singleton prepare, in that order. It then opens MyGamePlayActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is reused and the activities above it close.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.view.View;

import biz.obralin.toonrunner.Game.BoostManager;

import com.bunny.ui.MyGamePlayActivity;

class LevelItemDebugActivity$5 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$5(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        ToonInGameJNI.setActiveLevel(this.activity.selectedLevelId);
        BoostManager.getInstance().prepareForLevel();
        Intent intent = new Intent(this.activity, MyGamePlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }
}
