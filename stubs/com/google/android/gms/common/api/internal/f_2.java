// Stand-in for Play services' client internals: a client made of two parts; the callbacks of one
// part report into it under its lock.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class f_2 {
    private final Lock lock = new ReentrantLock();
    private final ConnectionCallbacks parent;
    public ConnectionResult result;
    public boolean connected;
    public boolean otherPartConnected;
    public boolean suspendedAlone;
    public int suspendedCause = -1;

    public f_2(ConnectionCallbacks parent) {
        this.parent = parent;
    }

    public Lock q() {
        return lock;
    }

    // Records this part's result
    public void n(ConnectionResult result) {
        this.result = result;
    }

    // Goes on from the recorded result
    public void g() {
        connected = result != null && result.isSuccess();
    }

    public boolean o() {
        return otherPartConnected;
    }

    public void p(boolean suspendedAlone) {
        this.suspendedAlone = suspendedAlone;
    }

    // The whole client is suspended
    public void h(int cause, boolean fromService) {
        connected = false;
        suspendedCause = cause;
    }

    public ConnectionCallbacks j() {
        return parent;
    }
}
