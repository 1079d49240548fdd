package biz.obralin.toonrunner;

import com.meldelix.alravan.events.MapPopupEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * The map's queue of start-up popups, shown one at a time in the order they were added. When a
 * popup closes (MapPopupEvent.POPUP_CLOSING) the next one is shown; when a run of popups has
 * ended, MapPopupEvent.POPUPS_DONE is posted.
 */
public class MapPopupManager {

    /**
     * Shows one queued popup.
     */
    public interface MapPopupCallback {
        void doShow();
    }

    private final LinkedList<MapPopupCallback> callbacks = new LinkedList<MapPopupCallback>();

    /**
     * True from the first popup of a run until the queue is found empty.
     */
    public boolean isShowingPopups = false;

    public MapPopupManager() {
        // The manager is registered on creation, so release must be called to unregister it from
        // the bus.
        EventBus.getDefault().register(this);
    }

    public void addCallback(MapPopupCallback callback) {
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public boolean isQueueEmpty() {
        return callbacks.isEmpty();
    }

    public void showNextPopup() {
        MapPopupCallback next = callbacks.poll();
        if (next == null) {
            // POPUPS_DONE is posted once per run. Calling this on an empty queue outside a run
            // posts nothing.
            if (isShowingPopups) {
                isShowingPopups = false;
                EventBus.getDefault().post(new MapPopupEvent(MapPopupEvent.EventType.POPUPS_DONE));
            }
            return;
        }

        // The flag is set before doShow, so a popup that closes during doShow still moves the
        // queue on.
        isShowingPopups = true;
        next.doShow();
    }

    /**
     * EventBus calls this on the main thread, based on the method name.
     */
    public void onEventMainThread(MapPopupEvent event) {
        // Any popup that closes while a run is showing moves the queue on.
        if (event.eventType == MapPopupEvent.EventType.POPUP_CLOSING && isShowingPopups) {
            showNextPopup();
        }
    }

    /**
     * The manager is unregistered first, so no closing event can show a popup after release.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        callbacks.clear();
        isShowingPopups = false;
    }
}
