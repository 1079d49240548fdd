package biz.obralin.toonrunner;

import android.content.Intent;
import android.view.View;

class LevelItemDebugActivity$1 implements View.OnClickListener {
    final LevelItemDebugActivity activity;

    LevelItemDebugActivity$1(LevelItemDebugActivity activity) {
        super();

        this.activity = activity;
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View v) {
        // Returns to the level list. 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so an existing list
        // instance is reused and the activities above it are closed.
        Intent intent = new Intent(this.activity, LevelDebugActivity.class);
        intent.addFlags(67108864);
        this.activity.startActivity(intent);
    }
}
