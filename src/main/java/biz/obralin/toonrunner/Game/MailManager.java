package biz.obralin.toonrunner.Game;

import android.app.Activity;

import biz.obralin.toonrunner.MFSInviteDialogFragment;
import biz.obralin.toonrunner.MailItem;

import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.events.InboxReloadedEvent;
import com.meldelix.alravan.events.SentRequestToFriendsWithSnuidsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The player's inbox of gifts and requests from friends, and the sending of requests to friends.
 * Both go through the social network, which is not connected in this build: loading finds no
 * messages, and sending or accepting tells the player that the network could not be reached.
 */
public class MailManager
{
	protected static MailManager instance = null;

	/**
	 * This list is returned as is by getMailItems and is changed in place by the methods here.
	 */
	private final ArrayList<MailItem> mailItems = new ArrayList<MailItem>();

	protected MailManager()
	{
	}

	public static MailManager getInstance()
	{
		if (null == instance)
		{
			instance = new MailManager();
		}

		return instance;
	}

	public int getMailCount()
	{
		return mailItems.size();
	}

	/**
	 * The inbox list itself, so removals made here show in an adapter built on it.
	 */
	public ArrayList<MailItem> getMailItems()
	{
		return mailItems;
	}

	public void removeItem(MailItem item)
	{
		// The item is matched with equals. If it is absent, nothing changes.
		mailItems.remove(item);
	}

	/**
	 * Selects or deselects every item. Items whose gift is cooling down are deselected again
	 * when their row is shown.
	 */
	public void setSelectAll(boolean selectAll)
	{
		for (MailItem item : mailItems)
		{
			item.selected = selectAll;
			// Items without data only get their selected flag changed.
			if (item.data != null)
			{
				item.data.put("is_selected", selectAll ? "yes" : "no");
			}
		}
	}

	/**
	 * Drops the items whose time has run out.
	 */
	public void refresh()
	{
		// The iterator is used so that items can be removed while walking the list.
		Iterator<MailItem> itr = mailItems.iterator();
		while (itr.hasNext())
		{
			MailItem item = itr.next();
			// Only gifts (with a sender and an object) have a time limit.
			if (item.data != null && item.data.containsKey("object_id") && item.data.containsKey("sender_snuid"))
			{
				item.loadGiftData();
				// Only a negative time counts as expired. An item at zero seconds stays.
				if (item.getExpirationSeconds() < 0)
				{
					itr.remove();
				}
			}
		}
	}

	/**
	 * Accepts the selected items and sends the thank-you gifts back. Both need the social network;
	 * as it cannot be reached the items stay in the inbox.
	 */
	public void claimAll(Activity activity)
	{
		for (MailItem item : mailItems)
		{
			// The first selected item shows the alert once and stops the loop. If nothing is
			// selected, nothing is shown.
			if (item.selected)
			{
				showNotConnected(activity);
				return;
			}
		}
	}

	/**
	 * Loads the inbox from the social network. Nothing can be loaded while it is not connected,
	 * so the inbox is empty afterwards. Posts InboxReloadedEvent.
	 */
	public void loadMessages(Activity activity)
	{
		// The list is emptied before the event is posted, so listeners see a count of 0.
		mailItems.clear();
		EventBus.getDefault().post(new InboxReloadedEvent());
	}

	/**
	 * Sends a request of the given type (invite, ask, gift, tickets) to the friends with the given
	 * social ids; no ids leaves the choice of friends to the network. The network is not connected,
	 * so the request fails: the player is told, and SentRequestToFriendsWithSnuidsEvent reports
	 * the failure.
	 */
	public void sendRequests(Activity activity, List<String> snuids, MFSInviteDialogFragment.MFSType mfsType, String surfacingPoint)
	{
		showNotConnected(activity);
		// The failure event is posted even when no alert could be shown.
		EventBus.getDefault().post(new SentRequestToFriendsWithSnuidsEvent(false, snuids));
	}

	private static void showNotConnected(Activity activity)
	{
		// No alert is shown when there is no activity or it is finishing.
		if (activity != null && !activity.isFinishing())
		{
			AlertDialogHelper.showAlert(activity, AlravanLocalization.Translate("trouble_connecting"),
					AlravanLocalization.Translate("fb_error"), AlravanLocalization.Translate("okay"));
		}
	}
}
