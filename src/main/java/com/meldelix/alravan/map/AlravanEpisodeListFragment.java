/*
 * The zone and FTUE flag travel in the argument bundle set by newInstance and are read back in
 * onCreateView, so they survive the fragment being re-created. The hosting activity becomes the
 * listener only if it implements EpisodeListListener, and the reference is dropped on detach. Row
 * position and zone id differ by one throughout: position 0 is zone 1.
 */
package com.meldelix.alravan.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.obralin.toonrunner.ToonInGameJNI;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.managers.AlravanSharedPreferences;

/**
 * The list of episodes (zones), one row per zone the engine has, with a lock on the zones not
 * unlocked yet. A tap on a row reports the episode to the hosting activity. The list opens at the
 * given zone; on the first visit (FTUE) that zone's row blinks until a row is tapped.
 */
public class AlravanEpisodeListFragment extends Fragment {

    public static final String TAG = AlravanEpisodeListFragment.class.getSimpleName();
    private static final String ZONE_ID = "ZONE_ID";
    private static final String SHOW_FTUE = "SHOW_FTUE";

    /**
     * Implemented by the activity that hosts the list.
     */
    public interface EpisodeListListener {
        /**
         * Receives the 1-based episode id of the tapped row.
         */
        void onEpisodeSelected(int episodeId);
    }

    private EpisodeListListener mListener;
    private int mZoneId;
    private boolean mShowFtue;

    /**
     * Use this factory rather than the constructor; a fragment made without it has no arguments,
     * so it keeps zone 0 and no FTUE and opens at the top.
     */
    public static AlravanEpisodeListFragment newInstance(int zoneId, boolean showFtue) {
        AlravanEpisodeListFragment fragment = new AlravanEpisodeListFragment();
        Bundle args = new Bundle();
        args.putInt(ZONE_ID, zoneId);
        args.putBoolean(SHOW_FTUE, showFtue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves mListener null, and taps then only
        // play the sound and mark the FTUE as seen.
        if (activity instanceof EpisodeListListener) {
            mListener = (EpisodeListListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_episode_list, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Becomes -1 when the key is missing; the check below then skips the scroll.
            mZoneId = args.getInt(ZONE_ID, -1);
            mShowFtue = args.getBoolean(SHOW_FTUE, false);
        }

        ListView list = (ListView) view.findViewById(R.id.map_episode_list);
        list.setAdapter(new EpisodeAdapter(inflater));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                // Stops the tapped row's blink; the saved FTUE flag does not change mShowFtue
                // here, which comes only from the arguments.
                row.clearAnimation();
                AlravanSharedPreferences.setSeenEpisodeListFTUE();
                if (mListener != null) {
                    // Converts the 0-based row position to the 1-based episode id: the third row,
                    // position 2, reports episode 3.
                    mListener.onEpisodeSelected(position + 1);
                }
            }
        });
        // Zone ids start at 1; an unknown zone (-1) opens the list at its top.
        if (mZoneId > 0) {
            // Zone 5, for example, scrolls the list to position 4, the fifth row.
            list.setSelection(mZoneId - 1);
        }

        return view;
    }

    private class EpisodeAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        EpisodeAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            // The row count is read from the engine on each call rather than fixed when the
            // adapter is made.
            return ToonInGameJNI.getNumberOfZones();
        }

        @Override
        public Object getItem(int position) {
            // The item is the 1-based zone id of the row, matching the id passed to the listener.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            // The row id is also the 1-based zone id, so position 0 has id 1.
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row comes back with the previous zone's state, so every view property set
            // below must be set again for this zone.
            if (row == null) {
                row = mInflater.inflate(R.layout.map_episode_list_item, parent, false);
            }
            int zoneId = position + 1;

            ((TextView) row.findViewById(R.id.map_episode_list_item_number)).setText(String.valueOf(zoneId));
            // The lock is set explicitly in both cases, so a recycled row never keeps the previous
            // zone's lock state.
            row.findViewById(R.id.map_episode_list_item_lock).setVisibility(
                    ToonInGameJNI.getZoneUnlocked(zoneId) ? View.GONE : View.VISIBLE);

            // Clearing first matters because rows are recycled: a row that blinked for the FTUE
            // zone would otherwise keep blinking after being rebound to another zone.
            row.clearAnimation();
            if (mShowFtue && zoneId == mZoneId) {
                // Fades from full opacity to 40% over 500 ms and back, repeating until a tap or a
                // rebind clears it.
                AlphaAnimation blink = new AlphaAnimation(1.0f, 0.4f);
                blink.setDuration(500);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(Animation.INFINITE);
                row.startAnimation(blink);
            }
            return row;
        }
    }
}
