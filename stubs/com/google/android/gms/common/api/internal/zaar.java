// Stand-in for Play services' client internals: a client's connecting step. connect() checks and
// connects every API's client on the client's executor; each binding report counts down the
// pending ones, and when all have reported the client goes on to its connected step or fails.
package com.google.android.gms.common.api.internal;

import android.content.Context;

import app.connection.ClearStatusTask;
import app.connection.ClientConnectTask;
import app.connection.ServiceBindingReporter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

public class zaar implements zaba {
    private final ApiClient client;
    private final Context context;
    private final GoogleApiAvailabilityLight availability = new GoogleApiAvailabilityLight();
    private final Map<Api, Api.Client> clients;
    private final Set<Api> optionalApis;
    private final SignInClient signInClient;
    private int step = 0;
    private int pending;
    private ConnectionResult failure;

    public zaar(ApiClient client, Context context, Map<Api, Api.Client> clients, Set<Api> optionalApis, SignInClient signInClient) {
        this.client = client;
        this.context = context;
        this.clients = clients;
        this.optionalApis = optionalApis;
        this.signInClient = signInClient;
    }

    public void connect() {
        Map callbacks = new HashMap();
        for (Map.Entry<Api, Api.Client> entry : clients.entrySet()) {
            callbacks.put(entry.getValue(), new ServiceBindingReporter(this, entry.getKey(), optionalApis.contains(entry.getKey())));
        }
        pending = callbacks.size();
        client.step = this;
        client.executor.execute(new ClientConnectTask(this, callbacks));
    }

    public Context v() {
        return context;
    }

    public GoogleApiAvailabilityLight w() {
        return availability;
    }

    public ApiClient t() {
        return client;
    }

    public Lock u() {
        return client.lock;
    }

    // Whether the client is still connecting and at the given step
    public boolean s(int step) {
        return client.step == this && this.step == step;
    }

    // Records a failed binding; a failure the API allows does not fail the client
    public void n(ConnectionResult result, Api api, boolean allowFailure) {
        if (!allowFailure && failure == null) {
            failure = result;
        }
    }

    // Counts one more report; true once every client has reported
    public boolean k() {
        return --pending == 0;
    }

    public void m() {
        if (failure != null) {
            q(failure);
            return;
        }
        step = 1;
        zaag connected = new zaag(client);
        client.step = connected;
        client.d(new ClearStatusTask(connected, connected));
    }

    public void q(ConnectionResult result) {
        step = -1;
        client.step = null;
        client.u.zab(result);
    }

    public SignInClient x() {
        return signInClient;
    }

    public boolean y() {
        return signInClient != null;
    }
}
