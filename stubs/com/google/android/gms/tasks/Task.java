// Stand-in for Play services' tasks library: a result set once, whose listeners are called on
// completion, or at once when added after it.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    Task() {
    }

    boolean finish(TResult result, Exception exception, boolean canceled) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : toCall) {
            listener.onComplete(this);
        }
        return true;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        // Failure or cancellation gives IllegalStateException here, unlike Play services'
        // RuntimeExecutionException or CancellationException.
        if (exception != null || canceled) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /**
     * Listeners run on the thread that completes or adds them, unlike Play services, which calls
     * them on the main thread.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.result);
            }
        });
    }
}
