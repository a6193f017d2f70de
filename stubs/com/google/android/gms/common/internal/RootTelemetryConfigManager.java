// Stand-in for Play services' base library: holds the app-wide telemetry settings last received.
package com.google.android.gms.common.internal;

public class RootTelemetryConfigManager {
    private static final RootTelemetryConfigManager instance = new RootTelemetryConfigManager();
    private volatile RootTelemetryConfiguration config;

    public static RootTelemetryConfigManager getInstance() {
        return instance;
    }

    public RootTelemetryConfiguration getConfig() {
        return config;
    }

    public void setConfig(RootTelemetryConfiguration config) {
        this.config = config;
    }
}
