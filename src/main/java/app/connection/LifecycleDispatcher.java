package app.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.common.zzg;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps lifecycle callbacks by tag and dispatches the host's lifecycle events to them.
 */
public final class LifecycleDispatcher {
    /**
     * Single get, put and containsKey calls are synchronized. The dispatch loops iterate without
     * holding the map's lock.
     */
    public final Map callbacks = Collections.synchronizedMap(new ArrayMap());
    /**
     * The last bundle passed to dispatchCreate. It is kept so that callbacks added later receive
     * their saved state on replay.
     */
    public Bundle savedBundle;

    // Lifecycle state: 0 none, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed
    public int state = 0;

    /**
     * Retrieves the callback registered under the given tag.
     *
     * @param tag The tag to look up.
     * @param theClass The class to cast the callback to.
     */
    public final LifecycleCallback getCallback(final String tag, final Class theClass) {
        // Returns null when no callback has the tag. Throws ClassCastException when the stored
        // callback is not a theClass.
        return (LifecycleCallback) theClass.cast(callbacks.get(tag));
    }

    /**
     * Registers a callback and replays the events already dispatched.
     *
     * @param tag The tag to register the callback under.
     * @param callback The callback as an input.
     */
    public final void addCallback(final String tag, final LifecycleCallback callback) {
        // Tags are unique. A duplicate throws before the map is touched, so the first callback
        // stays registered.
        if (callbacks.containsKey(tag)) {
            throw new IllegalArgumentException("LifecycleCallback with tag " + tag + " already added to this fragment.");
        }

        callbacks.put(tag, callback);
        // A callback added after onCreate has missed events, so they are replayed. Posting with
        // the main looper defers the replay until after addCallback returns.
        if (state > 0) {
            new zzg(Looper.getMainLooper()).post(new LifecycleReplayRunnable(this, callback, tag));
        }
    }

    /**
     * Returns whether onCreate has been dispatched.
     */
    public final boolean isCreated() {
        return state > 0;
    }

    /**
     * Returns whether onStart has been dispatched.
     */
    public final boolean isStarted() {
        return state >= 2;
    }

    /**
     * Dispatches onCreate to all callbacks with their saved state.
     */
    public final void dispatchCreate(Bundle savedInstanceState) {
        // State and bundle are stored before any callback runs, so a replay posted meanwhile uses
        // them.
        this.state = 1;
        this.savedBundle = savedInstanceState;
        Iterator iterator = callbacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            LifecycleCallback callback = (LifecycleCallback) entry.getValue();
            // Each callback gets only the sub-bundle under its tag. It gets null when there is no
            // saved state or no entry for the tag.
            Bundle bundle = (savedInstanceState != null) ? savedInstanceState.getBundle((String) entry.getKey()) : null;
            callback.onCreate(bundle);
        }
    }

    /**
     * Dispatches onStart to all callbacks.
     */
    public final void dispatchStart() {
        this.state = 2;

        // Each callback is called once, in the map's iteration order.
        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).onStart();
        }
    }

    /**
     * Dispatches onResume to all callbacks.
     */
    public final void dispatchResume() {
        this.state = 3;

        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).onResume();
        }
    }

    /**
     * Dispatches an activity result to all callbacks.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, final Intent data) {
        // Activity results leave state unchanged.
        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves each callback's state into its own bundle under the callback's tag.
     *
     * @param outState The bundle to save into; nothing is saved if it is null.
     */
    public final void dispatchSaveInstanceState(Bundle outState) {
        // A null outState skips saving. Otherwise each tag gets a fresh bundle, even if the
        // callback writes nothing, and it replaces any entry already under that key.
        if (outState != null) {
            Iterator iterator = this.callbacks.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Bundle bundle = new Bundle();
                ((LifecycleCallback) entry.getValue()).onSaveInstanceState(bundle);
                outState.putBundle((String) entry.getKey(), bundle);
            }
        }
    }

    /**
     * Dispatches onStop to all callbacks.
     */
    public final void dispatchStop() {
        // Stop and destroy also just set the state and notify. A callback added after
        // dispatchDestroy is replayed all the way through onDestroy.
        this.state = 4;

        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).onStop();
        }
    }

    /**
     * Dispatches onDestroy to all callbacks.
     */
    public final void dispatchDestroy() {
        this.state = 5;

        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).onDestroy();
        }

    }

    /**
     * Dispatches dump to all callbacks.
     *
     * @param prefix The prefix to use in the callbacks.
     * @param fd A fd as the data.
     * @param writer The PrintWriter.
     * @param args The arguments to pass.
     */
    public final void dispatchDump(final String prefix, FileDescriptor fd, final PrintWriter writer, String[] args) {
        for (Object callback : callbacks.values()) {
            ((LifecycleCallback) callback).dump(prefix, fd, writer, args);
        }
    }

    /**
     * Retrieves the current state.
     */
    public final int getState() {
        return state;
    }

    /**
     * Retrieves the saved instance state.
     */
    public final Bundle getSavedBundle() {
        return savedBundle;
    }
}
