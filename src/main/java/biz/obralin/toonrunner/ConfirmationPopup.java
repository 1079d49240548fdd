/*
 * Asks the player to confirm a choice in a full-screen, spring-animated popup and reports the
 * answer on the default EventBus. OK records one mulligan as used and posts ConfirmationOKEvent,
 * Back posts ConfirmationBackEvent, and both then dismiss the popup.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.events.ConfirmationBackEvent;
import com.meldelix.alravan.events.ConfirmationOKEvent;

import de.greenrobot.event.EventBus;

public class ConfirmationPopup extends Popup{
	
	 Button okButton;
	 Button backButton;
	 
	 public static ConfirmationPopup newInstance() 
	 {    
		 return new ConfirmationPopup();
	 }
		
	@Override
	protected int getAnimationStyle()
	{
		return R.style.PopupSpringAnimation;
	}
		
	@Override 
    public void onCreate(Bundle savedInstanceState) 
    {
		// Fills the screen and dims what is behind the popup by 0.85; both are set before
		// super.onCreate runs.
		matchParent = true;
		dimAmount = 0.85f;
		super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.confirmation_popup, container);
        
        if(rootView != null) 
        {        	
        	okButton = (Button)rootView.findViewById(R.id.confirmation_popup_ok_btn);
        	backButton= (Button)rootView.findViewById(R.id.confirmation_popup_back_btn);

            //Hide the energy label and icon when the unlimited lives promotion applies
			if(AlravanJNI.shouldShowUnlimitedLivesPromotionPopup()) {
                // INVISIBLE hides the energy label and icon but keeps their space in the layout.
                rootView.findViewById(R.id.confirmation_energy_label).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.confirmation_popup_energy_icon).setVisibility(View.INVISIBLE);
			}

			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The mulligan is recorded before the OK event is posted and before the popup
					// closes.
					ToonInGameJNI.setMulligansUsed(1);
					EventBus.getDefault().post(new ConfirmationOKEvent());
					// Button setup runs only when a button is clicked, after its event is posted.
					UIUtils.setupButton(okButton);

					dismiss();
				}
			});

			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{		
					EventBus.getDefault().post(new ConfirmationBackEvent());
					UIUtils.setupButton(backButton);
					dismiss();
				}
			});

        }

        return rootView;
    }
}
