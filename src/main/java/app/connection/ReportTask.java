/*
 * Base for deferred work tied to one zaba step of an ApiClient. run() takes client.lock, calls
 * execute() only if that step is still current, and always unlocks in finally.
 */
package app.connection;

import com.google.android.gms.common.api.internal.ApiClient;
import com.google.android.gms.common.api.internal.zaba;

/**
 * A task queued with a client through {@link ApiClient#d}; it runs on the client's handler only while
 * the client is still in the step it was queued for.
 */
public abstract class ReportTask {
    public final zaba zaba;

    public ReportTask(final zaba zaba) {
        this.zaba = zaba;
    }

    /**
     * Runs the task under the client's lock, unless the client has left the step in the meantime.
     */
    public final void run(final ApiClient client) {
        client.lock.lock();
        try {
            // This is a reference comparison: once client.step holds any other object, execute()
            // is skipped without notice.
            if (client.step == zaba) {
                execute();
            }
        } finally {
            client.lock.unlock();
        }
    }

    public abstract void execute();
}
