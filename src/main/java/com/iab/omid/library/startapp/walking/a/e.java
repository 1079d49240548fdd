/*
 * The background step returns the text of super.b. On the main thread, a(String) goes through the
 * sessions from b() of the static a() result and, for each session whose g() is in super.a, calls
 * f().b with that text and super.c. It then defers to the superclass a(String).
 */
package com.iab.omid.library.startapp.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public final class e extends com.iab.omid.library.startapp.walking.a.a_2 {
    public e(final b_2.b_3 jsonSource, final HashSet<String> set, final JSONObject jsonObject, final double value) {
        super(jsonSource, set, jsonObject, value);
    }
    
    @Override
    protected final void a(final String s) {
        final com.iab.omid.library.startapp.b.a_2 registry = com.iab.omid.library.startapp.b.a_2.a();
        // A null from a() skips every session, but the superclass call below still runs.
        if (registry != null) {
            for (final com.iab.omid.library.startapp.adsession.b_2 adSession : registry.b()) {
                if (super.a.contains(adSession.g())) {
                    adSession.f().b(s, super.c);
                }
            }
        }
        super.a(s);
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        return super.b.toString();
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        this.a((String)o);
    }
}
