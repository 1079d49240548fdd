/*
 * A spinner command with one of three types.
 */
package com.meldelix.alravan.events;

public class BoostSpinnerEvent {
    public enum BoostSpinnerEventType {
        StartSpinning, StopSpinning, PopupRunButton
    }

    public BoostSpinnerEventType EventType;

    /**
     * The constructor is private, so the three factories below are the only way to create the
     * event and each event gets exactly one type.
     */
    private BoostSpinnerEvent(BoostSpinnerEventType eventType) {
        EventType = eventType;
    }

    /**
     * Starting, stopping and the run-button popup each have their own factory.
     */
    public static BoostSpinnerEvent newStartSpinningEvent() {
        return new BoostSpinnerEvent(BoostSpinnerEventType.StartSpinning);
    }

    public static BoostSpinnerEvent newStopSpinningEvent() {
        return new BoostSpinnerEvent(BoostSpinnerEventType.StopSpinning);
    }

    public static BoostSpinnerEvent newPopupRunButtonEvent() {
        return new BoostSpinnerEvent(BoostSpinnerEventType.PopupRunButton);
    }
}
