/*
 * An eager process-wide singleton holding ad sessions; a() returns it and b() exposes the
 * sessions.
 */
package com.iab.omid.library.startapp.b;

import com.iab.omid.library.startapp.adsession.b_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Registry of the ad sessions in this process.
 */
public class a_2 {
    private static final a_2 a = new a_2();
    private final ArrayList<b_2> b = new ArrayList<b_2>();
    
    public static a_2 a() {
        return a;
    }
    
    public Collection<b_2> b() {
        // A read-only view: writes through it throw, but later changes to the list show through.
        return Collections.unmodifiableCollection(this.b);
    }
}
