/*
 * Builds the legal options page by inflating one option row per entry into the scrolling list: a
 * player id value row and button rows for terms of service and privacy policy. The player id row
 * is kept in a field because it is refreshed later: between onCreateView and onDestroyView the
 * fragment is registered on the default EventBus, and each OnDoneConnectingToSNsEvent re-reads the
 * id into that row.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.OnDoneConnectingToSNsEvent;

import de.greenrobot.event.EventBus;

public class OptionsLegalFragment extends Fragment {

	
	/**
	 * The only row touched after creation; written in onCreateView and read by the event handler.
	 */
	OptionsItemLayout playerIdItem;
	
	private void openUrl(String url) {		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getActivity().startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.options_scrolling_subsection, container, false);
		
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.options_sub_linearlayout);
		
		// 1. Player ID
		playerIdItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		playerIdItem.setText(AlravanLocalization.Translate("player_id"));
		String displayablePid = new String(AlravanJNI.getPid());
		// An empty id is shown as the localized go_online_pid text instead.
		if (displayablePid.length() == 0) {
			// No PID yet
			displayablePid = AlravanLocalization.Translate("go_online_pid");
		}
		playerIdItem.setValue(displayablePid);
		linearLayout.addView(playerIdItem);
		
		// 2. Terms of Service
		final OptionsItemLayout tosItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		tosItem.setText(AlravanLocalization.Translate("terms_of_service"));
		tosItem.setButton(AlravanLocalization.Translate("view"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both legal rows run the same steps apart from the tag given to ztCount: report
				// the tap, call SDK.onShowMore, then play the menu click sound.
				AlravanTrackConstants.ztCount(166, "", "", "tos", "", "", "", 1);
				SDK.onShowMore();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
			
		});
		linearLayout.addView(tosItem);
		
		// 3. Privacy Policy
		final OptionsItemLayout privacyItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item, linearLayout, false);
		privacyItem.setText(AlravanLocalization.Translate("privacy_policy"));
		privacyItem.setButton(AlravanLocalization.Translate("view"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlravanTrackConstants.ztCount(166, "", "", "privacy_policy", "", "", "", 1);
				SDK.onShowMore();
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
			
		});
		linearLayout.addView(privacyItem);
		
		// Paired with the unregister in onDestroyView, so events reach the handler only while
		// playerIdItem belongs to a live view.
		EventBus.getDefault().register(this);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		
		super.onDestroyView();
	}
	
	/**
	 * EventBus calls methods with this name on the main thread; the handler repeats the empty-id
	 * fallback from onCreateView so the row picks up the id after connecting.
	 */
	public void onEventMainThread(OnDoneConnectingToSNsEvent event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String displayablePid = new String(AlravanJNI.getPid());
				if (displayablePid.length() == 0) {
					// No PID yet
					displayablePid = AlravanLocalization.Translate("go_online_pid");
				}
				playerIdItem.setValue(displayablePid);
			}
			
		});
	
	}
}
