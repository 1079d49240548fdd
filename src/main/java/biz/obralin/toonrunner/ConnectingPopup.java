/*
 * Shows a non-cancelable "connecting" or "loading" popup with a spinning image until a result
 * arrives. It then swaps the title and spinner for a success or error line and dismisses itself
 * one second later. Results come from EventBus events delivered on the main thread (ad finished,
 * social id change, connection loss, social error) or from a 20-second timeout. The timeout starts
 * in each onResume and is cancelled in onPause. The popup registers with the default EventBus in
 * onCreate and unregisters in onDestroy. The connecting flag from newInstance only picks the title
 * text.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTextView;
import com.meldelix.alravan.events.AdFinishedOrFailedEvent;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.events.ConnectionChangeEvent;
import com.meldelix.alravan.events.MiSocialDelegateErrorEvent;

import de.greenrobot.event.EventBus;

public class ConnectingPopup extends Popup
{

    public ConnectingPopup()
    {
    }

    /**
     * A new Runnable and Handler are made on every resume. The previous runnable was removed in
     * onPause, so at most one timeout is pending.
     */
    private void startTimeout()
    {
        timeoutRunnable = new Runnable() {

            @Override
            public void run()
            {
                Log.v(ConnectingPopup.TAG, "Timeout");
                // isAdded stops the timeout from touching views after the fragment has left its
                // activity.
                if (isAdded())
                {
                    showResult(false);
                }
            }

        };
        handler = new Handler();
        // 20000 ms is 20 seconds from the latest resume, so a pause and resume restarts the full
        // wait.
        handler.postDelayed(timeoutRunnable, 20000L);
    }

    /**
     * The flag travels in the arguments bundle so it survives fragment re-creation. onCreate reads
     * it back.
     */
    public static ConnectingPopup newInstance(boolean connecting)
    {
        ConnectingPopup connectingPopup = new ConnectingPopup();
        Bundle args = new Bundle();
        args.putBoolean("connecting", connecting);
        connectingPopup.setArguments(args);
        return connectingPopup;
    }

    public void startSpinner()
    {
        Animation spinnerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_counterclockwise);
        spinner.setAnimation(spinnerAnimation);
    }

    /**
     * Can run more than once, for example from the timeout and then from a late event. Each call
     * cancels the pending timeout, rewrites the status text and posts its own delayed dismiss.
     */
    public void showResult(boolean success)
    {
        // handler is null if a result comes before the first onResume.
        if (handler != null)
        {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (isAdded())
        {
            stopSpinner();
            // The title and spinner are swapped for the status line.
            titleText.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            String statusTextString;
            if (success)
            {
                statusTextString = AlravanLocalization.Translate("success_bang");
            } else
            {
                statusTextString = AlravanLocalization.Translate("fb_error");
            }
            // A fresh Handler posts the dismiss so the result text stays visible for one second.
            // This works even when the timeout handler was never created.
            statusText.setText(statusTextString);
            (new Handler()).postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    dismiss();
                }

            }, 1000L);
        }
    }

    public void stopSpinner()
    {
        spinner.clearAnimation();
    }

    @Override
    protected int getAnimationStyle()
    {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        matchParent = true;
        dimAmount = 0.8F;
        // getArguments must be non-null here, so the popup has to be built through newInstance.
        connecting = getArguments().getBoolean("connecting");
        // Stays registered for the whole fragment life, not only while resumed, so events can
        // arrive while paused. showResult's isAdded check covers the detached case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.connecting_popup, container);
        if (view != null)
        {
            titleText = (AlravanTextView)view.findViewById(R.id.connecting_title);
            spinner = (ImageView)view.findViewById(R.id.connecting_spinner);
            statusText = (AlravanTextView)view.findViewById(R.id.connecting_status);
            if (connecting)
            {
                titleText.setText(AlravanLocalization.Translate("connecting"));
            } else
            {
                titleText.setText(AlravanLocalization.Translate("loading"));
            }
            startSpinner();
            // Back press cannot close the popup. It closes through showResult's delayed dismiss.
            setCancelable(false);
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the UI thread, which is why these handlers
     * can touch views directly.
     */
    public void onEventMainThread(AdFinishedOrFailedEvent event)
    {
        showResult(event.success);
    }

    public void onEventMainThread(ConnectedSnidChangeEvent event)
    {
        Log.v(TAG, "Received FacebookConnectionChangeEvent!");
        // The event's fields are not read. The outcome comes from the native Facebook connection
        // state when the event arrives.
        if (AlravanJNI.isFacebookConnected())
        {
            showResult(true);
        } else
        {
            showResult(false);
        }
    }

    public void onEventMainThread(ConnectionChangeEvent event)
    {
        // Only a lost connection ends the wait. A regained connection is ignored.
        if (!event.isConnected())
        {
            showResult(false);
        }
    }

    public void onEventMainThread(MiSocialDelegateErrorEvent event)
    {
        Log.v(TAG, "Received MiSocialDelegateErrorEvent!");
        // The error is ignored while the native layer still reports a Facebook connection.
        if (!AlravanJNI.isFacebookConnected())
        {
            showResult(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (handler != null){
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startTimeout();
    }

    /**
     * Set in the static block below from the class's simple name and used as the log tag.
     */
    static final String TAG;
    private boolean connecting;
    private Handler handler;
    private ImageView spinner;
    private AlravanTextView statusText;
    private AlravanTextView titleText;
    private Runnable timeoutRunnable;

    static 
    {
        TAG = biz.obralin.toonrunner.ConnectingPopup.class.getSimpleName();
    }

}
