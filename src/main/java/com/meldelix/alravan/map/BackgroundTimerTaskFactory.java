package com.meldelix.alravan.map;

import com.meldelix.alravan.events.EpisodeZoneFragmentUpdateTimerEvent;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

/**
 * Makes the zone map's once-a-second timer task. Each tick posts EpisodeZoneFragmentUpdateTimerEvent,
 * on which the zone refreshes lives, currency, badges and the event timers.
 */
public class BackgroundTimerTaskFactory {

    public static TimerTask getBackroundTimerTask() {
        // A new task every call, because a TimerTask can be scheduled only once and a cancelled
        // one can't be reused.
        return new TimerTask() {
            @Override
            public void run() {
                // Posted from the Timer's thread, not the main thread.
                EventBus.getDefault().post(new EpisodeZoneFragmentUpdateTimerEvent());
            }
        };
    }
}
