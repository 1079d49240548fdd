/*
 * Two Robolectric tests. One drives the static ESPAndroidAudioManager entry points the way the
 * engine does and checks that PauseAll and ResumeAll stop and restart a looping channel and a
 * one-shot channel together. The other hands two f objects to one c instance, both sharing a
 * recording b_2.b_3 implementation, and checks that its a(JSONObject) receives their JSON one at a
 * time, in the order they were handed over.
 */
package biz.obralin.ethanolaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iab.omid.library.startapp.walking.a.b_2;
import com.iab.omid.library.startapp.walking.a.c;
import com.iab.omid.library.startapp.walking.a.f;
import com.meldelix.alravan.GameTestCase;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AudioAndTaskQueueTest extends GameTestCase {

    @Test
    public void aSoundThatPlaysIsPausedWithTheOthers() throws Exception {
        startGame(); // the splash starts the audio manager
        // Every media source reports a 60000 ms duration, so neither clip ends on its own during
        // the test and IsPlaying reflects only the pause and resume calls.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Temporary files give Play paths that exist on disk.
        String music = File.createTempFile("music", ".ogg").getPath();
        String jump = File.createTempFile("jump", ".ogg").getPath();

        // As the engine drives it: one bank of two channels, a looping music and a sound effect.
        ESPAndroidAudioManager.SetSoundBanks(new int[] {2}, 1);
        int first = ESPAndroidAudioManager.Play(music, 0, 1f, 0f, 1f, true);
        int second = ESPAndroidAudioManager.Play(jump, 0, 1f, 0f, 1f, false);
        assertTrue(ESPAndroidAudioManager.IsPlaying(first) && ESPAndroidAudioManager.IsPlaying(second));

        ESPAndroidAudioManager.PauseAll();
        assertFalse(ESPAndroidAudioManager.IsPlaying(first) || ESPAndroidAudioManager.IsPlaying(second));

        ESPAndroidAudioManager.ResumeAll();
        assertTrue(ESPAndroidAudioManager.IsPlaying(first) && ESPAndroidAudioManager.IsPlaying(second));
    }

    @Test
    public void twoQueuedTasksRunInOrderAndPublishTheirState() throws Exception {
        final List<String> published = new ArrayList<>();
        // Keeps the last JSON for the getter and appends every published string, so the assertions
        // can check both the order and the count of deliveries.
        b_2.b_3 state = new b_2.b_3() {
            JSONObject last;

            public JSONObject a() { return last; }

            public void a(JSONObject json) {
                last = json;
                published.add(json.toString());
            }
        };
        c queue = new c();
        queue.a(new f(state, new HashSet<String>(), new JSONObject("{\"view\":1}"), 1.0));
        queue.a(new f(state, new HashSet<String>(), new JSONObject("{\"view\":2}"), 2.0));

        // The second task waits until the first has reported back on the main thread.
        Thread.sleep(300);
        // Waiting on the wall clock alone delivers only the first JSON. The second is expected
        // only once idle(500) has run, which is what makes the ordering observable.
        assertEquals(Arrays.asList("{\"view\":1}"), published);
        idle(500);
        assertEquals(Arrays.asList("{\"view\":1}", "{\"view\":2}"), published);
    }
}
