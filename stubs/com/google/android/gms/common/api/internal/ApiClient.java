// Stand-in for Play services' client internals: a client with its handler (field t), lock,
// connection callbacks (field u), current step, and the executor its connect tasks run on.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import app.connection.ReportTask;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApiClient {
    public final Handler t;
    public final Lock lock = new ReentrantLock();
    public final Executor executor;
    public final zabu u;
    public volatile zaba step;

    public ApiClient(Looper looper, Executor executor, zabu callbacks) {
        this.t = new Handler(looper);
        this.executor = executor;
        this.u = callbacks;
    }

    // Queues a report task to run on this client's handler
    public void d(ReportTask task) {
        t.post(() -> task.run(this));
    }
}
