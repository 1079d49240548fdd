/*
 * Builds the social and notification options page and keeps its rows in step with state read
 * through AlravanJNI. onCreateView inflates a Facebook row, a Google Play and achievements pair
 * gated by isGooglePlayAvailable, and three checkbox rows for notification preferences. The update
 * methods rebuild each row's text, icon and click handler from current state; onResume runs all
 * three, and a ConnectedSnidChangeEvent, delivered while the fragment is registered on the default
 * EventBus between onCreate and onDestroy, reruns the two account updates. Account click handlers
 * check ConnectionManager.isConnected first and show the no-network popup when offline.
 */
package biz.obralin.toonrunner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ConnectedSnidChangeEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

public class OptionsOtherFragment extends Fragment {
	
	private static final String TAG = OptionsOtherFragment.class.getSimpleName();
	
	private OptionsWithIconItemLayout googlePlayItem;
	private OptionsWithIconItemLayout achievementsItem;
	private OptionsItemLayout notifyLivesItem;
	private OptionsItemLayout friendsGiftsItem;
	private OptionsItemLayout otherNewsItem;

	private OptionsWithIconItemLayout facebookItem;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to this fragment only between those
	 * calls.
	 */
	private static OptionsOtherFragment instance = null;
	
	/**
	 * Picks the Facebook row's look and button from the connection state: connected shows a logout
	 * button; otherwise a connect button, with an incentive subtitle and icon when an incentive is
	 * offered. Each call replaces the previous listener, so repeated calls leave just the one for
	 * the latest state.
	 */
	private void updateFacebookItem() {
		if (AlravanJNI.isFacebookConnected()) {
			facebookItem.setText(AlravanLocalization.Translate("facebook"));
			facebookItem.setIcon(R.drawable.icon_facebook);
			facebookItem.setButton(AlravanLocalization.Translate("logout"), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Disconnecting needs the network; offline, the tap opens the no-network popup
					// instead of the confirmation dialog, and the click sound plays in both cases.
					if (ConnectionManager.isConnected()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
						builder.setMessage(AlravanLocalization.Translate("facebook_disconnect_confirm"))
							.setPositiveButton(AlravanLocalization.Translate("yes"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									AlravanJNI.disconnectFacebook();
								}
							})
							.setNegativeButton(AlravanLocalization.Translate("cancel_confirm"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Nothing needs to happen
								}
							});
						// Not cancelable, so the dialog closes only through yes or cancel, and
						// only yes calls disconnectFacebook.
						builder.setCancelable(false);
						builder.show();
					}
					else {
						Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
				
			});
		}
		else {
			if (AlravanJNI.isFacebookIncentiveAvailable()) {
				Integer amount = AlravanConfigManager.getInviteIncentivizeAmount();

				// The subtitle is the localized earn_count text with the configured invite amount
				// filled in for its count placeholder.
				facebookItem.setTitleAndSubtitle(AlravanLocalization.Translate("facebook"), AlravanLocalization.Translate("earn_count", "count", amount.intValue()), true);
				facebookItem.setIcon(R.drawable.icon_incentive_small);
			}
			else {
				facebookItem.setText(AlravanLocalization.Translate("facebook"));
				facebookItem.setIcon(R.drawable.icon_facebook);
			}
			facebookItem.setButton(AlravanLocalization.Translate("connect"), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (ConnectionManager.isConnected()) {
						// Online, the connect tap calls SDK.onShowMore and then passes the
						// settings tag to ztCount.
						SDK.onShowMore();
						AlravanTrackConstants.ztCount(125, "", "", "settings", "", "", "", 1);
					}
					else {
						Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
				
			});
		}
	}
	
	private boolean isGooglePlayAvailable() {
		return false;
	}
	
	/**
	 * Each listener reads isChecked after the click; a CheckBox toggles itself before calling its
	 * OnClickListener, so the stored value is the new state, e.g. tapping an unchecked box passes
	 * true.
	 */
	private void updateNotificationItems() {
		notifyLivesItem.setCheckBoxOption(AlravanJNI.areLocalNotifLivesEnabled(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				AlravanJNI.setLocalNotifLivesEnabled(checkBox.isChecked());
			}
			
		});
		
		friendsGiftsItem.setCheckBoxOption(AlravanJNI.areFriendsSendGiftsEnabled(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				AlravanJNI.setFriendsSendGiftsEnabled(checkBox.isChecked());
			}
			
		});
		
		otherNewsItem.setCheckBoxOption(AlravanJNI.areOtherNewsEnabled(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				AlravanJNI.setOtherNewsEnabled(checkBox.isChecked());
			}
			
		});
	}
	
	/**
	 * Returns early when the row was not created or Google Play is unavailable. Otherwise it shows
	 * a logout or sign-in button by connection state, stores 1 or 0 under the was-connected key in
	 * shared preferences, and shows or collapses the achievements row to match.
	 */
	public void updateGooglePlayItem() {
		if (googlePlayItem == null)
			return;
		
		if (!isGooglePlayAvailable())
			return;
		
		googlePlayItem.setIcon(R.drawable.icon_achievements);
		googlePlayItem.setText(AlravanLocalization.Translate("google_play"));

		if (AlravanJNI.isGooglePlusConnected()) {
			googlePlayItem.setButton(AlravanLocalization.Translate("logout"), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The state is checked again at tap time; if the account disconnected since
					// the row was built, the tap only rebuilds the row.
					if (!AlravanJNI.isGooglePlusConnected()) {
						updateGooglePlayItem();
					}
					else {
						if (ConnectionManager.isConnected()) {
							AlravanJNI.disconnectFromGooglePlay();
						}
						else {
							Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
						}
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
				
			});
			
			// remember that Google Play was connected
			Context context = ToonApplication.getAppContext();
			// commit writes synchronously, so the flag is stored before the method returns.
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt(context.getString(R.string.google_play_was_connected_key), 1);
			prefEditor.commit();
			
			// show the achievements button
			achievementsItem.setVisibility(View.VISIBLE);
			achievementsItem.setIcon(R.drawable.icon_achievements);
			achievementsItem.setText(AlravanLocalization.Translate("achievements"));
			achievementsItem.setButton(AlravanLocalization.Translate("view"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConnectionManager.isConnected()) {
						if (AlravanJNI.isGooglePlusConnected()) {
						}
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
				
			});
		}
		else {
			googlePlayItem.setButton(AlravanLocalization.Translate("sign_in"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AlravanJNI.isGooglePlusConnected()) {
						updateGooglePlayItem();
					}
					else {
						if (ConnectionManager.isConnected()) {
							// Without GET_ACCOUNTS the tap requests it with request code 3 instead
							// of connecting.
							if (ContextCompat.checkSelfPermission(ToonApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
								android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
							}
							else {
								AlravanJNI.connectToGooglePlay();
							}
						}
						else {
							Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
						}
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
				
			});
			
			// remember that Google Play is not connected
			Context context = ToonApplication.getAppContext();
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt(context.getString(R.string.google_play_was_connected_key), 0);
			prefEditor.commit();
			
			// hide the achievements button
			achievementsItem.setVisibility(View.GONE);
		}
		
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered for the fragment's whole lifetime rather than its view's, paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		instance = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.options_scrolling_subsection, container, false);
		
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.options_sub_linearlayout);
		
		// 1. Facebook
		facebookItem = (OptionsWithIconItemLayout)inflater.inflate(R.layout.options_item_with_icon, linearLayout, false);
		updateFacebookItem();
		linearLayout.addView(facebookItem);
		
		// Both Google Play rows are created before updateGooglePlayItem runs, so it finds both
		// fields set; when the check fails the fields stay null and that update returns early.
		if (isGooglePlayAvailable()) {
			
			// 2. Google Play
			googlePlayItem = (OptionsWithIconItemLayout)inflater.inflate(R.layout.options_item_with_icon, linearLayout, false);
			
			// 3. Achievements
			achievementsItem = (OptionsWithIconItemLayout)inflater.inflate(R.layout.options_item_with_icon, linearLayout, false);
		
			updateGooglePlayItem();
			
			linearLayout.addView(googlePlayItem);
			
			linearLayout.addView(achievementsItem);
		}
		
		// 4. Notify me when lives refilled
		notifyLivesItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		// These rows only get titles here; their checkbox state and listeners come from
		// updateNotificationItems in onResume, which runs after onCreateView.
		notifyLivesItem.setTitleAndSubtitle(AlravanLocalization.Translate("notify_me"), AlravanLocalization.Translate("when_lives_refilled"));
		linearLayout.addView(notifyLivesItem);
		
		// 5. Friends send gifts
		friendsGiftsItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		friendsGiftsItem.setTitleAndSubtitle(AlravanLocalization.Translate("notify_me"), AlravanLocalization.Translate("friends_send"));
		linearLayout.addView(friendsGiftsItem);
		
		// 6. Other news
		otherNewsItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		otherNewsItem.setTitleAndSubtitle(AlravanLocalization.Translate("notify_me"), AlravanLocalization.Translate("other_news"));
		linearLayout.addView(otherNewsItem);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		
		instance = null;
	}
	
	/**
	 * Refreshes the two account rows on the main thread; the notification rows wait for the next
	 * onResume.
	 */
	public void onEventMainThread(ConnectedSnidChangeEvent event) {
		Log.v(TAG, "Received ConnectedSnidChangeEvent!");
		updateFacebookItem();
		updateGooglePlayItem();
	}
	
	/**
	 * Rebuilds every row from current state on each resume, so changes made while the fragment was
	 * paused show when it returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		updateFacebookItem();
		updateGooglePlayItem();
		updateNotificationItems();
	}
	
}
