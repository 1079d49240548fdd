package com.iab.omid.library.startapp.adsession;

import com.iab.omid.library.startapp.publisher.AdSessionStatePublisher;

import java.util.UUID;

/**
 * An ad session: its own id and the publisher that sends its state to the ad's web view.
 */
public class b_2 {
    /**
     * Each session gets its own random UUID when it is created. g returns it, and it never changes
     * afterwards.
     */
    private final String a = UUID.randomUUID().toString();
    private final AdSessionStatePublisher b;
    
    public b_2(final AdSessionStatePublisher publisher) {
        this.b = publisher;
    }
    
    public AdSessionStatePublisher f() {
        return this.b;
    }
    
    public String g() {
        return this.a;
    }
}
