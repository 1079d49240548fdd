/*
 * Base for background tasks built on AsyncTask and run on an executor that the caller supplies.
 * When the background result arrives on the main thread, onPostExecute casts it to String and
 * passes it to a(String), which fires the completion callback if one is registered. c relies on
 * that callback to start its next task.
 */
package com.iab.omid.library.startapp.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b_2 extends AsyncTask {
    private a_2 a;
    protected final b_3 d;
    
    public b_2(final b_3 jsonSource) {
        super();
        this.d = jsonSource;
    }
    
    /**
     * Subclasses that override this must still call it, otherwise the completion callback never
     * fires.
     */
    protected void a(final String s) {
        if (this.a != null) {
            this.a.a();
        }
    }
    
    public final void a(final a_2 callback) {
        this.a = callback;
    }
    
    public final void a(final ThreadPoolExecutor threadPoolExecutor) {
        // An AsyncTask can be executed only once, so each instance may pass through here only one
        // time.
        this.executeOnExecutor(threadPoolExecutor);
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.a((String) o);
    }
    
    public interface b_3 {
        JSONObject a();
        
        void a(final JSONObject json);
    }
    
    public interface a_2 {
        void a();
    }
}
