/*
 * Gives the connect row of the friend progress list its button: a tap plays the menu click sound
 * through the native bridge and then calls SDK.onShowMore().
 */
package biz.obralin.toonrunner;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;

class AlravanFriendProgressAdapter$ConnectViewHolder {
	Button connectButton;
	
	public AlravanFriendProgressAdapter$ConnectViewHolder(View parentView) {
		this.connectButton = (Button) parentView.findViewById(R.id.friend_progress_connect_item_button);
	}
	
	public void bind(FragmentActivity activity) {
		// Rebinding replaces the listener set by an earlier bind, so a recycled connect row never
		// keeps two.
		this.connectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
	            SDK.onShowMore();
			}
		});
		UIUtils.setupButton((View) this.connectButton);
	}
}
