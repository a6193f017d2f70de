// Stand-in for Play services' base library: a client of one Play-services API. There is no service
// here: what the service answers to a binding is handed to onServiceBound, and the connection info
// it would send (its telemetry configuration) to the constructor.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

import java.util.Collections;
import java.util.Set;

public class BaseGmsClient implements Api.Client {
    public interface ConnectionProgressReportCallbacks {
        void onReportServiceBinding(ConnectionResult result);
    }

    private final int gCoreServiceId;
    private final boolean requiresSignIn;
    private final ConnectionTelemetryConfiguration telemetryConfiguration;
    private ConnectionProgressReportCallbacks callbacks;
    private boolean connecting;
    private boolean bound;
    public IAccountAccessor accountAccessor;
    public Set scopes;

    public BaseGmsClient(int gCoreServiceId, boolean requiresSignIn, ConnectionTelemetryConfiguration telemetryConfiguration) {
        this.gCoreServiceId = gCoreServiceId;
        this.requiresSignIn = requiresSignIn;
        this.telemetryConfiguration = telemetryConfiguration;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public boolean requiresSignIn() {
        return requiresSignIn;
    }

    @Override
    public void connect(ConnectionProgressReportCallbacks callbacks) {
        // Only records the callbacks; Play services binds to the service here, and here nothing
        // reports back until onServiceBound is called.
        this.callbacks = callbacks;
        connecting = true;
    }

    // The service's answer to the binding that connect started
    public void onServiceBound(ConnectionResult result) {
        callbacks.onReportServiceBinding(result);
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set scopes) {
        this.accountAccessor = accountAccessor;
        this.scopes = scopes;
        connecting = false;
        bound = true;
    }

    @Override
    public void disconnect(String reason) {
        // Only clears the two flags and keeps the callbacks; Play services also unbinds from the
        // service.
        connecting = false;
        bound = false;
    }

    @Override
    public Set getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    public int getGCoreServiceId() {
        return gCoreServiceId;
    }

    public boolean hasConnectionInfo() {
        return bound;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public ConnectionTelemetryConfiguration getTelemetryConfiguration() {
        return bound ? telemetryConfiguration : null;
    }
}
