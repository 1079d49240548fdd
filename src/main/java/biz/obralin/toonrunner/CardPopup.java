/*
 * Shows the details of one card: its hi-res image, localized title, the level it was found on, its
 * episode name and its aired date. newInstance stores the card index both in a field and in the
 * argument bundle. onCreateView rereads the index from the arguments before binding, so a fragment
 * rebuilt by the system without newInstance still shows the right card. Tapping anywhere on the
 * popup plays a click and dismisses it.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.sdk.loc.localization.Formatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CardPopup extends Popup {
	/**
	 * The zero-based card index passed to native calls. The localization keys use this index plus
	 * one.
	 */
	private int cardIndex;
	
	public static CardPopup newInstance(int cardIndex){
		CardPopup popup = new CardPopup();
		popup.cardIndex = cardIndex;
		Bundle args = new Bundle();
		// Arguments are kept when the fragment is recreated, while a plain field would reset to 0.
		args.putInt("cardIndex", cardIndex);
		popup.setArguments(args);
		return popup;
	}
	
	private void setClickListener(){
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				dismiss();				
			}
		});
	}

	public void bindCardDetails() {	
		
		String imageFileName = ToonInGameJNI.getCardHiResImageFileName(this.cardIndex);
		// Keys are one-based, so card index 0 reads the "cardTitle_1" and "cardEpisodeName_1"
		// strings.
		String titleLocalizedText = "cardTitle_" + (this.cardIndex + 1);
		String episodeLocalizedText = "cardEpisodeName_" + (this.cardIndex + 1);
		
		int foundLevelInt = ToonInGameJNI.getCardFoundLevel(this.cardIndex);
		String airedDateString = ToonInGameJNI.getAired(this.cardIndex);		
		
		// Reference the views
		ImageView cardImage = (ImageView) rootView.findViewById(R.id.card_popup_image);
		TextView nameText = (TextView) rootView.findViewById(R.id.card_popup_name_text);
		TextView foundlevelText = (TextView) rootView.findViewById(R.id.card_popup_foundlevel_text);
		TextView episodeName = (TextView) rootView.findViewById(R.id.card_popup_episode_text);
		TextView airedDate = (TextView) rootView.findViewById(R.id.card_popup_aired_text);
		
		// Load and set the card image
		try{
			// An OutOfMemoryError while loading the image is caught and logged, so the text fields
			// below are still filled in.
			PatchingUtils.populateWithImage(getActivity(), imageFileName, cardImage, R.drawable.deck_back_bb_dim);
		}
		catch(OutOfMemoryError e){			
			com.meldelix.core.util.Log.e("fragment_card", e.toString());
			MeldelixCrashManager.logHandledException(e);
		}
		
		// Parse and format aired date
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);		
		Date airedDateObj;
		
		try {
			airedDateObj = sdf.parse(airedDateString);
		} catch (ParseException e) {
			e.printStackTrace();
			// If the string does not parse, the current date is used, so the label shows today
			// instead of failing.
			airedDateObj = new Date();
		}
		
		Formatter localizedFormatter = new Formatter(AlravanLocalization.sharedInstance());		
		// The parsed date is formatted again in the game's active localization, using its
		// "longDate" style.
		String formattedDateStr = localizedFormatter.formatDate(airedDateObj, "longDate");
		
		nameText.setText(AlravanLocalization.Translate(titleLocalizedText));
		// The found level number fills the "level" placeholder of the "found_level" string.
		foundlevelText.setText(AlravanLocalization.Translate("found_level", "level", foundLevelInt));
		episodeName.setText(AlravanLocalization.Translate(episodeLocalizedText));
		airedDate.setText(AlravanLocalization.Translate("airdate", new Object[]{"airdate", formattedDateStr}));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(getArguments() != null){
			// When the key is absent, the value already held in the field is kept.
			this.cardIndex = getArguments().getInt("cardIndex", this.cardIndex);
		}
		this.rootView = inflater.inflate(R.layout.card_popup, container);
		
		if(rootView != null){
			this.setClickListener();
			this.bindCardDetails();
		}
		
		return this.rootView;
	}	
}
