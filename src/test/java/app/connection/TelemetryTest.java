/*
 * Tests TelemetryReporter against a GoogleApiManager holding one connection under a maps ApiKey.
 * Each test sets a root telemetry configuration, creates a reporter for a method key and completes
 * a task. It then checks the codes and timing of the last MethodInvocation in manager.batch.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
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
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    private final GoogleApiManager manager = new GoogleApiManager(Looper.getMainLooper());
    private final ApiKey key = new ApiKey(new Api("maps"));

    private zabk connect(ConnectionTelemetryConfiguration config) {
        // Service id 44 is what later shows up as the invocation's serviceId.
        BaseGmsClient client = new BaseGmsClient(44, false, config);
        // Only the configured case calls getRemoteService, before the connection is registered;
        // the unconfigured case skips it.
        if (config != null) {
            client.getRemoteService(null, Collections.emptySet());
        }
        zabk connection = new zabk(client);
        manager.c().put(key, connection);
        return connection;
    }

    private static void root(boolean invocations, boolean timing) {
        // Only the invocations and timing flags vary between tests; the other constructor values
        // stay fixed.
        RootTelemetryConfigManager.getInstance().setConfig(new RootTelemetryConfiguration(3, invocations, timing, 1000, 50));
    }

    private MethodInvocation report(TelemetryReporter reporter, TaskCompletionSource source) {
        reporter.onComplete(source.getTask());
        // Reads the newest batch entry, so each call checks only the invocation it just produced.
        return manager.batch.get(manager.batch.size() - 1);
    }

    @Test
    public void failedCallIsRecordedWithItsCodesAndTiming() {
        root(true, true);
        zabk connection = connect(new ConnectionTelemetryConfiguration(true, true, null, new int[]{9}, 2));
        TelemetryReporter reporter = TelemetryReporter.create(manager, 5, key);
        assertEquals(1, connection.q());
        TaskCompletionSource source = new TaskCompletionSource();
        // Status code 13 and its connection result code 7 are copied into the invocation, along
        // with method key 5.
        source.setException(new ApiException(new Status(13, new ConnectionResult(7))));
        MethodInvocation invocation = report(reporter, source);
        assertEquals(5, invocation.methodKey);
        assertEquals(13, invocation.resultStatusCode);
        assertEquals(7, invocation.connectionResultStatusCode);
        assertEquals(44, invocation.serviceId);
        // With timing on, start is set, end is not before start, and latency is not negative.
        assertTrue(invocation.startTimeMillis > 0 && invocation.endTimeMillis >= invocation.startTimeMillis && invocation.latencyMillis >= 0);

        // Method key 9 is in the config's second int array and gets no reporter. Key 6 gets one,
        // which reaches the cap of 2, so key 7 gets none.
        assertNull(TelemetryReporter.create(manager, 9, key));
        assertNotNull(TelemetryReporter.create(manager, 6, key));
        assertNull("the cap of 2 is reached", TelemetryReporter.create(manager, 7, key));
    }

    /**
     * With timing off, the start time stays 0 and latency is -1. A plain success gives code 0, a
     * cancellation 100, and an exception other than ApiException 101. An ApiException whose Status
     * has no connection result leaves that code at -1.
     */
    @Test
    public void outcomesWithoutTimingGiveTheirCodes() {
        root(true, false);
        connect(null);
        TelemetryReporter reporter = TelemetryReporter.create(manager, 5, key);
        TaskCompletionSource source = new TaskCompletionSource();
        source.setResult("ok");
        MethodInvocation success = report(reporter, source);
        assertEquals(0, success.resultStatusCode);
        assertEquals(0, success.startTimeMillis);
        assertEquals(-1, success.latencyMillis);
        source = new TaskCompletionSource();
        source.trySetCanceled();
        assertEquals(100, report(reporter, source).resultStatusCode);
        source = new TaskCompletionSource();
        source.setException(new IllegalStateException());
        assertEquals(101, report(reporter, source).resultStatusCode);
        source = new TaskCompletionSource();
        source.setException(new ApiException(new Status(8, null)));
        assertEquals(-1, report(reporter, source).connectionResultStatusCode);
    }

    /**
     * With no root configuration, a reporter is still created and timing is recorded. A root
     * config with invocations off, or telemetryEnabled false with no root config, yields no
     * reporter.
     */
    @Test
    public void reportingIsOffWhenTheManagerOrRootConfigSaysSo() {
        connect(null);
        RootTelemetryConfigManager.getInstance().setConfig(null);
        TaskCompletionSource source = new TaskCompletionSource();
        source.setResult(null);
        assertTrue("timing is on by default", report(TelemetryReporter.create(manager, 5, key), source).startTimeMillis > 0);

        root(false, true);
        assertNull(TelemetryReporter.create(manager, 5, key));
        manager.telemetryEnabled = false;
        RootTelemetryConfigManager.getInstance().setConfig(null);
        assertNull(TelemetryReporter.create(manager, 5, key));
    }

    @Test
    public void allowListDecidesAloneAndTheCapIsExclusive() {
        ConnectionTelemetryConfiguration config = new ConnectionTelemetryConfiguration(true, false, new int[]{1, 2}, new int[]{1}, 1);
        zabk connection = connect(config);
        BaseGmsClient client = (BaseGmsClient) connection.zaf();
        assertSame(config, TelemetryReporter.configurationFor(connection, client, 1));
        assertNull(TelemetryReporter.configurationFor(connection, client, 3));
        connection.r();
        assertNull(TelemetryReporter.configurationFor(connection, client, 1));
    }
}
