/*
 * Builds a tip card: it inflates generic_tips, sets the translated tip text, and then loads an
 * image through a Picasso RequestCreator from PatchingUtils, with the view itself as the Target.
 * The loaded bitmap becomes the card's background, and the card becomes visible only then; if the
 * load fails, the card stays invisible and only a log line is written.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Bitmap;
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

public class GenericTipsView extends AlravanRelativeLayout implements Target {
    private final static String logTag = GenericTipsView.class.getSimpleName();

    /**
     * This constructor, used when the view is inflated from XML, does not inflate generic_tips and
     * so does not set up the tip content.
     */
    public GenericTipsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GenericTipsView(Context context, String content, String imageName, int width, int height) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.generic_tips, this);

        // invisible until the image loads
        setVisibility(View.INVISIBLE);

        TextView tipText = (TextView)findViewById(R.id.generic_tips_content);
        // content is a localization key, not display text.
        tipText.setText(AlravanLocalization.Translate(content));

        TextView tipTitle = (TextView)findViewById(R.id.generic_tips_title);
        float frame_height_constrained = context.getResources().getDimension(R.dimen.generic_tips_title_text_size);
        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, frame_height_constrained);

        // Fall back to the generic image when none is given
        if (TextUtils.isEmpty(imageName)) { imageName = "tip_generic.jpg"; }

        // The image is resized to the body's size only when both sides are known and positive; a
        // body not yet laid out reports 0 and gets the image at its natural size.
        if (width > 0 && height > 0) {
            PatchingUtils.getRequestCreatorForPopulating(getContext(), imageName)
                    .resize(width,height)
                    .into(this);
        } else {
            PatchingUtils.getRequestCreatorForPopulating(getContext(), imageName)
                    .into(this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Drawable image = new BitmapDrawable(getResources(), bitmap);

        // setBackground exists only from API 16 on, so older devices use the older setter.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(image);
        } else {
            setBackground(image);
        }

        setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // The card stays INVISIBLE here, so a failed image hides the whole tip, text included.
        Log.e(logTag, "Failed to load bitmap for GenericTipView");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolder) {}
}
