/*
 * Shows a data-sync indicator: an animated tower while syncing, then a success or failure badge,
 * after which the whole view hides itself. The state field gates each transition, so a repeated
 * call for the current state does nothing. Tapping the blocking layer opens a dialog that
 * describes the sync or failure. startSync has to run first, because it looks up the child views
 * that showSuccess and showFailure then use.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.managers.MeldelixCrashManager;

public class DataSyncView extends AlravanRelativeLayout implements View.OnClickListener {
    private AnimationDrawable syncAnimation;
    private ImageView towerView;
    private ImageView checkView;
    /**
     * Starts as Uninitialized, and clicks are ignored until a sync begins.
     */
    private State state = State.Uninitialized;

    public static enum State {
        Uninitialized,
        Syncing,
        Failure,
        Success
    }

    public DataSyncView(Context context) {
        this(context, null, 0);
    }

    public DataSyncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataSyncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A second call while Syncing does nothing. A call after Success or Failure restarts the
     * animation.
     */
    public void startSync() {
        if (state != State.Syncing) {
            state = State.Syncing;

            // Children are looked up here rather than in the constructor, so they must exist by
            // the time a sync starts.
            towerView = (ImageView) findViewById(R.id.data_sync_tower);
            checkView = (ImageView) findViewById(R.id.data_sync_check);

            // add a blocking layer
            ImageView blockingLayer = (ImageView) findViewById(R.id.data_sync_back);
            UIUtils.setupBlockingLayer(blockingLayer);

            towerView.setImageResource(R.drawable.data_sync_tower);
            // The cast relies on the tower resource being a frame animation drawable.
            syncAnimation = (AnimationDrawable) towerView.getDrawable();
            towerView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            if (syncAnimation != null) {
                syncAnimation.start();
            }
            // Taps on the blocking layer go to onClick, which shows the status dialog.
            blockingLayer.setOnClickListener(this);
        }
    }

    public void showSuccess() {
        if (state != State.Success) {
            state = State.Success;
            // Stopping and clearing the animation lets a later startSync fetch a fresh one from
            // the drawable.
            if (syncAnimation != null) {
                syncAnimation.stop();
                syncAnimation = null;
            }
            towerView.setImageResource(R.drawable.data_tower4);
            checkView.setImageResource(R.drawable.check_big);
            checkView.setVisibility(View.VISIBLE);

            // After success the view hides itself 3000 ms later. The failure path uses 5000 ms so
            // the failure badge stays visible longer.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataSyncView.this.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    public void showFailure() {
        if (state != State.Failure) {
            state = State.Failure;
            if (syncAnimation != null) {
                syncAnimation.stop();
                syncAnimation = null;
            }
            towerView.setImageResource(R.drawable.data_towerfail);
            checkView.setImageResource(R.drawable.data_x);
            checkView.setVisibility(View.VISIBLE);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataSyncView.this.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    public State getCurrentState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        // There is no dialog before a sync or after success, because only Syncing and Failure have
        // a message.
        if (state == State.Uninitialized || state == State.Success) {
    	    return;
    	}
    	
    	String buttonText = AlravanLocalization.Translate("thanks_caps");
        String title = null;
        String text = null;
        int iconId = 0;

        // Syncing gets a title and icon but no body text. Failure adds a body text and uses a
        // different icon.
        if (state == State.Syncing) {
        	title = AlravanLocalization.Translate("progress_syncing");
        	iconId = R.drawable.data_tower_pop;
        }
        if (state == State.Failure) {
            title = AlravanLocalization.Translate("sync_failed");
            text = AlravanLocalization.Translate("try_again_later");
            iconId = R.drawable.data_towerfail_pop;
        }

        try {
            // The view's context must be a FragmentActivity to show the dialog. Any other context
            // is logged as a handled exception, and no dialog appears.
            FragmentActivity context = (FragmentActivity) getContext();
            GenericDialogFragment alertDialog = GenericDialogFragment.newInstance(title, text, iconId, buttonText, false);
            Popup.tryShowPopup(alertDialog, DataSyncView.class.getSimpleName(), context);
        } catch (ClassCastException ex) {
            MeldelixCrashManager.logHandledException(ex);
        	Log.e(DataSyncView.class.getSimpleName(), ex.toString());
        }
    }
}
