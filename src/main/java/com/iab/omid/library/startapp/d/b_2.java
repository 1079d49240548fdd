package com.iab.omid.library.startapp.d;

import org.json.JSONObject;

public final class b_2 {
    /**
     * Whether two view states are the same: both null, or both serialize to the same text.
     */
    public static boolean b(final JSONObject first, final JSONObject second) {
        if (first == null || second == null) {
            // Two nulls count as equal. One null and one object always differ.
            return first == second;
        }
        return first.toString().equals(second.toString());
    }
}
