/*
 * Shows a dimmed popup with a message that dismisses itself after a given time. The message and
 * duration travel in the arguments bundle and are read in onCreate, and a Handler timer is started
 * in onStart and cancelled in onStop, so the countdown runs only while the popup is started.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTextView;

public class GenericToastDialogFragment extends Popup {

    private String message;
    private long duration;
    /**
     * The Handler uses the looper of the thread that creates the fragment, and dismiss runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static GenericToastDialogFragment newInstance(String message, long duration) {
        GenericToastDialogFragment fragment = new GenericToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putLong("duration", duration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        matchParent = true;
        dimAmount = 0.85f;
        message = getArguments().getString("message");
        // A missing duration reads as 0, which dismisses the popup on the next pass of the looper
        // after onStart.
        duration = getArguments().getLong("duration");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.generic_toast, container);
        // The message is set only when inflation returned a view.
        if (view != null) {
            AlravanTextView toastMessage = (AlravanTextView) view.findViewById(R.id.generic_toast_message);
            toastMessage.setText(message);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // duration is in seconds, e.g. 3 gives 3000 ms. Each onStart posts the timer again, and
        // onStop cancels it.
        handler.postDelayed(dismissRunnable, 1000 * duration);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(dismissRunnable);
        super.onStop();
    }
}
