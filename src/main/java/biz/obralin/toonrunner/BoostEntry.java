/*
 * Holds one boost definition: its id, display name, description, pickup type, art names, boost
 * type, score types, auxiliary effects and a numeric value, together with a drawable set after
 * construction and a public Picasso Target. The main constructor keeps the given lists by
 * reference, while the copy constructor builds new lists and strings. Getters return the stored
 * fields, and hasBadge reports whether the first badge art name is non-empty.
 */
package biz.obralin.toonrunner;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.squareup.picasso.Target;

import java.util.ArrayList;

public class BoostEntry {

	private String m_id;
	private String m_displayName;
	private String m_description;
	private String m_pickupType;
	private String m_iconArt;
	private String m_badgeArt1;
	private String m_badgeArt2;
	private String m_boostType;
	private	ArrayList<String> m_scoreTypes;
	private ArrayList<String> m_auxEffects;
	private float m_value;
	private Drawable m_drawable;
	public Target m_target;

	// Copy constructor
	public BoostEntry(BoostEntry boostEntry)
	{
		// The source's id, display name, description, pickup type, icon art, boost type and both
		// lists must be non-null here, since each is dereferenced; the badge art names may be null
		// because they are copied by reference.
		this.m_id = new String(boostEntry.m_id);
		this.m_displayName = new String(boostEntry.m_displayName);
		this.m_description = new String(boostEntry.m_description);
		this.m_pickupType = new String(boostEntry.m_pickupType);
		this.m_iconArt = new String(boostEntry.m_iconArt);
		this.m_badgeArt1 = boostEntry.m_badgeArt1;
		this.m_badgeArt2 = boostEntry.m_badgeArt2;
		this.m_boostType = new String(boostEntry.m_boostType);
		this.m_scoreTypes = new ArrayList<String>(boostEntry.m_scoreTypes.size());
		for (String scoreType : boostEntry.m_scoreTypes)
		{
			this.m_scoreTypes.add(new String(scoreType));
		}
		this.m_auxEffects = new ArrayList<String>(boostEntry.m_auxEffects.size());
		for (String auxEffect : boostEntry.m_auxEffects)
		{
			this.m_auxEffects.add(new String(auxEffect));
		}
		// The drawable and the Picasso target are not carried over, so a copy starts with neither.
		this.m_value = boostEntry.m_value;	}

	public BoostEntry(String id, String displayName, String description, String pickupType, String iconArt, String badgeArt1,
			String badgeArt2, String boostType, ArrayList<String> scoreTypes, ArrayList<String> auxEffects, float value) {
		m_id = id;
		m_displayName = displayName;
		m_description = description;
		m_pickupType = pickupType;
		m_iconArt = iconArt;
		m_badgeArt1 = badgeArt1;
		m_badgeArt2 = badgeArt2;
		m_boostType = boostType;
		// The lists are stored as passed, so later changes to them by the caller show through the
		// getters.
		m_scoreTypes = scoreTypes;
		m_auxEffects = auxEffects;
		m_value = value;
	}

	public ArrayList<String> getAuxEffects() {
		return m_auxEffects;
	}

	public String getBadgeArt1() {
		return m_badgeArt1;
	}

	public String getBadgeArt2() {
		return m_badgeArt2;
	}

	public String getBoostType() {
		return m_boostType;
	}

	public String getDescription() {
		return m_description;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public Drawable getDrawable() {
		return m_drawable;
	}

	public String getIconArt() {
		return m_iconArt;
	}

	public String getId() {
		return m_id;
	}

	public String getPickupType() {
		return m_pickupType;
	}

	public ArrayList<String> getScoreTypes() {
		return m_scoreTypes;
	}

	public float getValue() {
		return m_value;
	}

	/**
	 * Only the first badge art is checked; a null or empty name means no badge, whatever the
	 * second holds.
	 */
	public boolean hasBadge() {
		return (!TextUtils.isEmpty(getBadgeArt1()));
	}

	public void setDrawable(Drawable drawable) {
		m_drawable = drawable;
	}
}
