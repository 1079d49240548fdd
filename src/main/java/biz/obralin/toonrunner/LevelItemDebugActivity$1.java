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
        // Returns to the level list. With FLAG_ACTIVITY_CLEAR_TOP an existing list
        // instance is reused and the activities above it are closed.
        Intent intent = new Intent(this.activity, LevelDebugActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }
}
