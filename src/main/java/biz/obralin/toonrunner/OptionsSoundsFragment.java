/*
 * Builds the sound options screen with two checkbox rows, one for sound effects and one for music,
 * and keeps each checkbox in step with the native audio volumes. onCreateView inflates both rows
 * into the scrolling list and stores them in fields. onResume then calls refreshVolumeItems, which
 * reads the current volumes and attaches click handlers, so the rows must exist before the first
 * resume. Each toggle sets its volume to exactly 0 or 1, writes it to the app's private
 * preferences file and plays a menu click.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.ethanolaudio.ESPAndroidAudioManager;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;

public class OptionsSoundsFragment extends Fragment {

    /**
     * Row for sound effects, created in onCreateView and rebound by refreshVolumeItems on every
     * resume.
     */
    private OptionsItemLayout sfxItem;
    private OptionsItemLayout musicItem;

    /** Helper to refresh the screen when the model has changed.
     */
    private void refreshVolumeItems() {
        // Any volume above zero counts as on, so a level such as 0.5 still shows as checked;
        // toggling then forces it to 1.0 or 0.0.
        final boolean sfxSelected = (AlravanJNI.getSFXVol() > 0f);
        sfxItem.setCheckBoxOption(sfxSelected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");

                // The cast requires the clicked view to be a CheckBox. A CompoundButton toggles
                // before it calls its click listener, so isChecked already holds the state the
                // user just chose.
                boolean isChecked = ((CheckBox) view).isChecked();
                float vol = isChecked ? 1.0f : 0.0f;
                AlravanJNI.setSFXVol(vol);

                Context c = ToonApplication.getAppContext();
                SharedPreferences.Editor editor = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                editor.putFloat(c.getString(R.string.sfx_volume_key), vol);
                // commit writes to storage synchronously and returns only after the write, unlike
                // apply.
                editor.commit();
            }
        });


        final boolean musicSelected = (AlravanJNI.getBGMVol() > 0f);
        musicItem.setCheckBoxOption(musicSelected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");

                boolean isChecked = ((CheckBox)view).isChecked();
                float vol = isChecked ? 1.0f : 0.0f;

                // Only the enable path touches the audio manager; unchecking relies on the zero
                // volume alone.
                if (vol > 0f) {
                    // Explicitly enable audio here.
                    ESPAndroidAudioManager.EnableAudio();
                }

                AlravanJNI.setBGMVol(vol);

                Context c = ToonApplication.getAppContext();
                SharedPreferences.Editor editor = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                editor.putFloat(c.getString(R.string.bgm_volume_key), vol);
                editor.commit();

                if (vol > 0f) {
                    // Restarts the map music once music is switched on, after the volume and
                    // preference are saved; the -1 argument is passed straight to the native call.
                    AudioWrapperJNI.PlaySoundGroupEvent("Menu", "MapMusic", -1);
                }
            }
        });
    }

    /** Factory for the fragment's view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.options_scrolling_subsection, container, false);

        LinearLayout linLayout = (LinearLayout)v.findViewById(R.id.options_sub_linearlayout);

        // SFX options
        sfxItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item,linLayout,false);
        // Row titles are looked up by key in the localization table, so the visible text follows
        // the current language.
        sfxItem.setText(AlravanLocalization.Translate("sound_fx"));
        linLayout.addView(sfxItem);

        // Music options
        musicItem = (OptionsItemLayout)inflater.inflate(R.layout.options_item,linLayout,false);
        musicItem.setText(AlravanLocalization.Translate("music"));
        linLayout.addView(musicItem);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading the volumes on every resume picks up changes made while the fragment was off
        // screen, and rebinds fresh listeners.
        refreshVolumeItems();
    }

}
