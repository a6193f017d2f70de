package app.connection;

import com.google.android.gms.common.api.internal.zaar;

/**
 * A runnable which cancels the availability error notifications of a {@link zaar}.
 */
public final class CancelNotificationsRunnable implements Runnable {
    public final zaar manager;

    /**
     * Creates a new instance.
     *
     * @param manager The connection manager whose notifications are cancelled.
     */
    public CancelNotificationsRunnable(final zaar manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Both w() and v() are read when this runs, not when it is constructed.
        this.manager.w().cancelAvailabilityErrorNotifications(this.manager.v());
    }
}
