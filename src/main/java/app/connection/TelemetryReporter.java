/*
 * Builds a MethodInvocation record for one API call and hands it to manager.q() with batching
 * limits once the call's task completes. create() runs when the call starts. It returns null
 * unless manager.o() is true and the root and per-client telemetry settings allow the method key,
 * and it reads the clocks only when timing is enabled. onComplete() repeats those checks, maps the
 * task outcome to status and error codes, and derives the duration from the elapsed clock.
 * configurationFor() applies the allowlist, the disallowlist and the per-connection invocation cap
 * for both paths.
 */
package app.connection;

import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfigManager;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Reports a method invocation to the {@link GoogleApiManager} when the call's task completes.
 */
public final class TelemetryReporter implements OnCompleteListener {
    public final GoogleApiManager manager;
    public final int methodKey;
    public final ApiKey apiKey;
    /**
     * Zero when create() had timing disabled; onComplete then keeps timing off through the
     * startTime > 0 test.
     */
    public final long startTimeMillis;

    /**
     * Creates a reporter for one method invocation.
     *
     * @param manager Google API manager as an input.
     * @param methodKey The method key as an input.
     * @param apiKey API key as an input.
     * @param startTimeMillis System.currentTimeMillis() when the call was started, or 0 without timing.
     * @param startElapsedMillis SystemClock.elapsedRealtime() when the call was started, or 0 without timing.
     * @param serverApiName Unused.
     * @param startServerElapsedMillis Unused.
     */
    public TelemetryReporter(GoogleApiManager manager, int methodKey, ApiKey apiKey, long startTimeMillis, long startElapsedMillis, String serverApiName, String startServerElapsedMillis) {
        this.manager = manager;
        this.methodKey = methodKey;
        this.apiKey = apiKey;
        this.startTimeMillis = startTimeMillis;
        this.startElapsedMillis = startElapsedMillis;
    }

    // SystemClock.elapsedRealtime() when the call was started.
    public final long startElapsedMillis;

    @Override
    public final void onComplete(Task task) {
        // Every condition is checked again at completion, and any failed check drops the record
        // without reporting.
        if (manager.o()) {
            RootTelemetryConfiguration config = RootTelemetryConfigManager.getInstance().getConfig();
            // A null root config counts as enabled, as in create(), and the defaults below are
            // used.
            if (config == null || config.getMethodInvocationTelemetryEnabled()) {
                zabk connection = manager.n(this.apiKey);
                // Only BaseGmsClient connections supply the telemetry configuration and service
                // id, so other clients are not logged.
                if (connection != null && connection.zaf() instanceof BaseGmsClient) {
                    BaseGmsClient client = (BaseGmsClient) connection.zaf();
                    long startTime = this.startTimeMillis;

                    int batchPeriodMillis;
                    int maxInvocations;
                    int version;
                    int statusCode;
                    int errorCode;
                    // Timing needs a recorded start: a startTime of 0 from create() keeps it off
                    // even when the config enables timing.
                    boolean methodTimingEnabled = startTime > 0;
                    int gCoreServiceId = client.getGCoreServiceId();
                    if (config != null) {
                        methodTimingEnabled &= config.getMethodTimingTelemetryEnabled();
                        batchPeriodMillis = config.getBatchPeriodMillis();
                        maxInvocations = config.getMaxMethodInvocationsInBatch();
                        version = config.getVersion();
                        // Per-connection settings replace timing and maxInvocations only when the
                        // client has connection info and is not connecting. The root batch period
                        // and version are kept.
                        if (client.hasConnectionInfo() && !client.isConnecting()) {
                            ConnectionTelemetryConfiguration connectionConfig = configurationFor(connection, client, this.methodKey);
                            // Null means the method key is filtered out or the invocation cap is
                            // reached.
                            if (connectionConfig == null) return;

                            methodTimingEnabled = connectionConfig.getMethodTimingTelemetryEnabled() && startTime > 0;
                            maxInvocations = connectionConfig.getMaxMethodInvocationsLogged();
                        }
                    } else {
                        // Without a root config the record uses version 0, at most 100 invocations
                        // and a 5000 ms batch period.
                        version = 0;
                        maxInvocations = 100;
                        batchPeriodMillis = 5000;
                    }

                    // Success maps to 0/0, cancellation to 100/-1 and a non-ApiException failure
                    // to 101/-1. An ApiException with status 8 and no connection result gives
                    // 8/-1.
                    if (task.isSuccessful()) {
                        statusCode = 0;
                        errorCode = 0;
                    } else if (task.isCanceled()) {
                        statusCode = 100;
                        errorCode = -1;
                    } else {
                        Exception exception = task.getException();
                        if (exception instanceof ApiException) {
                            Status status = ((ApiException) exception).getStatus();
                            statusCode = status.getStatusCode();
                            ConnectionResult connectionResult = status.getConnectionResult();
                            if (connectionResult != null) {
                                errorCode = connectionResult.getErrorCode();
                            } else {
                                errorCode = -1;
                            }
                        } else {
                            statusCode = 101;
                            errorCode = -1;
                        }
                    }

                    long currentTimeMillis;
                    int durationMillis;
                    // Duration comes from elapsedRealtime, not wall-clock time: a start at 1000
                    // and a completion at 1250 give 250. The long difference is narrowed to int.
                    if (methodTimingEnabled) {
                        currentTimeMillis = System.currentTimeMillis();
                        durationMillis = (int) (SystemClock.elapsedRealtime() - startElapsedMillis);
                    } else {
                        // Without timing, both times are zeroed and the duration is -1.
                        startTime = 0L;
                        currentTimeMillis = 0L;
                        durationMillis = -1;
                    }

                    // Version, batch period and invocation limit go along with the record for the
                    // manager's batching.
                    manager.q(new MethodInvocation(this.methodKey, statusCode, errorCode, startTime, currentTimeMillis, null, null, gCoreServiceId, durationMillis), version, batchPeriodMillis, maxInvocations);
                }
            }
        }
    }

    /**
     * Creates a reporter for a method invocation, or returns null when it should not be logged.
     */
    public static TelemetryReporter create(final GoogleApiManager manager, final int methodKey, final ApiKey apiKey) {
        // When manager.o() is false no reporter is created.
        if (manager.o()) {
            RootTelemetryConfiguration config = RootTelemetryConfigManager.getInstance().getConfig();
            boolean methodTimingEnabled;

            if (config != null) {
                if (!config.getMethodInvocationTelemetryEnabled()) return null;
                methodTimingEnabled = config.getMethodTimingTelemetryEnabled();

                zabk connection = manager.n(apiKey);
                if (connection != null) {
                    // A registered connection whose client is not a BaseGmsClient disables
                    // logging. A missing connection falls through with the root timing setting.
                    if (!(connection.zaf() instanceof BaseGmsClient)) return null;

                    BaseGmsClient gmsClient = (BaseGmsClient) connection.zaf();
                    if (gmsClient.hasConnectionInfo() && !gmsClient.isConnecting()) {
                        ConnectionTelemetryConfiguration connectionConfig = configurationFor(connection, gmsClient, methodKey);
                        if (connectionConfig == null) return null;

                        // connection.r() runs only after configurationFor accepts this call,
                        // before the reporter is built.
                        connection.r();
                        methodTimingEnabled = connectionConfig.getMethodTimingTelemetryEnabled();
                    }
                }
            } else {
                // With no root config, timing defaults to on.
                methodTimingEnabled = true;
            }

            // Both clocks are read together; with timing off both stay 0.
            long now = methodTimingEnabled ? System.currentTimeMillis() : 0L;
            long elapsed = methodTimingEnabled ? SystemClock.elapsedRealtime() : 0L;

            return new TelemetryReporter(manager, methodKey, apiKey, now, elapsed, null, null);
        }

        return null;
    }

    /**
     * Returns the client's telemetry configuration if it allows logging the given method key
     * and the client has not yet logged its maximum number of invocations, else null.
     */
    public static ConnectionTelemetryConfiguration configurationFor(final zabk connection, final BaseGmsClient baseGmsClient, final int methodKey) {
        ConnectionTelemetryConfiguration telemetryConfiguration = baseGmsClient.getTelemetryConfiguration();
        // A missing or disabled client configuration rejects every method key.
        if ((telemetryConfiguration == null) || (!telemetryConfiguration.getMethodInvocationTelemetryEnabled())) return null;

        int[] methodInvocationMethodKeyAllowlist = telemetryConfiguration.getMethodInvocationMethodKeyAllowlist();
        // An allowlist takes precedence and the disallowlist is then not consulted: allowlist {3,
        // 5} with key 4 returns null.
        if (methodInvocationMethodKeyAllowlist != null) {
            if (!ArrayUtils.contains(methodInvocationMethodKeyAllowlist, methodKey)) return null;
        } else {
            int[] methodInvocationMethodKeyDisallowlist = telemetryConfiguration.getMethodInvocationMethodKeyDisallowlist();
            if (methodInvocationMethodKeyDisallowlist != null && ArrayUtils.contains(methodInvocationMethodKeyDisallowlist, methodKey)) return null;
        }

        // connection.q() is compared against the cap: with a cap of 100, a count of 99 passes and
        // 100 does not.
        if (connection.q() < telemetryConfiguration.getMaxMethodInvocationsLogged()) return telemetryConfiguration;

        return null;
    }
}
