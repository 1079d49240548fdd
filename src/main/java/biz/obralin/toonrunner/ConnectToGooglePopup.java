/*
 * Shows a popup with a close button and a connect button. Close just dismisses the popup and plays
 * the menu click sound. Connect does nothing extra if the native layer already reports a Google
 * Plus connection. Otherwise it shows the no-network popup, asks for the GET_ACCOUNTS permission,
 * or starts the Google Play connection and stores a flag in shared preferences. In every case the
 * popup then dismisses with a click sound. onCreateView inflates the layout into the shared
 * rootView field and wires the buttons only when inflation returned a view.
 */
package biz.obralin.toonrunner;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.ConnectionManager;

public class ConnectToGooglePopup extends Popup
{

    public ConnectToGooglePopup()
    {
    }

    /**
     * Needs rootView to be set, so it runs only from onCreateView after a successful inflation.
     */
    private void bindButtons()
    {
        rootView.findViewById(R.id.connect_google_popup_close_button).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dismiss();
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
            }

            
        });
        rootView.findViewById(R.id.connect_google_popup_button).setOnClickListener( new android.view.View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        	// When already connected, no connection work is done, but the popup still closes
        	// below.
        	if(!AlravanJNI.isGooglePlusConnected()){
                 if (!ConnectionManager.isConnected())
                 {
                     // The no-network popup is shown on top, and this popup is still dismissed
                     // afterwards.
                     Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
                 } else
                 {
                	 Context app=ToonApplication.getAppContext();

                     	// When the permission is missing, this click only makes the request and
                     	// does not connect. The request code 3 is what the activity's
                     	// permission-result callback will receive.
                     	if (ContextCompat.checkSelfPermission(app, Manifest.permission.GET_ACCOUNTS)
                     			!= PackageManager.PERMISSION_GRANTED) {
                     		ActivityCompat.requestPermissions(ConnectToGooglePopup.this.getActivity(),
                         		    new String[]{Manifest.permission.GET_ACCOUNTS},
                         		    3);
                     	}else {
                     		AlravanJNI.connectToGooglePlay();
                     		/* Record in a shared preference that a google play services connection was performed */
                     		SharedPreferences sharedPref = app.getSharedPreferences(
                             	app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                     		SharedPreferences.Editor editor = sharedPref.edit();
                     		// Stores 1 under the google_play_was_connected key right after
                     		// connectToGooglePlay is called, so it records the attempt rather than
                     		// a confirmed connection.
                     		editor.putInt(app.getString(R.string.google_play_was_connected_key), 1);
                     		// commit writes synchronously on the UI thread before the popup is
                     		// dismissed.
                     		editor.commit();     
                     	}			 
                 }                    
        	}
            // Reached on every path, including the no-network and permission-request paths, so a
            // tap on connect always closes the popup.
            dismiss();
            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        	}
        });
    }

    public static ConnectToGooglePopup newInstance()
    {
        return new ConnectToGooglePopup();
    }

    @Override
    protected int getAnimationStyle()
    {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both fields are set before super.onCreate so they are already in place when Popup's own
        // onCreate runs.
        matchParent = true;
        dimAmount = 0.8F;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.connect_to_google_popup, container);
        if (rootView != null){
            bindButtons();
        }
        return rootView;
    }
}
