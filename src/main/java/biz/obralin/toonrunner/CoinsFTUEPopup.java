/*
 * Shows a first-time coin popup and positions its background panel under anchorView once layout
 * has run. A global layout listener reads the anchor's screen location, sets the panel's margins,
 * clears anchorView and then removes itself. anchorView must be set before layout runs, or the
 * listener only logs a warning.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;

public class CoinsFTUEPopup extends Popup {
    
    /**
     * Set by the caller before layout, and cleared after positioning so the popup no longer holds
     * the view.
     */
    View anchorView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        rootView = inflater.inflate(R.layout.coin_ftue_popup, container);
        
        if(rootView != null) 
        {
        	final View backgroundView = rootView.findViewById(R.id.coin_ftue_background);
        	// position the coin detail below the anchor view once layout is done
        	backgroundView.getViewTreeObserver()
        		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        			@Override
        			public void onGlobalLayout() 
        			{
           				if (anchorView == null)
           				{
           					// While anchorView is null, the listener stays attached and logs this
           					// on each layout pass.
           					Log.w("CoinFTUE", "Unable to position coin detail on null view");
           				}
           				else
           				{
	                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
	                        int[] location = new int[2];
	                        anchorView.getLocationOnScreen(location);
	                        
	                        // Offset the left margin from the anchor view's center
	                        params.leftMargin = (int)(location[0]+0.5*anchorView.getWidth() - (0.16 * backgroundView.getWidth()));
	                        // Example: an anchor at x=200 that is 100 wide, with a panel 300 wide,
	                        // gives 200 + 50 - 48 = 202. A negative result is clamped to 0 so the
	                        // panel starts at the left edge.
	                        if (params.leftMargin < 0)
	                        {
	                        	params.leftMargin = 0;
	                        }
	                        // The anchor's screen coordinates are used as margins, placing the
	                        // panel just below the anchor's bottom edge.
	                        params.topMargin = location[1] + anchorView.getHeight();
	                        backgroundView.setLayoutParams(params);
	                        anchorView = null;
	        				// remove the listener so we don't continue to do this
	                    	backgroundView.getViewTreeObserver().removeGlobalOnLayoutListener(this);           					
           				}
        			}
        	});
        	
            dimAmount = 0.5f;

            setDismissOnClickListener();
        }

        return rootView;
    }

}
