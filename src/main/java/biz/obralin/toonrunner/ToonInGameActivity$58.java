/*
 * Runnable that pauses the engine and opens the near-miss pinch menu. It fills in the mulligan
 * price and the player's buck balance, sets the menu's flags, localizes the keep-prizes text, and
 * slides the menu in from the right.
 */
package biz.obralin.toonrunner;

import android.view.View;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.meldelix.alravan.AlravanJNI;

class ToonInGameActivity$58
	implements Runnable
{
	
	ToonInGameActivity$58(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		ToonInGameJNI.setPaused(true);
		long mulliganPrice = EconomyHelper.getNumBucksToBuyItem("lt.mulligans.mulligan_comsume");
		// The engine returns an adjustment that is added to the base price, e.g. a base of 10 with
		// a modifier of 5 shows 15.
		mulliganPrice += AlravanJNI.alravanEconomyModifyMulliganPriceForExperiment((int)mulliganPrice);
		long buckBalance = EconomyHelper.getBuckBalance();
		activity.mNearMissBucksToCntView.setText(String.valueOf(mulliganPrice));
		activity.mNearMissBuckBankView.setText(String.valueOf(buckBalance));
		// This enables the buttons and leaves only the near-miss flag set, clearing both
		// keep-running flags.
		activity.mNearMissButtonsEnabled = true;
		activity.mShowKeepRunningSoClose = false;
		activity.mShowKeepRunning = false;
		activity.mShowNearMiss = true;
		// INVISIBLE keeps the layout space while hiding the icon.
		activity.mNearMissShindigIcon.setVisibility(View.INVISIBLE);
		activity.mNearMissShindigText.setVisibility(View.INVISIBLE);
		activity.mNearMissKeepItemsText.setText(AlravanLocalization.Translate("keep_prizes"));
		activity.animateViewSlideInRight(activity.mNearMissPinchMenu, true);
	}

	final ToonInGameActivity activity;
}
