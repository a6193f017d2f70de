// Stand-in for Play services' base library: a pending result completed once with a Status.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class BasePendingResult extends PendingResult {
    private final List<StatusListener> listeners = new ArrayList<>();
    private Status status;

    @Override
    public void addStatusListener(StatusListener listener) {
        synchronized (this) {
            if (status == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(status);
    }

    public void setResult(Status result) {
        List<StatusListener> toCall;
        synchronized (this) {
            if (status != null) {
                throw new IllegalStateException("Result already set");
            }
            status = result;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (StatusListener listener : toCall) {
            listener.onComplete(result);
        }
    }
}
