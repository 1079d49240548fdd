/*
 * Overlay for a finished event, with one button whose label and subtitle depend on whether a
 * reward is still available. Once inflated, it binds the button and sets its texts. A click hides
 * the overlay and posts either a ShindigCollectedEvent or, without a network connection, a
 * NoNetworkPopup, then posts ShindigEventOverCloseEvent in both cases.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShindigCollectedEvent;
import com.meldelix.alravan.events.ShindigEventOverCloseEvent;
import com.meldelix.alravan.managers.ConnectionManager;

import de.greenrobot.event.EventBus;

public class ShindigEventOverLayout extends AlravanRelativeLayout
{
	public ShindigEventOverLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void bindListeners()
	{
		View editButton = findViewById(R.id.shindig_event_over_button);
		editButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                if (ConnectionManager.isConnected(ShindigEventOverLayout.this.getContext()))
                {
	                // The tracked label matches the button text: "collect" when a reward is
	                // available, otherwise "ok".
	                AlravanTrackConstants.ztCount(258, "", "", ToonInGameJNI.isShindigRewardAvailable() ? "collect" : "ok", "", "", ToonInGameJNI.getShindigId(), 1);
	                EventBus.getDefault().post(new ShindigCollectedEvent());
	                setVisibility(View.INVISIBLE);
                }
                else
                {
                	// Offline, nothing is tracked or collected; the NoNetworkPopup object itself
                	// is posted for a subscriber to handle.
                	EventBus.getDefault().post(new NoNetworkPopup());
					setVisibility(View.INVISIBLE);
                }

                EventBus.getDefault().post(new ShindigEventOverCloseEvent());
			}
		});

		// Swallow clicks so they do not reach the views underneath
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
	}

	private void updateButtons()
	{
		Button editButton = (Button)findViewById(R.id.shindig_event_over_button);
		TextView subTitle = (TextView)findViewById(R.id.shindig_event_over_subtitle);

		// The completion stinger plays only when there is a reward to collect.
		if (ToonInGameJNI.isShindigRewardAvailable())
		{
			AudioWrapperJNI.PlaySoundGroupEvent("SocialEvents", "CompleteStinger_01", -1);
			editButton.setText(AlravanLocalization.Translate("collect"));
			subTitle.setText(AlravanLocalization.Translate("collect_your_prize"));
		}
		else
		{
			editButton.setText(AlravanLocalization.Translate("ok"));
			subTitle.setText("");
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Skipped in the layout editor preview. Otherwise it runs once, after the children exist,
		// so the texts reflect the reward state at inflation time.
		if (!isInEditMode())
		{
			bindListeners();
			updateButtons();
		}
	}
}
