/*
 * A full-screen debug dialog that lists the experiment names from AlravanExperiments, one per
 * line, in a scrollable text view with a close button. Names ending in an asterisk are drawn bold
 * and blue so they stand out.
 */
package biz.obralin.toonrunner;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanExperiments;

public class DebugExperimentFragment extends DialogFragment {
    public static DebugExperimentFragment newInstance() {
        return new DebugExperimentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent fullscreen theme with no title bar lets the list overlay whatever screen
        // is underneath.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.debug_experiments, container);
        if (rootView != null) {
            rootView.findViewById(R.id.debug_experiments_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            String[] experiments = AlravanExperiments.getExperiments();
            SpannableStringBuilder experimentsString = new SpannableStringBuilder();
            for (String experiment : experiments) {
                // Each name is appended together with its newline before any styling, so the span
                // ranges below are counted back from the builder's new end.
                experimentsString.append(experiment + "\n");
                // Highlight experiments marked with a trailing asterisk
                if (experiment.endsWith("*")) {
                    // Both spans cover experiment.length() characters ending at the builder's
                    // current end. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading onto the
                    // names appended after this one.
                    experimentsString.setSpan(new StyleSpan(Typeface.BOLD), experimentsString.length() - experiment.length(), experimentsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    experimentsString.setSpan(new ForegroundColorSpan(Color.BLUE), experimentsString.length() - experiment.length(), experimentsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            TextView debugText = (TextView)rootView.findViewById(R.id.debug_experiments_text);
            // ScrollingMovementMethod lets a long list scroll inside the TextView itself.
            debugText.setMovementMethod(new ScrollingMovementMethod());
            debugText.setText(experimentsString);
        }

        return rootView;
    }
}
