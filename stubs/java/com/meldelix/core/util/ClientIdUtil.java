/*
 * Stand-in for the maker's SDK class com.meldelix.core.util.ClientIdUtil (not served by any
 * registry). Records the app's client id for the SDK's server calls; here it is only kept.
 */
package com.meldelix.core.util;

import android.content.Context;

public final class ClientIdUtil {

    private static int sClientId;

    private ClientIdUtil() {
    }

    public static void setClientId(Context ctx, int clientId) {
        sClientId = clientId;
    }
}
