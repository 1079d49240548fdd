package com.iab.omid.library.startapp.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Publish task: carries a state JSON, the ids of the ad sessions it is for and its timestamp.
 */
public abstract class a_2 extends b_2 {
    protected final HashSet<String> a;
    /**
     * Unlike the ids, the JSON is held rather than copied, so changes made to it still reach a
     * queued task.
     */
    protected final JSONObject b;
    protected final double c;
    
    /**
     * The ids are copied, so later changes to the caller's set do not reach a task that is still
     * queued.
     */
    public a_2(final b_2.b_3 jsonSource, final HashSet<String> set, final JSONObject jsonObject, final double value) {
        super(jsonSource);
        this.a = new HashSet<String>(set);
        this.b = jsonObject;
        this.c = value;
    }
}
