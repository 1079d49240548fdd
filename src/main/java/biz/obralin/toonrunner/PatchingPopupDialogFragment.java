/*
 * Shows patch download progress in a popup and keeps it in step with patcher status events from
 * the EventBus. newInstance stores the starting status and patch id. onCreate registers on the bus
 * and builds the initial callback from those arguments, and onCreateView binds the views and
 * replays that callback so the layout matches it. Each later status event goes through
 * onEventMainThread, which picks one show method to set texts, image, progress and button
 * visibility. A shared Handler carries 30-second stuck checks after start and progress events, and
 * a 2-second auto-dismiss after the complete and failure states that also clears every pending
 * check.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.PatcherStatusCallback;
import com.meldelix.alravan.events.PatchingPopupClosingEvent;
import com.meldelix.alravan.managers.ConnectionManager;

import de.greenrobot.event.EventBus;

public class PatchingPopupDialogFragment extends Popup
{
    static final String TAG = PatchingPopupDialogFragment.class.getSimpleName();
    /**
     * Bound to the looper of the thread that creates the fragment and shared by both kinds of
     * delayed runnable; the auto-dismiss runnable empties its whole queue.
     */
    final android.os.Handler handler = new android.os.Handler();
    /**
     * Latest accepted status event. Its patch id decides which events belong to this popup, and
     * its hash is what stuck checks compare against. Null until onCreate.
     */
    PatcherStatusCallback callback = null;

    private TextView titleText;
    private TextView subtitleText;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView imageView;
    private RelativeLayout progressLayout;
    private Button closeButton;
    private Button actionButton;
    
    private void scheduleAutoDismiss(long delayInSeconds)
    {
        // Example: 2 seconds becomes 2000 ms. Each call posts a fresh runnable, but the first one
        // to run clears the others from the handler.
        final long delayInMillis = 1000 * delayInSeconds;
        handler.postDelayed(new PatchingPopupDialogFragment$3(this), delayInMillis);
    }

    static public PatchingPopupDialogFragment newInstance(int initialPatcherStatus, int patchId)
    {
        PatchingPopupDialogFragment frag = new PatchingPopupDialogFragment();
        Bundle bundle = new Bundle();
        // Read back in onCreate, where -1 is the default for either key.
        bundle.putInt("initial_state", initialPatcherStatus);
        bundle.putInt("patch_id", patchId);
        frag.setArguments(bundle);
        return frag;
    }

    // shows the error state if the callback has not been replaced by the time the delay runs out
    private void scheduleStuckCheck(long delayInSeconds)
    {
        // Captured at scheduling time. If onEventMainThread stores an event with a different hash
        // before the delay ends, the check finds no match and does nothing.
        final int expectedHashCode = callback.hashCode();
        final long delayInMillis = 1000 * delayInSeconds;
        handler.postDelayed(new PatchingPopupDialogFragment$4(this, expectedHashCode), delayInMillis);
    }

    private static int getDownloadPercent(int downloaded, int total)
    {
        int result;
        // Totals under 10 give -1, which showDownloadProgress turns into an indeterminate bar with
        // "???". Otherwise integer division truncates: 45 of 120 files gives 4500 / 120 = 37.
        if (total < 10)
        {
            // as a pre-caution, if they give me a total that's too small....
            Log.e(TAG, "getDownloadProgressPercent called when total is less than 10");
            result = -1;
        }
        else
        {
             result = (downloaded * 100) / total;
        }
        return result;
    }

    private void showPromptUpdate()
    {
        Log.v(TAG, "setupForPromptUpdate");
        titleText.setText(AlravanLocalization.Translate("alravan_update_available"));
        subtitleText.setText(AlravanLocalization.Translate("new_version"));
        imageView.setImageResource(R.drawable.updated_bugs);

        // The update prompt shows no progress, only the close and action buttons, whose handlers
        // are set in onCreateView.
        progressLayout.setVisibility(View.GONE);

        closeButton.setVisibility(View.VISIBLE); // show the "CLOSE"
        actionButton.setText(AlravanLocalization.Translate("go_get_it"));
        actionButton.setVisibility(View.VISIBLE); // show the "GO GET IT" button

    }

    /**
     * Called by onEventMainThread when the AlravanPatcher is actively working and downloading
     * @param downloaded the number of files updated so far
     * @param total the total number of files to update
     */
    public void showDownloadProgress(int downloaded, int total)
    {
        subtitleText.setText(AlravanLocalization.Translate("download_is_in_progress"));
        progressLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE); // hide the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button

        int progressPercent = getDownloadPercent(downloaded, total);

        if (progressPercent == -1)
        {
            progressBar.setIndeterminate(true);
            progressText.setText("???");
        }
        else
        {
            progressBar.setIndeterminate(false);
            progressText.setText(progressPercent + "%");
            // The bar runs on raw file counts while the text shows the percent. For 45 of 120 the
            // max is 120, the progress is 45 and the text is "37%".
            progressBar.setMax(total);
            progressBar.setProgress(downloaded);
        }

        // Each progress event posts another check tied to the callback just stored. The checks
        // pile up until an auto-dismiss clears the handler.
        scheduleStuckCheck(30 /* delayInSeconds */);
    }

    public void showPatchingStarted()
    {
        // While patching runs, the popup is cancelable only on a cellular connection. The patch
        // error, out-of-space and complete states later set it cancelable in every case.
        setCancelable(ConnectionManager.isCellular());

        progressText.setText("...");
        subtitleText.setText(AlravanLocalization.Translate("more_alravan_fun"));
        progressBar.setIndeterminate(true);

        progressText.setText("???");
        progressLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE); // hide the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button

        scheduleStuckCheck(30 /* delayInSeconds */);
    }

    public void showNetworkError()
    {
        imageView.setImageResource(R.drawable.no_network);
        subtitleText.setText(AlravanLocalization.Translate("connection_lost"));
        progressLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE); // show the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button

        // A network error leaves cancelability as it was; the popup closes on its own after 2
        // seconds.
        scheduleAutoDismiss(2 /* delayInSeconds */);
    }

    public void showPatchError()
    {
        imageView.setImageResource(R.drawable.no_network);
        subtitleText.setText(AlravanLocalization.Translate("more_content_failed"));
        progressLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE); // show the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button

        scheduleAutoDismiss(2 /* delayInSeconds */);
        // Lets the user close the error before the 2-second auto-dismiss fires.
        setCancelable(true);
    }

    public void showOutOfSpace()
    {
        imageView.setImageResource(R.drawable.no_network);
        subtitleText.setText(AlravanLocalization.Translate("failed_out_of_space"));
        progressLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE); // show the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button

        scheduleAutoDismiss(2 /* delayInSeconds */);
        setCancelable(true);
    }

    public void showPatchComplete()
    {
        // The progress layout is not touched here, so the last bar and percent stay on screen.
        titleText.setText(AlravanLocalization.Translate("more_content"));
        subtitleText.setText(AlravanLocalization.Translate("congratulations_levels_loaded"));
        closeButton.setVisibility(View.VISIBLE); // show the "CLOSE"
        actionButton.setVisibility(View.GONE); // hide the "GO GET IT" button
        setCancelable(true);
        scheduleAutoDismiss(2 /* delayInSeconds */);
    }  

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "Created PatchingPopupDialogFragment");

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        dimAmount = 0.8f;
        matchParent = true;

        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        callback = new PatcherStatusCallback(getArguments().getInt("initial_state", -1), getArguments().getInt("patch_id", -1), true);
        Log.v(TAG, "Created PatchingPopupDialogFragment STATUS: " + callback.getStatus());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.expansion_download, container);
    	if (view != null)
    	{
    		titleText = (TextView)view.findViewById(R.id.expansion_downloader_title);
    		subtitleText = (TextView)view.findViewById(R.id.expansion_downloader_subtitle);
    		imageView = (ImageView)view.findViewById(R.id.expansion_downloader_image);
    		progressText = (TextView)view.findViewById(R.id.expansion_downloader_progress_text);
    		progressBar = (ProgressBar)view.findViewById(R.id.expansion_downloader_progress_bar);
    		progressLayout = (RelativeLayout)view.findViewById(R.id.expansion_downloader_progress_layout);
    		closeButton = (Button)view.findViewById(R.id.expansion_downloader_close_button);
            actionButton = (Button)view.findViewById(R.id.expansion_downloader_action_button);

            // Close only dismisses; the action button calls the SDK's show-more screen before
            // dismissing.
            closeButton.setOnClickListener(new PatchingPopupDialogFragment$1(this));

            actionButton.setOnClickListener(new PatchingPopupDialogFragment$2(this));

            // make sure the popup has the right state
            onEventMainThread(callback);
    	}

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Posted after super.onDismiss, so the base class has handled the dismissal before
        // subscribers react.
        EventBus.getDefault().post(new PatchingPopupClosingEvent());
    }

    /** Event bus target for when the patcher status has changed. */
    public void onEventMainThread(PatcherStatusCallback event) {

        Log.v(TAG, "onEventMainThread(" + event.getStatus() + ")");
        // Example: the popup for patch 5 gets status 0 for patch 7. It adopts patch 7 and shows
        // the started state, so later events for patch 7 match.
        if (callback.getPatchId() != event.getPatchId())
        {
            Log.e(TAG, "Mismatched patch id. Popup: " + callback.getPatchId() + " Event: " + event.getPatchId());
            if (event.getStatus() == 0 || event.getForceShow())
            {
                // a patching-began or forced event replaces the popup's state
                callback = event;
                // When the fragment is not added, the state is only stored; onCreateView replays
                // it once the views exist.
                if (this.isAdded())
                    showPatchingStarted();
                return;
            }
            // any other mismatched event keeps the current state, which is applied again below
        }
        else
        {
            // Otherwise, just copy over the new data.
            callback = event;
        }

        // Events that arrive while the fragment is not added only update callback, and
        // onCreateView applies that state later.
        if (this.isAdded()) {
            switch (callback.getStatus()) {
                case 3:
                    Log.i("PatchingPopup", "Patching error event received by popup.");
                    showPatchError();
                    break;

                case 2:
                    Log.i("PatchingPopup", "Patching cancelled event received by popup.");
                    // A cancelled status closes the popup at once, with no delay.
                    dismiss();
                    break;

                case 1:
                    Log.i("PatchingPopup", "Patching complete event received by popup.");
                    showPatchComplete();
                    // Marks the PatchingUtils file cache stale, so the next lookup rescans the
                    // patch directory and finds the new files.
                    PatchingUtils.patchFilesChanged();
                    break;

                case 0:
                    Log.i("PatchingPopup", "Patching began event received by popup.");
                    showPatchingStarted();
                    break;

                case 4:
                    Log.i("PatchingPopup", "Patching network event received by popup.");
                    showNetworkError();
                    break;

                case 5:
                    Log.i("PatchingPopup", "Patching prompt update received by popup.");
                    showPromptUpdate();
                    break;

                case 6:
                    Log.i("PatchingPopup", "Patching progress update received by popup.");
                    if (callback.getStatus() != 1)
                    {
                        showDownloadProgress(event.getFilesUpdated(), event.getTotalFiles());
                    }
                    break;

                case 7:
                    Log.i("PatchingPopup", "Patching error event out of space received by popup");
                    showOutOfSpace();
                    break;

                default:
                    // Unknown codes only log a warning; the popup keeps its current look.
                    Log.w("PatchingPopup", "Patching Status called with unknown status: " + callback.getStatus());
            }
        }
    }
}
