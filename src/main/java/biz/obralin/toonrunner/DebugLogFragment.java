/*
 * A full-screen debug dialog that shows the complete log text fetched from ToonInGameJNI. Tapping
 * anywhere on the root view dismisses it.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bunnydash.looneytoonesdash202.R;

public class DebugLogFragment extends DialogFragment {
    public static DebugLogFragment newInstance() {
        return new DebugLogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same translucent, title-less fullscreen style as the experiments dialog.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.debug_log, container);
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        TextView debugText = (TextView) rootView.findViewById(R.id.debug_log_text);
        // The log is read once, when the view is created, and does not update while the dialog
        // stays open.
        String fullLog = ToonInGameJNI.getFullLog();
        debugText.setText(fullLog);

        return rootView;
    }
}
