package app.connection;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zaaa;

/**
 * Removes a completed pending result from its tracker.
 */
public final class PendingResultRemover implements PendingResult.StatusListener {
    public final BasePendingResult result;
    public final zaaa tracker;

    /**
     * Creates a new listener.
     *
     * @param tracker The tracker holding the pending result.
     * @param result The pending result to remove.
     */
    public PendingResultRemover(final zaaa tracker, final BasePendingResult result) {
        this.result = result;
        this.tracker = tracker;
    }

    /**
     * Called for any completion status, success or failure, so the result is removed from e() in
     * every outcome.
     */
    @Override
    public final void onComplete(Status status) {
        tracker.e().remove(result);
    }
}
