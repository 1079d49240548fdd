/*
 * Supplies the controls page of the help pager. It passes false so the inflater does not attach
 * the view to container; the fragment manager adds the returned view.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bunnydash.looneytoonesdash202.R;

public class HelpControlsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_controls, container, false);
    }

}
