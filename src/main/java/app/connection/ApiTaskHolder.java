package app.connection;

import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A class which holds the {@link TaskCompletionSource} for API tasks.
 */
public final class ApiTaskHolder {
    /**
     * Created once per holder and never replaced. Every getTaskSource call returns the same
     * source, and its task can be completed only once.
     */
    public final TaskCompletionSource taskSource = new TaskCompletionSource();

    public final ApiKey apiKey;

    /**
     * Creates a holder for the given API key.
     *
     * @param apiKey API key as an input.
     */
    public ApiTaskHolder(final ApiKey apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Retrieve the API key.
     */
    public final ApiKey getApiKey() {
        return apiKey;
    }

    /**
     * Retrieve the task source.
     */
    public final TaskCompletionSource getTaskSource() {
        return taskSource;
    }
}
