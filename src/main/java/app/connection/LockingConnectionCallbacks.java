/*
 * Forwards connection callbacks to an f_2 manager while holding the lock from q(), and releases it
 * in finally even if a call throws. Success and failure both record a result through n() and then
 * call g(); a suspension is handled according to the o() flag.
 */
package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.zabu;

/**
 * An implementation of {@link zabu} which forwards the callbacks to a connection manager while holding its lock.
 */
public final class LockingConnectionCallbacks implements zabu {
    public final f_2 connectionManager;

    /**
     * Creates a new instance.
     *
     * @param connectionManager The connection manager as an input.
     * @param data Unused.
     */
    public LockingConnectionCallbacks(final f_2 connectionManager, final byte[] data) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void zaa(final Bundle bundle) {
        connectionManager.q().lock();
        try {
            // Success uses the same n() then g() sequence as a failure, with RESULT_SUCCESS as the
            // result.
            connectionManager.n(ConnectionResult.RESULT_SUCCESS);
            connectionManager.g();
        } finally {
            connectionManager.q().unlock();
        }
    }

    @Override
    public final void zab(final ConnectionResult result) {
        connectionManager.q().lock();
        try {
            connectionManager.n(result);
            connectionManager.g();
        } finally {
            connectionManager.q().unlock();
        }
    }

    @Override
    public final void zac(final int cause, final boolean fromService) {
        connectionManager.q().lock();
        try {
            // If o() is set, p(false) clears it and h() receives the cause and fromService.
            // Otherwise p(true) sets it and j() gets onConnectionSuspended.
            if (connectionManager.o()) {
                connectionManager.p(false);
                connectionManager.h(cause, fromService);
            } else {
                connectionManager.p(true);
                connectionManager.j().onConnectionSuspended(cause);
            }
        } finally {
            connectionManager.q().unlock();
        }
    }
}
