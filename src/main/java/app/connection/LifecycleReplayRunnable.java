package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/**
 * Replays the lifecycle events a dispatcher has already passed through to a newly added callback.
 */
public final class LifecycleReplayRunnable implements Runnable {
    public final LifecycleCallback callback;
    public final String tag;
    public final LifecycleDispatcher lifecycle;

    /**
     * Creates a new replay runnable.
     *
     * @param lifecycle The lifecycle as an input.
     * @param callback The callback as an input.
     * @param tag The tag of the callback's saved state.
     */
    public LifecycleReplayRunnable(final LifecycleDispatcher lifecycle, final LifecycleCallback callback, final String tag) {
        this.callback = callback;
        this.tag = tag;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void run() {
        // Events are replayed in lifecycle order up to the dispatcher's state, read when this runs
        // rather than when it was posted. A state of 5 replays every step through onDestroy.
        if (lifecycle.getState() > 0) {
            // The callback gets only its own sub-bundle under its tag, or null when nothing was
            // saved.
            Bundle savedState = (lifecycle.getSavedBundle() != null) ? lifecycle.getSavedBundle().getBundle(tag) : null;
            callback.onCreate(savedState);
        }

        if (lifecycle.getState() >= 2) {
            callback.onStart();
        }

        if (lifecycle.getState() >= 3) {
            callback.onResume();
        }

        if (lifecycle.getState() >= 4) {
            callback.onStop();
        }

        if (lifecycle.getState() >= 5) {
            callback.onDestroy();
        }
    }
}
