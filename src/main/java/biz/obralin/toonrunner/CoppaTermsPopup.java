/*
 * Shows a terms popup with four buttons. Two of them only dismiss it and two call SDK.onShowMore;
 * each tap also plays the menu click sound. The view is inflated into the shared rootView, and the
 * buttons are wired only when inflation returns a view.
 */
package biz.obralin.toonrunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;
import com.alravan.engine.SDK;
import com.meldelix.alravan.AlravanJNI;

public class CoppaTermsPopup extends Popup
{

    public CoppaTermsPopup()
    {
    }

    private void openUrl(String url)
    {
        // Needs an attached fragment, since getActivity is null otherwise. startActivity throws if
        // no app can handle the URI.
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        getActivity().startActivity(browserIntent);
    }

    public static CoppaTermsPopup newInstance()
    {
        return new CoppaTermsPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.coppa_terms_popup,container);
        if (rootView != null)
        {
        	// The main button and the close button behave the same: both only dismiss.
        	rootView.findViewById(R.id.coppa_terms_popup_button).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }

                
            });
        	rootView.findViewById(R.id.coppa_terms_popup_close_button).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    dismiss();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }

                
            });
        	rootView.findViewById(R.id.terms_button_1).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                	// Both terms buttons call the same SDK.onShowMore, and neither dismisses the
                	// popup.
                	SDK.onShowMore();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }

                
            });
        	rootView.findViewById(R.id.terms_button_2).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                	SDK.onShowMore();
                    AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                }

                
            });
        }
        return rootView;
    }
}
