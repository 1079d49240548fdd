/*
 * The background step passes super.b and the source's current JSON to d.b_2.b. If that returns
 * true the step yields null; otherwise it hands super.b to the source and yields its text. On the
 * main thread, a non-empty result goes with super.c to f().a of each session whose g() is in
 * super.a, and the superclass a(String) runs in every case.
 */
package com.iab.omid.library.startapp.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public final class f extends com.iab.omid.library.startapp.walking.a.a_2 {
    public f(final b_2.b_3 jsonSource, final HashSet<String> set, final JSONObject jsonObject, final double value) {
        super(jsonSource, set, jsonObject, value);
    }
    
    @Override
    protected final void a(final String s) {
        // TextUtils.isEmpty is true for null, so a skipped background step leaves every session
        // untouched.
        if (!TextUtils.isEmpty((CharSequence)s)) {
            final com.iab.omid.library.startapp.b.a_2 registry = com.iab.omid.library.startapp.b.a_2.a();
            if (registry != null) {
                for (final com.iab.omid.library.startapp.adsession.b_2 adSession : registry.b()) {
                    if (super.a.contains(adSession.g())) {
                        adSession.f().a(s, super.c);
                    }
                }
            }
        }
        super.a(s);
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        if (com.iab.omid.library.startapp.d.b_2.b(super.b, super.d.a())) {
            return null;
        }
        // The source receives super.b before its text is returned, so this happens only on the
        // non-skipped path.
        super.d.a(super.b);
        return super.b.toString();
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        this.a((String)o);
    }
}
