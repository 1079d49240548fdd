package com.meldelix.alravan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import biz.obralin.toonrunner.EngineTestHooks;
import biz.obralin.toonrunner.ShindigProgressPopup;
import biz.obralin.toonrunner.StarterPackPopup;
import com.bunny.ui.MyEpisodeActivity;
import com.bunny.ui.MyStoreCombinedActivity;
import com.meldelix.alravan.GameTestCase;
import com.meldelix.alravan.R;
import org.junit.Test;

public class MapExtrasTest extends GameTestCase {

    private static Fragment zonePopup(MyEpisodeActivity map, String tag) {
        return map.getCurrentFragment().getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void anActiveShindigShowsItsToasterWhoseTapOpensTheProgressPopup() {
        EngineTestHooks.setShindigActive(true);
        MyEpisodeActivity map = startOnEpisode(1);

        View toaster = map.findViewById(R.id.shindig_map_toaster);
        assertEquals(View.VISIBLE, toaster.getVisibility());

        toaster.performClick();
        idle(300);

        Fragment progress = zonePopup(map, "fragment_shindig_progress_popup");
        assertTrue(progress instanceof ShindigProgressPopup);
    }

    @Test
    public void theMotdButtonOpensTheStore() {
        EngineTestHooks.setMotdActive(true);
        MyEpisodeActivity map = startOnEpisode(1);

        View button = map.findViewById(R.id.motd_hud_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent store = nextStarted(map);
        assertEquals(MyStoreCombinedActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(0, store.getIntExtra("store_page", -1));
    }

    @Test
    public void aNeededDataSyncShowsItsViewOnTheMap() {
        EngineTestHooks.setDataSyncNeeded(true);
        MyEpisodeActivity map = startGame();

        assertEquals(View.VISIBLE, map.findViewById(R.id.data_sync_tower).getVisibility());
    }

    @Test
    public void anEligibleStarterPackVariantShowsTheStarterPackOnTheZone() {
        EngineTestHooks.setStarterPackVariant(2);
        MyEpisodeActivity map = startOnEpisode(1);

        assertTrue(zonePopup(map, "fragment_starter_pack") instanceof StarterPackPopup);
    }
}
