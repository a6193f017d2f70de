// Stand-in for Play services' tasks library: the side that completes a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Throws a plain IllegalStateException here, whereas Play services throws its subclass
     * DuplicateTaskCompletionException.
     */
    public void setResult(TResult result) {
        if (!task.finish(result, null, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception exception) {
        if (!task.finish(null, exception, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetCanceled() {
        return task.finish(null, null, true);
    }
}
