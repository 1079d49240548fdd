package biz.obralin.toonrunner;

import android.view.View;
import android.view.View.OnClickListener;

import com.bunnydash.looneytoonesdash202.R;

public class MainMenuItem {

	// different types of accepted menu items
	public enum Type  {
		SHINDIG,
		ALRAVAN_FRIENDS,
		STORE,
		EPISODE_LIST,
		ALRAVAN_BIN,
		SETTINGS,
		HELP,
		MORE_GAMES,
		WARDROBE
	}
	
	// a unique type to identify this object
	Type type;
	
	// Title of the item
	String title;
	
	// listener for when it is touched
	OnClickListener listener;
	
	// string name of the asset to be loaded and used as the icon
	String iconName;
	
	// resource id for the color we should tint the icon with
	int iconColor;
	
	// how much uniform padding should be applied when rendering this icon
	int iconPadding;
	
	// how to offset the icon vertically
	int iconOffset;
	
	// whether the item is enabled
	boolean enabled;
	
	// only called with default color, no padding, and no offset
	public MainMenuItem( String title, Type type, OnClickListener listener, boolean enabled ) {
		// Ignores nothing but fills the defaults: no icon name, white tint, zero padding and
		// offset.
		this( title, type, null, R.color.white_color, 0, 0, listener, enabled );
	}

	public MainMenuItem( String title, Type type, String iconName, int iconColor, View.OnClickListener listener ) {
		// The iconColor argument is not used; the tint is always white and the item is always
		// enabled.
		this( title, type, iconName, R.color.white_color, 0, 0, listener, true );
	}

	/**
	 * Main constructor; the other two both delegate here.
	 */
	public MainMenuItem( String title, Type type, String iconName, int iconColor, int iconPadding, int iconOffset, View.OnClickListener listener, boolean enabled ) {
		// No copying or null checks; the adapter receives the values exactly as given.
		this.title = title;
		this.listener = listener;
		this.type = type;
		this.iconName = iconName;
		this.iconPadding = iconPadding;
		this.iconOffset  = iconOffset;
		this.iconColor = iconColor;
		this.enabled = enabled;
	}
	
}
