/*
 * Background task that calls the source's a(JSONObject) with null and returns null as its result.
 */
package com.iab.omid.library.startapp.walking.a;

public final class d extends b_2 {
    public d(final b_2.b_3 jsonSource) {
        super(jsonSource);
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        this.d.a(null);
        return null;
    }
}
