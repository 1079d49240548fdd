/*
 * Runnable that reads the engine's purchase status and either shows a result dialog or returns
 * straight to the keep-running screen.
 */
package biz.obralin.toonrunner;

import android.app.AlertDialog;

class ToonInGameActivity$65
	implements Runnable
{
	
	ToonInGameActivity$65(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		int purchaseStatus = ToonInGameJNI.getPurchaseStatus();
		String message = "";
		String title = "";
		// Status 2 reports a failure, and 4 and 5 both give a complete title with an empty
		// message. Any other status except 3 shows a dialog with empty title and message.
		if (purchaseStatus == 2)
		{
			title = "Purchase Failed";
			message = "Your internet connection may be down";
		} else
		if (purchaseStatus == 4)
			title = "Purchase Complete";
		else
		if (purchaseStatus == 5)
		{
			title = "Purchase Complete";
			message = "";
		}
		if (purchaseStatus != 3)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message).setPositiveButton("OK", new ToonInGameActivity$65$1(this));
			// Because the dialog is not cancelable, OK is the only way to close it, so
			// keep-running is always restored through that handler.
			builder.setCancelable(false);
			builder.create().show();
		} else
		{
			activity.hideKeepRunningBuy();
			activity.exposeKeepRunning();
		}
	}

	final ToonInGameActivity activity;
}
