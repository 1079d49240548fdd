/*
 * Remembers, for each slot number, the ids of the boosts chosen for it, and writes the whole map
 * to "boost_spinner.dat" through SaveFileManager after every change. The singleton reads the map
 * once, when it is constructed. getBoosts rebuilds the entries by looking up each stored id
 * through the native bridge.
 */
package biz.obralin.toonrunner.Game;

import android.annotation.SuppressLint;

import biz.obralin.toonrunner.BoostEntry;

import com.meldelix.alravan.AlravanJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoostSpinnerManager
{
	protected static BoostSpinnerManager instance = null;
	private HashMap<Integer, List<String>> slotBoostIds;
	
	protected BoostSpinnerManager()
	{
		loadSlots();
	}
	
	public static BoostSpinnerManager getInstance()
	{
		if (null == instance)
		{
			instance = new BoostSpinnerManager();
		}
		
		return instance;
	}

	//--------------------------------------------------------------------------------------------
	// save/load slots
	private void saveSlots()
	{
		SaveFileManager.saveObject("boost_spinner.dat", slotBoostIds);
	}
	
	@SuppressLint("UseSparseArrays")
	private void loadSlots()
	{
		// Unchecked cast of the deserialized map; a missing or unreadable file yields null and an
		// empty map replaces it.
		slotBoostIds = (HashMap<Integer, List<String>>) SaveFileManager.loadObject("boost_spinner.dat");
		if (null == slotBoostIds) {
			slotBoostIds = new HashMap<Integer, List<String>>();
		}
	}
	
	//--------------------------------------------------------------------------------------------
	// slot handling
	public void setBoosts(BoostEntry[] boosts, int slotId)
	{
		ArrayList<String> boostIds = new ArrayList<String>();
		
		for (BoostEntry entry : boosts)
		{
			// Null array elements are skipped, so the stored list holds only real ids.
			if (null != entry) {
				boostIds.add(entry.getId());
			}
		}
		
		// Replaces any earlier list for the slot; an array of only nulls still stores an empty
		// list, so hasBoosts then returns true.
		slotBoostIds.put(slotId, boostIds);
		saveSlots();
	}
	
	public boolean hasBoosts(int slotId)
	{
		List<String> boosts = slotBoostIds.get(slotId);
		return (null != boosts);
	}
	
	public BoostEntry[] getBoosts(int slotId)
	{
		if (!hasBoosts(slotId)) {
			return null;
		}
		
		List<String> boostIds = slotBoostIds.get(slotId);
		// The array is sized by the stored id count. Ids the lookup no longer finds are skipped
		// without advancing i, so their positions are left null at the end; for example, 3 ids
		// with 1 unknown give a length-3 array whose last element is null.
		BoostEntry[] savedBoosts = new BoostEntry[null != boostIds ? boostIds.size() : 0];
		
		int i = 0;
		for (String boostId : boostIds)
		{
			BoostEntry boostEntry = AlravanJNI.GetBoostEntry(boostId);
			if (null == boostEntry) {
				continue;
			}
			
			// Each slot holds a new BoostEntry built from the looked-up one rather than the
			// looked-up object itself.
			savedBoosts[i] = new BoostEntry(boostEntry);
			i++;
		}
		
		return savedBoosts;
	}
	
	public void clearBoosts(int slotId)
	{
		slotBoostIds.remove(slotId);
		saveSlots();
	}

}
