package biz.obralin.toonrunner.Game;

import biz.obralin.toonrunner.BoostEntry;
import biz.obralin.toonrunner.ToonInGameJNI;

import com.meldelix.alravan.AlravanJNI;

/**
 * Applies the boosts chosen for the active level when it starts. The spin result kept per level by
 * BoostSpinnerManager becomes the engine's boost selection, slot by slot; a level without a kept
 * result starts with no spinner boosts. Once the level has started the kept result is used up, so
 * the next start of that level spins again.
 */
public class BoostManager
{
	protected static BoostManager instance = null;

	protected BoostManager()
	{
	}

	/**
	 * The instance is created on the first call, without locking.
	 */
	public static BoostManager getInstance()
	{
		if (null == instance)
		{
			instance = new BoostManager();
		}

		return instance;
	}

	/**
	 * Puts the kept spin result of the active level into the engine's selection. Call it after
	 * the active level is set.
	 */
	public void prepareForLevel()
	{
		int levelId = ToonInGameJNI.getActiveLevelId();

		// The selection is cleared first, so a level without a kept result does not inherit the
		// boosts from an earlier start.
		AlravanJNI.ClearSelectedBoostsVec();
		BoostEntry[] boosts = BoostSpinnerManager.getInstance().getBoosts(levelId);
		if (null == boosts)
		{
			return;
		}

		for (int slot = 0; slot < boosts.length; slot++)
		{
			// getBoosts leaves trailing nulls for ids the engine no longer knows.
			if (null != boosts[slot])
			{
				// The array index is the engine slot.
				AlravanJNI.ForceBoost(boosts[slot].getId(), slot);
			}
		}
	}

	/**
	 * The active level starts with its chosen boosts; the kept spin result is then used up.
	 */
	public void onLevelStart()
	{
		prepareForLevel();
		// The kept result is cleared only after prepareForLevel has read it. Reversed, the level
		// would start without boosts.
		BoostSpinnerManager.getInstance().clearBoosts(ToonInGameJNI.getActiveLevelId());
	}
}
