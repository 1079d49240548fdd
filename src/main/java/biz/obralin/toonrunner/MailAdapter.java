/*
 * Adapts MailItem rows for a ListView and shows at most 50 of them. Each row has a checkmark, a
 * friend picture, a name, an optional object icon and, for items with data, a cooldown or
 * expiration timer. A row tap flips the item's selection and its friend's, records it in the
 * item's data map, reports +1 or -1 to the IncrementItemSelected listener and redraws the list.
 * Items about to expire are removed from MailManager and from the backing list in a posted
 * runnable.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;
import biz.obralin.toonrunner.Game.MailManager;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;

import java.util.ArrayList;

public class MailAdapter extends ArrayAdapter<MailItem>
{
	/**
	 * Implemented by MFSInviteDialogFragment, which uses it to keep its selected count and send
	 * button in step with row taps.
	 */
	public interface IncrementItemSelected
	{
		public void updateSelectedCount(int count);
	}

	/**
	 * Cached as the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class MailDataHolder
	{
	    ImageView checkmark;
	    ImageView checkmarkBox;
	    ImageView friendImage;
	    TextView friendName;
	    TextView friendDetails;
	    ImageView icon;
	    TextView timerText;
	}
	
	/**
	 * The same list passed to the superclass, so removing an item here also changes what getItem
	 * returns.
	 */
	private final ArrayList<MailItem> items;
	private int layoutResId;
	
	/**
	 * May be null; the tap handler checks it before reporting.
	 */
	IncrementItemSelected selectionListener;
	
	public ArrayList<MailItem> getItems()
	{
		return this.items;
	}
	
	public void setSelectionListener( IncrementItemSelected listener )
	{
		this.selectionListener = listener;
	}
	
	/**
	 * Caps the shown rows while items keeps its full size: 80 items show 50, and 30 show 30.
	 */
	@Override
	public int getCount()
	{
		final int max_items_allowed = 50;
		return max_items_allowed >= items.size() ? items.size() : max_items_allowed;
	}
	
	/**
	 * The resource id is kept as the row layout that getView inflates.
	 */
	public MailAdapter( Context context, int textViewResourceId, ArrayList<MailItem> items )
	{
		super( context, textViewResourceId, items );
		this.layoutResId = textViewResourceId;
		this.items = items;
	}
		
	/**
	 * Reuses a recycled row when it carries a holder, then fills it from the item. The timer
	 * section later on can override the checkmark set first.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		MailDataHolder mdh;
		
		if( convertView == null || convertView.getTag() == null )
		{
			LayoutInflater mInflater = ((Activity)this.getContext()).getLayoutInflater();
			convertView = mInflater.inflate( layoutResId, parent, false );
			
			// holder pattern
			mdh = new MailDataHolder();
			mdh.checkmark = ( ImageView )convertView.findViewById( R.id.mail_checkmark );
			mdh.checkmarkBox = (ImageView)convertView.findViewById( R.id.mail_checkmark_box );
			mdh.friendImage = ( ImageView )convertView.findViewById( R.id.mail_friend_image );
			mdh.friendName = ( TextView )convertView.findViewById( R.id.mail_friend_name );
			mdh.friendDetails = ( TextView )convertView.findViewById( R.id.mail_friend_details );
			mdh.icon = ( ImageView )convertView.findViewById( R.id.mail_icon );
			mdh.timerText = (TextView)convertView.findViewById( R.id.mail_item_timer_text );
			
			convertView.setTag( mdh );
		}
		
		else
		{
			mdh = ( MailDataHolder )convertView.getTag();
		}
		
		// Final so that the click listener and the removal runnable can use it.
		final MailItem item = getItem( position );
		if( item.selected )
		{
			mdh.checkmark.setVisibility( View.VISIBLE );
			mdh.checkmark.setImageResource( R.drawable.check_big );
		}
		else
		{
			if( item.giftData != null && item.giftData.mCooldown == "" )
			{
				mdh.checkmark.setVisibility( View.VISIBLE );
				mdh.checkmark.setImageResource( R.drawable.inbox_stopwatch );
			}
			else
			{
				mdh.checkmark.setVisibility( View.INVISIBLE );
			}
			
		}

		// The cast lets a tap redraw every visible row and lets expiry removal be posted to the
		// list.
		final ListView viewParent = (ListView)parent;
		
		// A new listener on each bind ties the recycled row to the item now at this position.
		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				if( item.friend != null )	
				{
					item.friend.mIsSelected = ! item.friend.mIsSelected;
				}
				
				item.selected = ! item.selected;
				
				if( item.data != null )
				{
					item.data.put( "is_selected", item.selected ? "yes" : "no" );
				}
				
				if( selectionListener != null )
				{
					selectionListener.updateSelectedCount( item.selected ? 1 : -1 );
				}

				viewParent.invalidateViews();
				AlravanJNI.playUISoundGroupEvent( "Menu", "Click" );
			}});
		
		// Items without a picture URL get the local default image. Otherwise Picasso loads the URL
		// with a placeholder, and shows that same default image on error.
		if( TextUtils.isEmpty( item.pictureUrl ) )
		{
			PatchingUtils.populateWithImage( getContext(), R.drawable.inbox_pepe, mdh.friendImage, -1, true, true, -1, -1, true );
		}
		else
		{
			Picasso.with( this.getContext() )
			.load( item.pictureUrl )
			.fit()
			.centerInside()
			.placeholder( R.drawable.icon_facebook )
			.error( R.drawable.inbox_pepe )
			.into( mdh.friendImage );
		}
		
		mdh.friendName.setText( item.senderName );
		
		if( item.objectImage == null )
		{
			mdh.icon.setVisibility( View.GONE );
		}
		else
		{
			// objectImage is a drawable name, looked up in the package that owns the app's
			// resources.
			int resId = getContext().getResources().getIdentifier(
						item.objectImage,"drawable",
						getContext().getResources().getResourcePackageName( R.drawable.bar_bugs) );		
			PatchingUtils.populateWithImage( getContext(), resId, mdh.icon, -1, true, true, -1, -1, true );
			mdh.icon.setVisibility( View.VISIBLE );
		}
		
		// Friend rows show details only for app users; other rows show the item's description.
		if( item.friend != null )
		{
			if( ! item.appUser )
			{
				mdh.friendDetails.setVisibility( View.GONE );
			}
			else
			{
				mdh.friendDetails.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			mdh.friendDetails.setText( item.getDescription() );
		}
		
		if( item.data != null )
		{
			item.loadGiftData();
			if( item.giftData != null && ( item.giftData.mExpiration.length() != 0 || item.giftData.mCooldown.length() != 0 ))
			{
				mdh.timerText.setVisibility( View.VISIBLE );
				
				long timeSecs = 0L;
				// A cooldown takes precedence over an expiration: the row shows a stopwatch, hides
				// the box and is disabled. Otherwise it shows the expiration time with a normal
				// checkbox and stays enabled.
				if( item.giftData.mCooldown.length() != 0 )
				{
					timeSecs = item.getCooldownRemaining();
					mdh.checkmarkBox.setVisibility( View.INVISIBLE );
					mdh.checkmark.setVisibility( View.VISIBLE );
					mdh.checkmark.setImageResource( R.drawable.inbox_stopwatch );
					convertView.setEnabled( false );
				}
				else
				{
					timeSecs = item.getExpirationSeconds();
					mdh.checkmarkBox.setVisibility( View.VISIBLE );
					mdh.checkmark.setVisibility( item.selected ? View.VISIBLE : View.INVISIBLE );
					mdh.checkmark.setImageResource( R.drawable.check_big );
					convertView.setEnabled( true );
				}
				
				// For example, 3725 seconds gives 5 seconds, 2 minutes and 1 hour; the hour format
				// needs more than one hour, so 3725 shows 02:05, while 7300 seconds shows 2
				// followed by the hours abbreviation.
				int timeSeconds = ((int)timeSecs) % 60;
				int timeMinutes = ((int)timeSecs / 60) % 60;
				int timeHours = ((int)timeSecs / 60) / 60;
				if( timeHours > 1 )
				{
					String hoursAbbr = AlravanLocalization.Translate( "hours_abbreviation" );				
					mdh.timerText.setText( String.format( "%d%s", timeHours, hoursAbbr ) );
				}
				else
				{
					mdh.timerText.setText( String.format( "%02d:%02d", timeMinutes, timeSeconds ) );
				}
				
				// An item with less than a minute before it expires is removed from the manager and
				// from this list once the list is drawn, and the adapter is then told to refresh.
				// A cooldown that ends leaves the item in place.
				if( item.giftData.mExpiration.length() != 0 && ( (int)item.getExpirationSeconds() / 60 ) <= 0 )
				{
					viewParent.post( new Runnable() {
						public void run()
						{
							MailManager.getInstance().removeItem( item );
							items.remove( item );
							notifyDataSetChanged();
						}});
				}
			}
			else
			{
				// With no timer, the box is shown and the row enabled, which clears any cooldown
				// state left on a recycled view.
				mdh.timerText.setVisibility( View.GONE );
				mdh.checkmarkBox.setVisibility( View.VISIBLE );
				convertView.setEnabled( true );
			}
		}
		else
		{
			
			// Items without data never show a timer.
			mdh.timerText.setVisibility( View.GONE );
		}
			
		return convertView;
	}
}
