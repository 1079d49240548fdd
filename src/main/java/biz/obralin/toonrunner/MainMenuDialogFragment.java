/*
 * Shows the map screen's main menu as a popup list in which each item pairs a translated title
 * with a click handler. Most handlers navigate through the attached MapActivityInterface, play a
 * click sound, record a tracking count and dismiss the popup. onAttach stores the activity,
 * onCreateView inflates the layout, calls buildMenu and then reads the source episode argument,
 * and onDetach clears the activity. The static costumeTutorialActive flag is shared by all
 * instances. While it is on and the costume feature is unlocked, every item except the wardrobe is
 * built disabled, the tutorial image is shown, and the tap-outside dismiss listener is not set.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AdManager;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.map.MapActivityInterface;

import java.util.ArrayList;

/**
 * This is a class that handles displaying the main alravan tunes menu
 */
public class MainMenuDialogFragment extends Popup {

	/**
	 * Set in onAttach only when the activity implements the interface, otherwise it stays null,
	 * and it is cleared in onDetach. The click handlers read it at tap time, not when the menu is
	 * built.
	 */
	MapActivityInterface mapActivity; // MapActivity that is displaying this dialog
	private ArrayList<MainMenuItem> menuItems;
	
	/**
	 * Stays 0 until onCreateView reads the argument after buildMenu has run. The handlers read the
	 * field when tapped, so they still see the value assigned later.
	 */
	int sourceEpisode = 0;
	
	/**
	 * Static, so the value is shared across instances and persists after the popup is dismissed.
	 * It is read both while building the menu and inside the wardrobe handler.
	 */
	public static boolean costumeTutorialActive = false;
	
	// Instantiate this class
	public static MainMenuDialogFragment newInstance( int sourceEpsiode ){
		
		MainMenuDialogFragment frag = new MainMenuDialogFragment();
		Bundle args = new Bundle();
		// This key must match the one read in onCreateView, or sourceEpisode stays 0.
		args.putInt("source_episode",  sourceEpsiode);
		frag.setArguments(args);
		return frag;
	}
	
	
	// Build the menu
	private void buildMenu( View view ) {
		
		menuItems = new ArrayList<MainMenuItem>();
		
		// True only when the experiment returns 2 and the last accessible level's ordinal is at
		// least 4. For example, an ordinal of 3 keeps the wardrobe item out of the list.
		// onCreateView repeats this same test.
		boolean costumeUnlocked = (AlravanExperiments.getExperiment("lt_costume_enable") == 2 && ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getLastAccessibleLevel()) >= 4);
		
		// When true, this disables every item that is passed !disableAllButFlow.
		boolean disableAllButFlow = (costumeUnlocked && costumeTutorialActive);
		
		
		// add alravan friends if coppa enabled
		if( AlravanJNI.getCoppaState() ) {
			if(AlravanExperiments.getExperiment("lt_fb_alravan_friends") == 2){
				menuItems.add(new MainMenuItem(AlravanLocalization.Translate("alravan_friends"),MainMenuItem.Type.ALRAVAN_FRIENDS, new OnClickListener() {
		            public void onClick(View v) {
		            	mapActivity.showAlravanFriendProgressPopup(RequestFBPermissionsDialogFragment.RequestFBPermissionsType.MAP, "menu");
		            	AlravanJNI.playUISoundGroupEvent("Menu", "Click");
		            	AlravanTrackConstants.ztCount(139,"", "", "alravan_friends", "", "", "", 1);
		            	dismiss();
		            }
		        }, !disableAllButFlow ));
			}
		}
		
		

		menuItems.add(new MainMenuItem(AlravanLocalization.Translate("menu_store"), MainMenuItem.Type.STORE, new OnClickListener() {
            public void onClick(View v) {
            	
				// show the store
            	mapActivity.navigateToStore(0, sourceEpisode);
            	AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            	AlravanTrackConstants.ztCount(139,"", "", "acme_store", "", "", "", 1);
            	
            	dismiss();

            }
			}, !disableAllButFlow));
		
		
		// Uses the full constructor to set a custom icon, padding read from a dimension resource,
		// and a vertical offset of -10.
		menuItems.add(new MainMenuItem(AlravanLocalization.Translate("menu_alravan_bin"), MainMenuItem.Type.ALRAVAN_BIN, "card_icon_bugs.png", R.color.white_color, 
				ToonApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.main_menu_cell_icon_padding), -10, new OnClickListener() {
	            public void onClick(View v) {
	            	
	            	// While in game or in costume, a tap does nothing: the popup stays open and no
	            	// sound or count is recorded.
	            	if(!ToonInGameJNI.isInGame() && !ToonInGameJNI.isInCostume()){
	            		// show the card collection
	            		mapActivity.navigateToCardCollection(sourceEpisode);
	            		AlravanJNI.playUISoundGroupEvent("Menu", "Click");
	            		AlravanTrackConstants.ztCount(139,"", "", "alravan_bin", "", "", "", 1);
	            		
	            		dismiss();
	            	}
	
	            }
				}, !disableAllButFlow));
		
		menuItems.add(new MainMenuItem(AlravanLocalization.Translate("episode_select_menu"), MainMenuItem.Type.EPISODE_LIST, new OnClickListener() {
            public void onClick(View v) {
            	// go back to the episode list
            	mapActivity.navigateToEpisodeList();
            	AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            	AlravanTrackConstants.ztCount(139,"", "", "episode_list", "", "", "", 1);
            	
            	dismiss();

            }
			}, !disableAllButFlow));
		
		
		menuItems.add(new MainMenuItem(AlravanLocalization.Translate("menu_settings"), MainMenuItem.Type.SETTINGS, new OnClickListener() {
            // This listener responds to button tap events
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
        		// If the manager is null, the tap has no effect and the menu stays open.
        		if( manager != null ) {
        			
        			OptionsDialogFragment optionsDialog = OptionsDialogFragment.newInstance(); 
        		    optionsDialog.show(manager, "fragment_options");
        		    
        		    // The options dialog is shown before this popup dismisses itself.
        		    dismiss();
        		    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        		    AlravanTrackConstants.ztCount(139,"", "", "settings", "", "", "", 1);
        		}
               
            }
			}, !disableAllButFlow));
		
		menuItems.add(new MainMenuItem(AlravanLocalization.Translate("menu_help"), MainMenuItem.Type.HELP, new OnClickListener() {
            public void onClick(View v) {
            	// show the help dialog
            	showPopup(HelpPopup.newInstance(), "fragment_help", getActivity());
            	dismiss();
            	AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            	AlravanTrackConstants.ztCount(139,"", "", "help", "", "", "", 1);
            }
			}, !disableAllButFlow));
		
		// Availability is checked once at build time, so the item does not appear or disappear
		// while the menu is open.
		if(AdManager.getInstance().isMoreGamesAdAvailable()) {
			menuItems.add(new MainMenuItem(AlravanLocalization.Translate("menu_more_games"), MainMenuItem.Type.MORE_GAMES, new OnClickListener() {
	            public void onClick(View v) {
	            	// show the more games dialog
	            	if(!getActivity().isFinishing()) {
	            		dismiss();
	            		AlravanTrackConstants.ztCount(139,"", "", "more_games", "", "", "", 1);
	            		AdManager.getInstance();
	            		SDK.onShowMore();
	            	}
	            }
				}, !disableAllButFlow));
		}
		
		
		// rootView is the same view that onCreateView passes in as view. The image starts hidden
		// so that it shows only in the tutorial state.
		final ImageView costumeTutImageView  = (ImageView) rootView.findViewById(R.id.main_menu_costume_tut_image);
		costumeTutImageView.setVisibility(View.GONE);
		
		if(costumeUnlocked) {
			if(costumeTutorialActive){
				costumeTutImageView.setVisibility(View.VISIBLE);
			}
			// The five-argument constructor always builds the item enabled, so during the tutorial
			// this is the only tappable entry.
			menuItems.add(new MainMenuItem(AlravanLocalization.Translate("costume_wardrobe"), MainMenuItem.Type.WARDROBE, "costume_hat.png", R.color.white_color, 
					new OnClickListener() {
		            public void onClick(View v) {
		            	// show the wardrobe
		            	
		            	if(costumeTutorialActive){
		            		
		            		// Forces the wardrobe's flow tutorial and hides the hint image. The
		            		// static tutorial flag itself is not cleared here.
		            		AlravanTrackConstants.ztCount(242, 1);
		            		
		            		CostumeActivity.setForceFlowTutorial(true);
		            		costumeTutImageView.setVisibility(View.GONE);
		            		
		            	}
		            	else {
		            		// Set explicitly so that a forced value from an earlier tutorial tap
		            		// is not reused on a normal visit.
		            		CostumeActivity.setForceFlowTutorial(false);
		            	}
		            	
		            	mapActivity.navigateToWardrobe(sourceEpisode);
		            	dismiss();
		            	AlravanJNI.playUISoundGroupEvent("Menu", "Click");
		            	
		            }}));
		}
		
		// Rows appear in insertion order: friends, store, bin, episode list, settings, help, more
		// games, wardrobe. Items whose conditions fail are omitted.
		MainMenuAdapter adapter = new MainMenuAdapter(getActivity(), R.layout.main_menu_cell, menuItems);
		
		// The listview that will display all possible menu items
		ListView menuListView = (ListView) view.findViewById(R.id.main_menu_list_view);
		menuListView.setAdapter(adapter);
		
		
	}

	@Override
	protected int getAnimationStyle() {
		return R.style.MainMenuDialogAnimation;
	}

	// Number of pending rewards to show for a menu item type
	public static int getRewardCount(MainMenuItem.Type type) {
		// switch the type 
		int count = 0;
		
		// Only the friends and bin types have counts. Every other type keeps the initial 0.
		switch(type) {
		
			case ALRAVAN_FRIENDS:
				count = AlravanJNI.getNumberOfFriendProgressRewardsAvailable();
				break;
			
			case ALRAVAN_BIN:
				count = ToonInGameJNI.getNumCardsJustCollected();
				break;
			
		}
		
		
		return count;
	}
	
	// Manage the activity attachments
	@Override
	public void onAttach(Activity activity) {
		// Check to make sure the activity this was attached to is a MapActivityInterface
		if( activity instanceof MapActivityInterface ) {
			// The activity implements the correct interface. We can safely cast it
			mapActivity = (MapActivityInterface)activity;
		} else {
			// The activity does not implement the MapActivityInterface
			Log.e("fragment_main_menu", "Attached to non MapActivityInterface");
		}
		
		// The base attach runs whether or not the cast succeeded.
		super.onAttach(activity);
	}      
	
	// On creating the view
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		// Pull from the layout and create the view
		rootView = inflater.inflate( R.layout.main_menu, container );
		
		// Pull out our actual menu dialog layout
		rootView = rootView.findViewById( R.id.main_menu_linear_layout ); 
		
		// If the inner layout id is not found, no menu is built, no dim is set and null is
		// returned.
		if ( rootView != null) {
			
			buildMenu( rootView );
			// Sets the inherited dim level to 0.8 for the area behind the popup.
			dimAmount = .8f;
	
			boolean costumeUnlocked = (AlravanExperiments.getExperiment("lt_costume_enable") == 2 && ToonInGameJNI.getLevelOrdinal(ToonInGameJNI.getLastAccessibleLevel()) >= 4);
			
			// Uses the same unlock test as buildMenu. While the tutorial is active and unlocked,
			// only a menu item can close the popup.
			if(!costumeUnlocked || !costumeTutorialActive) {
				// Make it so that the user can close it by tapping outside it
				setDismissOnClickListener();
			}
			
		}
		
		// Counts every view creation, including the case where the layout lookup returned null.
		AlravanTrackConstants.ztCount(127, 1);
		
		if( getArguments() != null ) {
			Bundle args = getArguments();
			sourceEpisode = args.getInt("source_episode");
			
		}
				
		// Return the newly inflated view
		return rootView;
	}

	 // release the attached mapActivity
	@Override
	public void onDetach() {
		// Releases the activity so this fragment does not keep it after detaching.
		mapActivity = null;
		super.onDetach();
	}
	
	public static void setCostumeTutorialActive(boolean isActive){
		// Takes effect the next time a menu is built. A menu that is already open is not rebuilt.
		costumeTutorialActive = isActive;
	}
	
}
