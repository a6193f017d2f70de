package app.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaba;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * A task which reports a failed service binding (error code 16) to the given callbacks.
 */
public final class ConnectionProgressTask extends ReportTask {
    public final BaseGmsClient.ConnectionProgressReportCallbacks callbacks;

    /**
     * Creates a new instance.
     *
     * @param owner The owner as an input.
     * @param manager The client the task runs for.
     * @param callbacks The callbacks to report the binding result to.
     */
    public ConnectionProgressTask(final ClientConnectTask owner, final zaba manager, final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        super(manager);
        this.callbacks = callbacks;
    }

    /**
     * Each run builds a new result with code 16 and no resolution. It is reported as the binding
     * outcome in place of calling connect.
     */
    @Override
    public final void execute() {
        callbacks.onReportServiceBinding(new ConnectionResult(16, null));
    }
}
