// Stand-in for Play services' base library: a result that arrives later.
package com.google.android.gms.common.api;

public abstract class PendingResult {
    public interface StatusListener {
        void onComplete(Status status);
    }

    public abstract void addStatusListener(StatusListener listener);
}
