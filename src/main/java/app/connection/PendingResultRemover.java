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
    public final zaaa zaaaInstance;

    /**
     * Creates a new listener.
     *
     * @param zaaaInstance The tracker holding the pending result.
     * @param result The pending result to remove.
     */
    public PendingResultRemover(final zaaa zaaaInstance, final BasePendingResult result) {
        this.result = result;
        this.zaaaInstance = zaaaInstance;
    }

    /**
     * Called for any completion status, success or failure, so the result is removed from e() in
     * every outcome.
     */
    @Override
    public final void onComplete(Status status) {
        zaaaInstance.e().remove(result);
    }
}
