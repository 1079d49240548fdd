/*
 * Immutable event reporting whether a friend request went out and the snuids it targeted; the list
 * reference is stored as given, not copied.
 */
package com.meldelix.alravan.events;

import java.util.List;

public class SentRequestToFriendsWithSnuidsEvent {
    private final boolean success;
    private final List<String> snuids;

    public SentRequestToFriendsWithSnuidsEvent(boolean success, List<String> snuids) {
        this.success = success;
        this.snuids = snuids;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<String> getSnuids() {
        return snuids;
    }
}
