package app.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaba;

/**
 * A task which reports a connection failure to the owner's connection manager.
 */
public final class ConnectionFailedTask extends ReportTask {
    /**
     * The failure result as given; it is reported unchanged.
     */
    public final ConnectionResult result;
    public final ClientConnectTask owner;

    /**
     * Creates a new task.
     *
     * @param result The failed connection result.
     * @param owner The connect task whose manager receives the failure.
     * @param zaba The client the task runs for.
     */
    public ConnectionFailedTask(final ClientConnectTask owner, final zaba zaba, ConnectionResult result) {
        super(zaba);
        this.result = result;
        this.owner = owner;
    }

    /**
     * Reports the failure.
     */
    @Override
    public final void execute() {
        // The failure goes to the owner's manager, not to the zaba passed to the constructor.
        owner.manager.q(this.result);
    }
}
