/*
 * Shows a popup with an optional title, subtitle, image and button text, all passed through the
 * arguments bundle. newInstance stores only the values that are given, and onCreateView hides each
 * view whose key is missing. The confirm button and a touch outside the popup both dismiss it.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;

public class GenericDialogFragment extends Popup {

    //Log Tag
    private static final String logTag = GenericDialogFragment.class.getSimpleName();

    public static GenericDialogFragment newInstance(String title, String subtitle, int drawableId, String buttonText, boolean hideImage) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("title", title);
        }
        if (subtitle != null) {
            bundle.putString("subtitle", subtitle);
        }
        // drawable_id is always stored, so in practice only hide_image hides the image.
        bundle.putInt("drawable_id", drawableId);
        if (buttonText != null) {
            bundle.putString("button_text", buttonText);
        }
        // Stored only when true, so the key's presence alone means hide.
        if (hideImage) {
            bundle.putBoolean("hide_image", hideImage);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PopupSpringAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These Popup fields are set before super.onCreate runs.
        matchParent = true;
        dimAmount = 0.85f;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        View view =  inflater.inflate(R.layout.generic_popup, container);

        TextView title = (TextView) view.findViewById(R.id.text_popup_title);
        TextView subtext = (TextView) view.findViewById(R.id.text_popup_subtext);
        ImageView image = (ImageView) view.findViewById(R.id.image_popup);
        Button confirmButton = (Button) view.findViewById(R.id.button_popup_confirm);
        Bundle bundle = getArguments();

        if (bundle.containsKey("title")) {
            title.setText(bundle.getString("title"));
        } else {
            Log.d(logTag, "Bundle does not contain value for title!?");
            title.setVisibility(View.GONE);
        }
        if (bundle.containsKey("subtitle")) {
            subtext.setText(bundle.getString("subtitle"));
        } else {
            Log.d(logTag, "Bundle does not contain value for subtitle!?");
            subtext.setVisibility(View.GONE);
        }
        if (bundle.containsKey("hide_image") || !bundle.containsKey("drawable_id")) {
            Log.d(logTag, "Bundle does not contain value for image!?");
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(bundle.getInt("drawable_id"));
        }
        // When no text was given, the button keeps the label from the generic_popup layout.
        if (bundle.containsKey("button_text")) {
            confirmButton.setText(bundle.getString("button_text"));
        } else {
            Log.d(logTag, "Bundle does not contain value for button text!?");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
