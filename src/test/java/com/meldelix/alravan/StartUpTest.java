package com.meldelix.alravan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import com.bunny.ui.MyEpisodeActivity;
import org.junit.Test;

public class StartUpTest extends GameTestCase {

    @Test
    public void launcherLoadsTheGameAndStartsTheMap() {
        MyEpisodeActivity map = startGame();
        assertFalse(map.isFinishing());
        assertNotNull(map.findViewById(R.id.episode_frame_layout));
    }

    @Test
    public void notificationDataThatIsNotJsonIsDroppedAndStartUpGoesOn() {
        MyEpisodeActivity map = startGame(new Intent().putExtra("userData", "not json {"));
        assertFalse(map.isFinishing());
    }
}
