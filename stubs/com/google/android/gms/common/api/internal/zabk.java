// Stand-in for Play services' client internals: one API's connection in the GoogleApiManager.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.BaseGmsClient;

public class zabk {
    private final Api.Client client;
    private int invocationsLogged;
    public ConnectionResult failure;
    public Exception failureException;
    public int suspendedCause = -1;

    public zabk(Api.Client client) {
        this.client = client;
    }

    // Whether the client is still signing in, so that a suspension is a failed sign-in
    public boolean b() {
        return client.requiresSignIn() && !(client instanceof BaseGmsClient && ((BaseGmsClient) client).hasConnectionInfo());
    }

    public void zab(ConnectionResult result) {
        zac(result, null);
    }

    public void zac(ConnectionResult result, Exception exception) {
        failure = result;
        failureException = exception;
    }

    public void onConnectionSuspended(int cause) {
        suspendedCause = cause;
    }

    public Api.Client zaf() {
        return client;
    }

    public int q() {
        return invocationsLogged;
    }

    public void r() {
        invocationsLogged++;
    }
}
