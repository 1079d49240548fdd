/*
 * Shows a helpful-tip card with a localized title. Its background image is loaded by Picasso,
 * using the view itself as the Target. The card stays invisible until onBitmapLoaded sets the
 * image as its background and shows it; a failed load only logs an error. For English, certain tip
 * keys get the title fitted to width and a key phrase moved onto its own line and resized.
 */
package biz.obralin.toonrunner;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanRelativeLayout;

public class HelpfulTipsView extends AlravanRelativeLayout implements Target {
    private static final String TAG = HelpfulTipsView.class.getSimpleName();

    private TextView titleView;

    /**
     * This is the layout-inflation constructor. It does not inflate helpful_tips, so titleView
     * stays unset and the card content comes only from the other constructor.
     */
    public HelpfulTipsView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public HelpfulTipsView(Context ctx, String inviteTitleName, String inviteImageUrl, int width, int height) {
        super(ctx);

        LayoutInflater.from(ctx).inflate(R.layout.helpful_tips, this);
        setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.helpful_tips_title_small);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.helpful_tips_title_small_textsize));
        // An empty URL starts no image request, so the card then stays invisible. The image is
        // resized only when both width and height are positive; otherwise it loads at its own
        // size.
        if (!TextUtils.isEmpty(inviteImageUrl)) {
            if (width > 0 && height > 0) {
                PatchingUtils.getRequestCreatorForPopulating(getContext(), inviteImageUrl)
                    .resize(width, height)
                    .into(this);
            } else {
                PatchingUtils.getRequestCreatorForPopulating(getContext(), inviteImageUrl)
                    .into(this);
            }
        }

        String invitesTranslationText = AlravanLocalization.Translate(inviteTitleName);
        titleView.setText(invitesTranslationText);

        // The tweaks below search for exact English phrases in the translated text. Other
        // languages, and English keys without a case here, get the non-English text size.
        if (AlravanLocalization.sharedInstance().getLanguageCode().equalsIgnoreCase("en")) {
            if (inviteTitleName.equalsIgnoreCase("ca_secret")) {
                // This fits the single-line translated text to width first. The phrase is then
                // moved to a new line and passed to UIUtils.resizeSubstring with factor 1.5.
                shrinkTextToWidth(titleView, width);
                invitesTranslationText = invitesTranslationText.replace("Special Abilities!", "\nSpecial Abilities!");
                CharSequence text = UIUtils.resizeSubstring(invitesTranslationText, "Special Abilities", 1.5f);
                titleView.setText(text);
            } else if (inviteTitleName.equalsIgnoreCase("ca_test_skills")) {
                shrinkTextToWidth(titleView, width);
                invitesTranslationText = invitesTranslationText.replace("Expert Paths!", "\nExpert Paths!");
                CharSequence text = UIUtils.resizeSubstring(invitesTranslationText, "Expert Paths!", 1.5f);
                titleView.setText(text);
            } else if (inviteTitleName.equalsIgnoreCase("ca_facebook")) {
                shrinkTextToWidth(titleView, width);
                invitesTranslationText = invitesTranslationText.replace("BONUS ALRAVAN BUCKS!", "\nBONUS ALRAVAN BUCKS!");
                CharSequence text = UIUtils.resizeSubstring(invitesTranslationText, "BONUS ALRAVAN BUCKS!", 1.5f);
                titleView.setText(text);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.helpful_tips_non_english_textsize));
            }

            // This check is separate from the chain above. So ca_cards first gets the non-English
            // size from that chain's else branch, then its own cards size, with its tail phrase on
            // a new line at factor 0.55.
            if (inviteTitleName.equalsIgnoreCase("ca_cards")) {
                invitesTranslationText = invitesTranslationText.replace("IN EACH EPISODE FOR BIG PRIZES!", "\nIN EACH EPISODE FOR BIG PRIZES!");
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.helpful_tips_title_cards_textsize));
                CharSequence text = UIUtils.resizeSubstring(invitesTranslationText, "IN EACH EPISODE FOR BIG PRIZES!", 0.55f);
                titleView.setText(text);
            }
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.helpful_tips_non_english_textsize));
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        BitmapDrawable bmDrawable = new BitmapDrawable(getResources(), bitmap);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(bmDrawable);
        } else {
            setBackground(bmDrawable);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        Log.e(TAG, "Failed to load bitmap for HelpfulTipsView");
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    /**
     * Lowers the pixel font size one step at a time until the measured text bounds fit maxWidth,
     * then applies that size. For example, text 300 px wide at 40 px with maxWidth 250 is
     * remeasured at 39, then 38, and so on. A maxWidth of 0 or less leaves the size unchanged.
     */
    public void shrinkTextToWidth(TextView textView, int maxWidth) {
        if (maxWidth > 0) {
            Paint p = new Paint();
            Rect r = new Rect();
            p.setTypeface(textView.getTypeface());
            float fontSize = textView.getTextSize();
            p.setTextSize(fontSize);
            String text = textView.getText().toString();
            p.getTextBounds(text, 0, text.length(), r);
            while (r.width() > maxWidth) {
                fontSize--;
                p.setTextSize(fontSize);
                p.getTextBounds(text, 0, text.length(), r);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }
}
