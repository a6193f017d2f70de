/*
 * Runs a subclass's execute() while holding the lock from connection.u(). The unlock sits in
 * finally, so an exception thrown by execute() still releases the lock. The constructor ignores
 * its second argument.
 */
package app.connection;

import com.google.android.gms.common.api.internal.zaar;

/**
 * A runnable which runs {@link #execute()} for a {@link zaar} while holding the manager's lock.
 */
public abstract class ManagerTask implements Runnable {
    public final zaar connection;

    public ManagerTask(final zaar connection, final Object unused) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        connection.u().lock();
        try {
            execute();
        } finally {
            connection.u().unlock();
        }
    }

    public abstract void execute();
}
