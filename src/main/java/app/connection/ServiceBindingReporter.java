package app.connection;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaar;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;

/**
 * Reports service binding results of one API to a {@link zaar}, which is held through a {@link WeakReference}.
 */
public final class ServiceBindingReporter implements BaseGmsClient.ConnectionProgressReportCallbacks {
    /**
     * Held weakly, so this reporter does not keep the manager alive. Once the manager is
     * collected, reports are dropped.
     */
    public final WeakReference managerRef;
    public final Api api;
    public final boolean allowFailure;

    /**
     * Creates a new reporter.
     *
     * @param manager The connection manager to report to.
     * @param api The API whose binding is reported.
     * @param allowFailure Whether the API may fail to connect.
     */
    public ServiceBindingReporter(final zaar manager, final Api api, final boolean allowFailure) {
        this.managerRef = new WeakReference<>(manager);
        this.api = api;
        this.allowFailure = allowFailure;
    }

    @Override
    public final void onReportServiceBinding(final ConnectionResult connectionResult) {
        zaar manager = (zaar) managerRef.get();
        if (manager == null) return;

        // Must run on the looper of t().t. Any other thread fails checkState with
        // IllegalStateException before the lock is taken.
        Preconditions.checkState(Looper.myLooper() == manager.t().t.getLooper(), "onReportServiceBinding must be called on the GoogleApiClient handler thread");
        manager.u().lock();

        try {
            // When s(0) is false the report is ignored. The finally block still unlocks.
            if (!manager.s(0)) return;
            // Only failures are recorded through n. A success falls through to the k() check.
            if (!connectionResult.isSuccess()) manager.n(connectionResult, api, allowFailure);
            if (manager.k()) manager.m();
        } finally {
            // u() must return the same lock for both calls.
            manager.u().unlock();
        }
    }

    public final boolean isAllowFailure() {
        return allowFailure;
    }
}
