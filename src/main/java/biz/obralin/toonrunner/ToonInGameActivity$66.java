/*
 * Runnable that measures how much device memory is in use and passes it to the engine, along with
 * a flag saying whether the value is real.
 */
package biz.obralin.toonrunner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

class ToonInGameActivity$66
	implements Runnable
{
	
	ToonInGameActivity$66(ToonInGameActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		ActivityManager activityManager = (ActivityManager)ToonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		boolean hasMemoryUsed;
		int memoryUsed;
		// MemoryInfo.totalMem exists only from API level 16. For example, 3 GB total with 1 GB
		// free gives 2147483648, one past Integer.MAX_VALUE, so it is clamped.
		if (Build.VERSION.SDK_INT >= 16)
		{
			hasMemoryUsed = true;
			// The engine takes an int, so more than about 2 GB in use is sent as Integer.MAX_VALUE.
			memoryUsed = (int)Math.min(memoryInfo.totalMem - memoryInfo.availMem, Integer.MAX_VALUE);
		} else
		{
			hasMemoryUsed = false;
			// On older devices -1 is sent with the flag false, so the engine can ignore the value.
			memoryUsed = -1;
		}
		ToonInGameJNI.setMemoryUsed(memoryUsed, hasMemoryUsed);
	}

	final ToonInGameActivity activity;
}
