/*
 * OK-button handler for the purchase result dialog. It hides the keep-running buy panel and then
 * exposes keep-running, the same steps the owning task takes when it shows no dialog.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;

class ToonInGameActivity$65$1
	implements android.content.DialogInterface.OnClickListener
{
	
	ToonInGameActivity$65$1(ToonInGameActivity$65 purchaseResultTask)
	{
		owner = purchaseResultTask;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		owner.activity.hideKeepRunningBuy();
		owner.activity.exposeKeepRunning();
	}

	final ToonInGameActivity$65 owner;
}
