package app.connection;

import com.google.android.gms.common.api.internal.zaaa;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An {@link OnCompleteListener} which removes the {@link TaskCompletionSource} tracked by
 * {@link zaaa} once its task completes.
 */
public final class TaskCompletionRemover implements OnCompleteListener {
    public final TaskCompletionSource taskSource;
    public final zaaa tracker;

    /**
     * Creates a new listener.
     *
     * @param taskSource The task source to remove.
     * @param tracker The tracker to remove it from.
     */
    public TaskCompletionRemover(final zaaa tracker, final TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
        this.tracker = tracker;
    }

    /**
     * Runs whether the task succeeded, failed or was cancelled, so the source leaves f() in every
     * outcome. Note that the constructor takes the tracker first.
     */
    @Override
    public final void onComplete(Task task) {
        this.tracker.f().remove(taskSource);
    }
}
