/*
 * Asks the player to confirm quitting in a full-screen, spring-animated popup. It posts
 * ConfirmationQuitOKEvent or ConfirmationQuitBackEvent on the default EventBus and then dismisses.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.events.ConfirmationQuitBackEvent;
import com.meldelix.alravan.events.ConfirmationQuitOKEvent;

import de.greenrobot.event.EventBus;

public class ConfirmationQuitPopup extends Popup{
	
	 private Button okButton;
	 private Button backButton;
	 
	 public static ConfirmationQuitPopup newInstance() 
	 {    
		 return new ConfirmationQuitPopup();
	 }
		
	@Override
	protected int getAnimationStyle()
	{
		return R.style.PopupSpringAnimation;
	}
		
	@Override 
    public void onCreate(Bundle savedInstanceState) 
    {
		// Uses the same full-screen layout and 0.85 dim as ConfirmationPopup, set before
		// super.onCreate runs.
		matchParent = true;
		dimAmount = 0.85f;
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.confirmation_quit_popup, container);
        
        if(rootView != null) 
        {        
        	okButton = (Button)rootView.findViewById(R.id.confirmation_quit_popup_ok_btn);
        	backButton= (Button)rootView.findViewById(R.id.confirmation_quit_popup_back_btn);


					okButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// Posted before dismiss, so subscribers get the answer while the popup
							// is still showing.
							EventBus.getDefault().post(new ConfirmationQuitOKEvent());
							dismiss();
						}
					});
					// Unlike ConfirmationPopup, button setup runs once when the view is created
					// rather than on each click.
					UIUtils.setupButton((View) okButton);

					backButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							EventBus.getDefault().post(new ConfirmationQuitBackEvent());
							dismiss();
						}
					});
					UIUtils.setupButton((View) backButton);
        }

        return rootView;
    }
}
