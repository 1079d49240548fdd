/*
 * Close-button listener that does nothing while a purchase is pending. Otherwise it logs a close
 * event, using an event id chosen by whether the results screen is showing. It then closes the
 * popup through closeAndGrantRefill, which may grant a refill first, and plays a click sound.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

class BuyLivesDialogFragment$2 implements View.OnClickListener
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$2(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(final View view)
	{
		if (!fragment.purchasePending)
		{
			if (ToonInGameJNI.isInResultsScreen())
			{
				AlravanTrackConstants.ztCount(114, "", "", "close", "", "", "", 1);
			}
			else
			{
				AlravanTrackConstants.ztCount(112, "", "", "close", "", "", "", 1);
			}

			fragment.closeAndGrantRefill();
			AlravanJNI.playUISoundGroupEvent("Menu", "Click");
		}
	}
}
