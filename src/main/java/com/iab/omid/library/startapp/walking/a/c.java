/*
 * a(b_2) registers this object as the task's completion callback and appends the task to the
 * deque. If no task is current, b() polls one and executes it. When that task finishes, the
 * callback a() clears the current task and polls the next one, so tasks run in insertion order.
 */
package com.iab.omid.library.startapp.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single-thread executor.
public final class c implements b_2.a_2 {
    private final ArrayDeque<b_2> c;
    private b_2 d;
    private final BlockingQueue<Runnable> a;
    private final ThreadPoolExecutor b;
    
    public c() {
        super();
        this.c = new ArrayDeque<b_2>();
        this.d = null;
        this.a = new LinkedBlockingQueue<Runnable>();
        // A core and maximum size of 1 with an unbounded queue means there is never more than one
        // worker thread.
        this.b = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.a);
    }
    
    private void b() {
        this.d = this.c.poll();
        if (this.d != null) {
            this.d.a(this.b);
        }
    }
    
    @Override
    public final void a() {
        this.d = null;
        this.b();
    }
    
    public final void a(final b_2 task) {
        task.a(this);
        this.c.add(task);
        // A task added while another is still running only waits in the deque until that task's
        // completion callback polls it.
        if (this.d == null) {
            this.b();
        }
    }
}
