package biz.obralin.toonrunner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanRelativeLayout;

/**
 * Coming soon tile that stays invisible until its background bitmap loads; if loading fails it
 * stays hidden.
 */
public class ComingAttractionsView extends AlravanRelativeLayout implements Target {
    private static final String TAG = ComingAttractionsView.class.getSimpleName();

    public ComingAttractionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ComingAttractionsView(Context activity, String translationKey, String filename, int width, int height) {
        super(activity);

        // Keep it hidden until image loads
        setVisibility(View.INVISIBLE);

        LayoutInflater.from(activity).inflate(R.layout.coming_attractions, this);
        TextView comingSoonText = (TextView)findViewById(R.id.coming_attractions_text_big);
        TextView comingSoonLevel = (TextView)findViewById(R.id.coming_attractions_text_level);

        // Load the background image if one is given
        if (TextUtils.isEmpty(filename) == false) {

            // The image is resized only when both sizes are positive; otherwise it loads at its
            // own size.
            if (width > 0 && height > 0) {
                RequestCreator requestCreator = PatchingUtils.getRequestCreatorForPopulating(getContext(), filename);

                requestCreator.resize(width, height).into(this);
            } else {
                PatchingUtils.getRequestCreatorForPopulating(getContext(), filename).into(this);
            }
        }

        final String baseCopy = AlravanLocalization.Translate(translationKey);
        // The level line comes from the same key with "_2" appended, e.g. "ca_rr" uses "ca_rr_2".
        String levelUnlockText = AlravanLocalization.Translate(translationKey + "_2");

        comingSoonText.setText(baseCopy);
        comingSoonLevel.setText(levelUnlockText);

        // Substring sizing depends on the exact English copy; other languages only get one smaller
        // fixed size.
        if(AlravanLocalization.sharedInstance().getLanguageCode().equalsIgnoreCase("en")) {
            //Adjust text sizes for default language
            if(baseCopy.contains("Play as")) {

                if("ca_rr".equalsIgnoreCase(translationKey)) {
                    // The dimension is already in pixels, so it is applied in pixel units.
                    comingSoonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.coming_attractions_rr_textsize));
                }
                // Turn text into small play as, large name
                comingSoonText.setText( UIUtils.resizeSubstring(baseCopy, "Play as ", 0.5f) );
            }
            //Reduce Events text sizes so it fits within the height of the text field
            else if(baseCopy.contains("ALRAVAN EVENTS")) {
                //Reduce the size of the generic large event text
                comingSoonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.coming_attractions_events_textsize));

                //Set the text
                comingSoonText.setText( UIUtils.resizeSubstring(baseCopy, "TEST YOUR SKILLS ON", 0.4f) );
                comingSoonLevel.setText( UIUtils.resizeSubstring(levelUnlockText, "UNLOCK AT", 0.55f) );
            }

             //Reduce Costume text sizes so it fits within the height of the text field
            if(translationKey.equalsIgnoreCase("ca_costumes")) {
                //Reduce the size of the generic large costume text
                comingSoonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.coming_attractions_costumes_textsize));

                //Set the text
                comingSoonText.setText( UIUtils.resizeSubstring(baseCopy, "ARE HERE", 0.4f) );
                comingSoonLevel.setText( UIUtils.resizeSubstring(levelUnlockText, "UNLOCK AT", 0.55f) );
            }

            // ensure the text is aligned right and bottom
            comingSoonText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else {
            //Apply the hardcoded smaller text size for non english text
            comingSoonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.coming_attractions_non_english_textsize));
        }
        
        // resize the text on the text to fit the image
        fitTextToWidth(comingSoonText, width);

        // lift the level text off the bottom edge of the image
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)comingSoonLevel.getLayoutParams();
        // Example: a height of 200 lifts the level text 14 pixels.
        params.bottomMargin = (int)(0.07 * height);
        comingSoonLevel.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBitmapLoaded(android.graphics.Bitmap bitmap, Picasso.LoadedFrom from) {
        Drawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);

        // setBackground only exists from Jelly Bean on; older devices need the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackground(backgroundDrawable);
        }

        setVisibility(View.VISIBLE);
    }
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.e(TAG, "Failed to load bitmap for ComingAttractionsView");
    }
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

    // shrinks the text size until the text fits within the given width
    public void fitTextToWidth (TextView textView, int maxWidth) {
    	if (maxWidth > 0) {
	        Paint textPaint = new Paint();
	        Rect bounds = new Rect();
	        textPaint.setTypeface(textView.getTypeface());
	        
	        float textSize = textView.getTextSize();
	        textPaint.setTextSize(textSize);
	        String text = textView.getText().toString();
	        textPaint.getTextBounds(text, 0, text.length(), bounds);
	        while (bounds.width() > maxWidth) {
	        	textSize = textSize - 1;
	    	    textPaint.setTextSize(textSize);
	    	    textPaint.getTextBounds(text, 0, text.length(), bounds);
	    	}
	        // Pixel units are required because getTextSize() returns pixels; the default unit
	        // would rescale them.
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	}
    }
}
