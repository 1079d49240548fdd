/*
 * Event whose public, mutable flag reports whether native library loading succeeded.
 */
package com.meldelix.alravan.events;

public class NativeLibrariesLoadedEvent {
    public boolean successful;

    public NativeLibrariesLoadedEvent(boolean successful) {
        this.successful = successful;
    }
}
