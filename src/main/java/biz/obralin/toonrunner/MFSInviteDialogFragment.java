/*
 * Shows a full-screen dialog that lists friends as mail items and sends one kind of MFSType
 * request (invite, ask, or gift of lives or tickets) to the ones the player selects. onCreate
 * reads the type, the surfacing point and an optional friend snuid from the arguments, and
 * registers on the EventBus. onCreateView binds the views and calls refreshContent, which sets the
 * texts for the type, builds friendList without excluded people, and calls rebuildList to install
 * a new MailAdapter. The adapter reports each row tap through updateSelectedCount, and
 * selectedCount decides whether the send button is enabled. A RefreshMFSDataEvent runs
 * refreshContent again, and onDestroy unregisters.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.FriendCondensed;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.RefreshMFSDataEvent;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.sdk.loc.localization.LocalizationObjectToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class MFSInviteDialogFragment extends DialogFragment
                                  implements MailAdapter.IncrementItemSelected
{
	/**
	 * Chooses the texts, artwork, action id and friend query used by refreshContent; the two
	 * invite types read a different friend query than the other four.
	 */
	public enum MFSType
	{
		INVITE_NORMAL, INVITE_INCENTIVIZE, ASK, GIFT, ASK_TICKET, GIFT_TICKET
	}

	private View rootView;
	private TextView dialogTitle;
	private RelativeLayout freeHelmetsLayout;
	private TextView freeHelmetsTitle;
	private TextView freeHelmetsSubtitle;
	private ImageView freeHelmetsImage;
	private RelativeLayout askFriendsLayout;
	private TextView askFriendsTitle;
	private ImageView askFriendsImage;
	private Button checkAllButton;
	private Button inviteButton;
	private TextView sentAllText;
	private MailAdapter mailAdapter;
	private ArrayList<FriendCondensed> friendList;
	
	/**
	 * Action names sent to the tracking call by the check-all, send and close handlers.
	 */
	private final String checkAllAction = "check_all";
	private final String acceptSendAction = "accept_send";
	private final String closeAction = "close";
	/**
	 * Level shown in the INVITE_INCENTIVIZE subtitle through the fb_level string.
	 */
	private final int fbLevel = 7;
	
	/**
	 * Mirrors the visibility of the check-all marker; rebuildList and setAllChecked are the only
	 * places that set it.
	 */
	private Boolean allChecked = false;
	/**
	 * Replaced in onCreate by the mfs_type argument, and switched to GIFT by refreshContent when
	 * the invite query returns nobody.
	 */
	private MFSType mfsType = MFSType.GIFT;
	
	/**
	 * Rows counted as selected; each row tap changes it by one, and setAllChecked resets it to 0
	 * or maxSelectable.
	 */
	private int selectedCount = 0;
	/**
	 * Smaller of 50 and the friendList size, set in refreshContent; it matches the adapter's
	 * 50-row cap.
	 */
	private int maxSelectable = 0;
	
	String surfacingPoint;
	
	/**
	 * When non-empty, rebuildList selects only the friend with this snuid and places it first.
	 */
	private String friendSnuid = "";

	/**
	 * Marks every adapter item, including any beyond the 50 shown, then redraws the list and the
	 * marker. It sets selectedCount to maxSelectable or 0 so the count matches the visible rows;
	 * with an empty list maxSelectable is 0, so checking all still leaves the send button
	 * disabled.
	 */
	private void setAllChecked( boolean value )
	{
		ArrayList<MailItem> items = mailAdapter.getItems();
		allChecked = value;
		for( MailItem item : items )
		{
			item.selected = allChecked;
		}
		mailAdapter.notifyDataSetChanged();
		ImageView marker = (ImageView)rootView.findViewById( R.id.mfs_checkall_mark );
		marker.setVisibility( allChecked ? View.VISIBLE : View.INVISIBLE );
		
		if( allChecked && maxSelectable > 0 )
		{
			selectedCount = maxSelectable;
			inviteButton.setEnabled( true );
		}
		else
		{
			selectedCount = 0;
			inviteButton.setEnabled( false );
		}
	}
	
	final void toggleCheckAll()
	{
		setAllChecked( ! allChecked );
	}
	
	/**
	 * Collects the snuids of the selected items and passes them to MailManager with the type and
	 * surfacing point. Without a network it shows the no-network popup and sends nothing.
	 */
	final void sendInvites()
	{
		if( AlravanJNI.isNetworkConnected() )
		{
			ArrayList<String> addressees = new ArrayList<String>();
			// Only the first maxSelectable positions are read, so the scan stays within the rows
			// the adapter shows.
			for( int i = 0; i < maxSelectable; i++ )
			{
				MailItem item = mailAdapter.getItem( i );
				if( item.selected )
					addressees.add( item.friend.mSnuid );
			}
			
			MailManager.getInstance().sendRequests( getActivity(), addressees, mfsType, surfacingPoint );
		}
		else
		{
			Popup.showPopup( NoNetworkPopup.newInstance(), "fragment_no_network", getActivity() );
		}
	}
	
	/**
	 * Called with +1 or -1 for each row tap. For example, starting from 0, one tap gives 1 and
	 * enables the button, and a second tap on the same row gives 0 and disables it.
	 */
	@Override
	public void updateSelectedCount( int count )
	{
		selectedCount += count;
		if( selectedCount > 0 )
		{
			inviteButton.setEnabled( true );
		}
		else
		{
			inviteButton.setEnabled( false );
		}
	}
	
	/**
	 * Sets the header views and button text for mfsType and picks an action id for the exclusion
	 * lookup. If friends are available it rebuilds the list. Otherwise it shows the loading text
	 * and keeps check-all disabled until a RefreshMFSDataEvent calls it again.
	 */
	public void refreshContent()
	{
		String actionId = null;
		switch( mfsType )
		{
		
		case INVITE_NORMAL:
			{
				freeHelmetsLayout.setVisibility( View.INVISIBLE );
				askFriendsLayout.setVisibility( View.INVISIBLE );
				inviteButton.setText( AlravanLocalization.Translate( "invite" ) );
				
				// The object word comes from an en token and is substituted into
				// sent_all_requests, giving each type its own all-sent message.
				LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_invites");
				sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
				// The invite types use the fixed action id invite; the ask and gift types get
				// theirs from the config manager.
				actionId = "invite";
			}	
			break;
			
		case INVITE_INCENTIVIZE:
			{
				int amount = AlravanConfigManager.getInviteIncentivizeAmount();
				dialogTitle.setVisibility( View.INVISIBLE );
				askFriendsLayout.setVisibility( View.INVISIBLE );
				
				freeHelmetsImage.setImageResource( R.drawable.buck );
				freeHelmetsTitle.setText( AlravanLocalization.Translate( "get_some_bucks", "count", amount ) );
				freeHelmetsSubtitle.setText( AlravanLocalization.Translate( "fb_level", "level", fbLevel ) );
				inviteButton.setText( AlravanLocalization.Translate( "invite" ) );
				
				LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_invites");
				sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
				
				actionId = "invite";
			}
			break;
			
		case ASK:
			{
				dialogTitle.setVisibility( View.INVISIBLE );
				freeHelmetsLayout.setVisibility( View.INVISIBLE );
				askFriendsTitle.setText( AlravanLocalization.Translate( "fb_ask_lives" ) );
				askFriendsImage.setImageResource( R.drawable.lives );
				inviteButton.setText( AlravanLocalization.Translate( "ask" ) );
				
				actionId = AlravanConfigManager.getAskID();
				LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_requests");
				sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
			}
			break;
			
		case GIFT:
			{
				dialogTitle.setVisibility( View.INVISIBLE );
				askFriendsLayout.setVisibility( View.INVISIBLE );
				
				freeHelmetsImage.setImageResource( R.drawable.lives );
				freeHelmetsTitle.setText( AlravanLocalization.Translate( "help_friend" ) );
				freeHelmetsSubtitle.setText( AlravanLocalization.Translate( "send_1_life" ) );
				inviteButton.setText( AlravanLocalization.Translate( "send" ) );
				
				actionId = AlravanConfigManager.getGiftID();
				LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_gifts");
				sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
			}
			break;
		
		case ASK_TICKET:
		{ 
			dialogTitle.setVisibility( View.INVISIBLE );
			freeHelmetsLayout.setVisibility( View.INVISIBLE );
			askFriendsTitle.setText( AlravanLocalization.Translate( "fb_ask_tickets" ) );
			askFriendsImage.setImageResource( R.drawable.options_ticket );
			inviteButton.setText( AlravanLocalization.Translate( "ask" ) );
			
			// Ticket action ids depend on the active zone, so exclusions are looked up per zone.
			actionId = AlravanConfigManager.getAskTicketID(ToonInGameJNI.getActiveZoneId());
			LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","send_ticket_requests");
			sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
			break;
		}
		
		case GIFT_TICKET:
		{
			dialogTitle.setVisibility( View.INVISIBLE );
			askFriendsLayout.setVisibility( View.INVISIBLE );
			
			freeHelmetsImage.setImageResource( R.drawable.options_ticket );
			freeHelmetsTitle.setText( AlravanLocalization.Translate( "help_friend" ) );
			freeHelmetsSubtitle.setText( AlravanLocalization.Translate( "send_1_ticket" ) );
			inviteButton.setText( AlravanLocalization.Translate( "send" ) );
			
			actionId = AlravanConfigManager.getGiftTicketID(ToonInGameJNI.getActiveZoneId());
			LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_ticket_gifts");
			sentAllText.setText( AlravanLocalization.Translate( "sent_all_requests", "object", nos ) );
			break;
		}
			
		// Same setup as GIFT.
		default:	
			{
				dialogTitle.setVisibility(View.INVISIBLE);
				askFriendsLayout.setVisibility(View.INVISIBLE);
				freeHelmetsImage.setImageResource( R.drawable.lives );
				freeHelmetsTitle.setText(AlravanLocalization.Translate("help_friend"));
				freeHelmetsSubtitle.setText(AlravanLocalization.Translate("send_1_life"));
				inviteButton.setText( AlravanLocalization.Translate( "send" ) );

				actionId = AlravanConfigManager.getGiftID();
				LocalizationObjectToken nos = AlravanLocalization.sharedInstance().translateToken("en","sent_gifts");
				sentAllText.setText(AlravanLocalization.Translate("sent_all_requests","object",nos));
			}
			break;	
		}
		
		if( AlravanJNI.getNumFriends() > 0 )
		{
			ArrayList<FriendCondensed> appFriends = new ArrayList<FriendCondensed>();
			ArrayList<FriendCondensed> friends;
			
			if( mfsType == MFSType.INVITE_NORMAL || mfsType == MFSType.INVITE_INCENTIVIZE )
			{
				// If the invite query returns nobody, fall back to gifting with the full friend list
				appFriends = AlravanJNI.getFBFriendsProfiles( false );
				if( appFriends.size() == 0 )
				{
					// mfsType stays GIFT from here on, so sendInvites sends gifts and the next
					// refresh applies the gift texts. The texts and actionId chosen above for this
					// pass are kept.
					mfsType = MFSType.GIFT;
					friends = AlravanJNI.getFBFriendsProfiles(true);
				}
				else
				{
					friends = appFriends;
				}
			}
			else
			{
				friends = AlravanJNI.getFBFriendsProfiles( true );
			}
			
			// Rebuilt from scratch on every refresh, so rows from an earlier event do not carry
			// over.
			friendList = new ArrayList<FriendCondensed>();
			
			if( actionId != null )
			{
				// Drops friends whose mZid is in the excluded set for this action id. The else
				// path runs only when a config getter returned null.
				HashSet<String> set = AlravanJNI.getExcludedPeople( actionId );
				
				for( FriendCondensed friend : friends )
				{
					if( ! set.contains( friend.mZid ) )
						friendList.add(friend.clone());
				}
			}
			else
			{
				for( FriendCondensed friend : friends )
				{
					friendList.add(friend.clone());
				}
			}
			
			final int max_items_allowed = 50;	
			// For example, 120 friends give 50, and 12 friends give 12.
			maxSelectable = max_items_allowed < friendList.size() ? max_items_allowed : friendList.size();

			// With nobody left to send to, the all-sent message appears and check-all is disabled.
			if( friendList.size() == 0 )
			{
				sentAllText.setVisibility( View.VISIBLE );
				checkAllButton.setEnabled( false );
			}
			else
			{
				sentAllText.setVisibility( View.INVISIBLE );
				checkAllButton.setEnabled( true );
			}
			
			rebuildList();
		}
		else
		{
			sentAllText.setText( AlravanLocalization.Translate( "loading_friends" ) );
			checkAllButton.setEnabled( false );
		}
	}
	
	/**
	 * Wraps each friend in a MailItem, sets the starting selection, and installs a new adapter
	 * with this fragment as its listener. Without a snuid every item starts selected and
	 * setAllChecked(true) fixes the count at maxSelectable. With a snuid, only the match is
	 * counted here.
	 */
	public void rebuildList()
	{
		ArrayList<MailItem> items = new ArrayList<MailItem>();
		
		/**
		 * If a snuid was passed in, put that friend first
		 * and mark only it selected
		 */
		Boolean haveSnuid = friendSnuid.length() > 0;
		
		for( FriendCondensed friend : friendList )
		{
			MailItem m = new MailItem( friend );
			if( haveSnuid )
			{
				// A friend whose snuid does not match gets mIsSelected set to false and is
				// appended unselected below.
				friend.mIsSelected = ( friend.mSnuid.compareTo( friendSnuid ) == 0 );
				if ( friend.mIsSelected )
				{
					m.selected = true;
					// Putting the friend at index 0 keeps it within the first maxSelectable rows
					// that sendInvites reads.
					items.add( 0, m );
					selectedCount++;
					continue;
				}
			}
			else
			{
				friend.mIsSelected = true;
			}
			m.selected = friend.mIsSelected;
			items.add(m);
		}
		
		// Each rebuild replaces the adapter, and setAllChecked and sendInvites read this field, so
		// they always see the current items.
		mailAdapter = new MailAdapter( getActivity(), R.layout.mail_item_cell, items );
		mailAdapter.setSelectionListener( this );
		ListView listView = (ListView)rootView.findViewById( R.id.mfs_list_view );
		listView.setAdapter( mailAdapter );
		
		if( haveSnuid )
		{
			// The flag and marker are reset directly, because setAllChecked(false) would also
			// clear the chosen friend's selection and zero the count.
			allChecked = false;
			((ImageView)rootView.findViewById(R.id.mfs_checkall_mark)).setVisibility( View.INVISIBLE );
			
		}
		else
		{
			setAllChecked( true );
		}
	}
	
	/**
	 * Android re-creates fragments through this no-argument constructor, so the state comes from
	 * the arguments instead.
	 */
	public MFSInviteDialogFragment()
	{}

	@Override
    public void onCreate( Bundle savedInstanceState )
	{
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        // getArguments must be present and hold mfs_type, surfacing_point and friend_snuid. The
        // register here is paired with the unregister in onDestroy.
        mfsType = (MFSType)getArguments().getSerializable("mfs_type");
        surfacingPoint = getArguments().getString("surfacing_point");
        friendSnuid = getArguments().getString("friend_snuid");
        
        EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
        rootView = inflater.inflate( R.layout.mfs_invite_dialog_fragment, container );

        dialogTitle = (TextView)rootView.findViewById( R.id.mfs_invite_dialog_title );
        freeHelmetsLayout = (RelativeLayout)rootView.findViewById( R.id.mfs_free_helmets_layout );
        freeHelmetsTitle = (TextView)rootView.findViewById( R.id.mfs_free_helmets_title );
        freeHelmetsSubtitle = (TextView)rootView.findViewById( R.id.mfs_free_helmets_subtitle );
        freeHelmetsImage = (ImageView)rootView.findViewById( R.id.mfs_free_helmets_image );
        askFriendsLayout = (RelativeLayout)rootView.findViewById( R.id.mfs_ask_friends_layout );
        askFriendsTitle = (TextView)rootView.findViewById( R.id.mfs_ask_friends_title );
        askFriendsImage = (ImageView)rootView.findViewById( R.id.mfs_ask_friends_image );
        checkAllButton = (Button)rootView.findViewById( R.id.mfs_checkall_btn );
        inviteButton = (Button)rootView.findViewById( R.id.mfs_invite_btn );
        Button closeButton = (Button)rootView.findViewById( R.id.mfs_close_button );
        sentAllText = (TextView)rootView.findViewById( R.id.mfs_sent_all );

        // Each button handler logs a count event with its action name and the surfacing point,
        // performs its action, then plays the click sound.
        checkAllButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View arg0 )
            {
	        	AlravanTrackConstants.ztCount(
	        		54,
	        		"", "", checkAllAction, surfacingPoint, "", "", 1);
            	toggleCheckAll();
                AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );
            }
        });
        
         inviteButton.setOnClickListener( new View.OnClickListener() {
             @Override
             public void onClick( View arg0 )
             {
	          	AlravanTrackConstants.ztCount(
           			54,
           			"", "", acceptSendAction, surfacingPoint, "", "", 1);
              	sendInvites();
                 AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );
             }
         });
         
         closeButton.setOnClickListener( new View.OnClickListener() {
             @Override
             public void onClick( View arg0 )
             {
 	          	AlravanTrackConstants.ztCount(
             		54,
             		"", "", closeAction, surfacingPoint, "", "", 1);
            	dismiss();
                 AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );
             }
         });
         
         UIUtils.setupButton( closeButton );
         UIUtils.setupButton( closeButton );
        
         // Runs only after every view field above is bound, since refreshContent writes to them.
         refreshContent();
        
         return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister( this );
	}
	
	/**
	 * EventBus delivers this on the main thread, so it can update views directly.
	 */
	public void onEventMainThread( RefreshMFSDataEvent event )
	{
		refreshContent();
	}

}
