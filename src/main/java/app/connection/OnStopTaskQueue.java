package app.connection;

import android.app.Activity;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle callback that queues tasks to run when the owning activity is stopped.
 */
public final class OnStopTaskQueue extends LifecycleCallback {
    /**
     * Guarded by this object's monitor. onStop swaps in a new list rather than clearing this one.
     */
    public List pendingTasks = new ArrayList();

    /** Creates a task queue and registers it with the given fragment.
     *
     * @param fragment The lifecycle fragment to register with.
     */
    public OnStopTaskQueue(LifecycleFragment fragment) {
        super(fragment);
        // forActivity looks up this same tag to reuse the registered queue.
        a.addCallback("LifecycleObserverOnStop", this);
    }

    /**
     * Returns the task queue registered for the given activity, creating it if needed.
     */
    public static OnStopTaskQueue forActivity(Activity activity) {
        // Locking on the activity keeps two callers from both finding no queue and each creating
        // one.
        synchronized (activity) {
            LifecycleFragment fragment = getFragment(activity);
            OnStopTaskQueue queue = fragment.getCallbackOrNull("LifecycleObserverOnStop", OnStopTaskQueue.class);
            if (queue == null) {
                queue = new OnStopTaskQueue(fragment);
            }

            return queue;
        }
    }

    /**
     * Enqueues a new Runnable to execution.
     *
     * @param runnable Runnable to be executed by this queue.
     */
    public final void enqueue(Runnable runnable) {
        addTask(runnable);
    }

    /**
     * Adds task to queue.
     *
     * @param runnable The runnable to be executed by this queue.
     */
    public final synchronized void addTask(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    /**
     * Runs and clears the queued tasks when the activity is stopped.
     */
    @Override
    public final void onStop() {
        List tasks;
        synchronized (this) {
            // The list is swapped under the lock and run outside it. A task may enqueue more work
            // without blocking, and that work waits for the next onStop. Tasks run in the order
            // they were added.
            tasks = this.pendingTasks;
            this.pendingTasks = new ArrayList();
        }

        for (Object o : tasks) {
            ((Runnable) o).run();
        }
    }
}
