// Stand-in for Play services' client internals: the API connections by key, their handler, and the
// batch of method invocations that telemetry sends once its period is over, it is full, or the
// configuration version changes.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.MethodInvocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleApiManager {
    private final Map<ApiKey, zabk> connections = new ConcurrentHashMap<>();
    private final Handler handler;
    public boolean telemetryEnabled = true;
    public final List<MethodInvocation> batch = new ArrayList<>();
    public final List<List<MethodInvocation>> sentBatches = new ArrayList<>();
    private int batchVersion;
    private int batchNumber;

    public GoogleApiManager(Looper looper) {
        this.handler = new Handler(looper);
    }

    public Map<ApiKey, zabk> c() {
        return connections;
    }

    public Handler f() {
        return handler;
    }

    public zabk n(ApiKey apiKey) {
        return connections.get(apiKey);
    }

    public boolean o() {
        return telemetryEnabled;
    }

    public synchronized void q(MethodInvocation invocation, int version, int batchPeriodMillis, int maxInvocations) {
        if (!batch.isEmpty() && (batchVersion != version || batch.size() >= maxInvocations)) {
            send(batchNumber);
        }
        if (batch.isEmpty()) {
            batchVersion = version;
            int number = ++batchNumber;
            handler.postDelayed(() -> send(number), batchPeriodMillis);
        }
        batch.add(invocation);
    }

    private synchronized void send(int number) {
        if (number == batchNumber && !batch.isEmpty()) {
            sentBatches.add(new ArrayList<>(batch));
            batch.clear();
        }
    }
}
