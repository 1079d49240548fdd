/*
 * Shows a full-screen, non-cancelable popup with a rotating spinner, and closes itself when a
 * CostumeReloadFinishedEvent arrives on the default EventBus. It registers with the bus when its
 * view is created and unregisters on detach, so the event is handled only between those two
 * points.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.events.CostumeReloadFinishedEvent;

import de.greenrobot.event.EventBus;

public class CostumeReloadingPopup extends Popup {
    public static CostumeReloadingPopup newInstance() {
        return new CostumeReloadingPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        matchParent = true;
        dimAmount = 0.8f;
        // Not cancelable, so the finish event is the only thing in this class that closes the
        // popup.
        setCancelable(false);

        rootView = inflater.inflate(R.layout.costume_reloading_popup, container);
        if (rootView != null) {
            // Starting the spinner in a posted runnable defers it until after the view is laid
            // out. The null-activity check skips it if the fragment has been detached by then.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity context = getActivity();
                    if (context != null) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_counterclockwise);
                        rootView.findViewById(R.id.costume_reloading_spinner).startAnimation(animation);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus delivers onEventMainThread on the UI thread, where dismiss has to run.
     */
    public void onEventMainThread(CostumeReloadFinishedEvent event) {
        dismiss();
    }
}
