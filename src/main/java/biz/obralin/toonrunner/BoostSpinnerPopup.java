package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.BoostSpinnerEvent;

import de.greenrobot.event.EventBus;

/**
 * The boost spinner shown from the results screen before a retry of the active level. It cannot
 * be closed: its run button posts the PopupRunButton event, on which the results screen retries.
 */
public class BoostSpinnerPopup extends Popup
{
	private BoostSpinnerLayout spinnerLayout;
	private Button runButton;

	public static BoostSpinnerPopup newInstance()
	{
		BoostSpinnerPopup popup = new BoostSpinnerPopup();
		return popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These settings are made before super.onCreate runs.
		matchParent = true;
		dimAmount = 0.8f;
		super.onCreate(savedInstanceState);
		// The results screen stays locked until the run button is used.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.boost_spinner_popup, container);

		if (rootView != null)
		{
			// The level is read once, so the title and the spinner always refer to the same level.
			int levelId = ToonInGameJNI.getActiveLevelId();

			TextView titleText = (TextView) rootView.findViewById(R.id.boost_spinner_popup_title);
			titleText.setText(AlravanLocalization.Translate("level_number", "level", ToonInGameJNI.getLevelOrdinal(levelId)));

			spinnerLayout = (BoostSpinnerLayout) rootView.findViewById(R.id.boost_spinner_layout);
			spinnerLayout.initForLevel(levelId, false);
			spinnerLayout.updateButtons(false, false);

			runButton = (Button) rootView.findViewById(R.id.boost_spinner_popup_run_button);
			runButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A spin still running is reset first, and the retry follows shortly after;
					// the button stays disabled so the retry cannot start twice.
					if (spinnerLayout.isSpinningNow())
					{
						spinnerLayout.onSpinReset();
						runButton.setEnabled(false);
						// 800 ms after the reset, the retry starts. By then the popup may already
						// be gone, which runLevel checks for.
						spinnerLayout.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								runLevel();
							}
						}, 800);
					}
					else
					{
						runLevel();
					}
				}
			});
			UIUtils.setupButton(runButton);
		}

		return rootView;
	}

	/**
	 * This is reached directly or from the delayed retry. If the fragment is no longer attached,
	 * it does nothing.
	 */
	final void runLevel()
	{
		if (!isAdded())
		{
			return;
		}
		// The selection is cleared, then the retry event is posted, then the popup closes. The
		// sound plays last.
		spinnerLayout.clearSelectedBoosts();
		EventBus.getDefault().post(BoostSpinnerEvent.newPopupRunButtonEvent());
		dismiss();
		AlravanJNI.playUISoundGroupEvent("Menu", "RoundStart");
	}
}
