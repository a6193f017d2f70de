// Stand-in for Play services' base library: one API and the client that connects to it.
package com.google.android.gms.common.api;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }

    public interface Client {
        boolean requiresGooglePlayServices();

        boolean requiresSignIn();

        void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks);

        void disconnect(String reason);

        void getRemoteService(IAccountAccessor accountAccessor, Set scopes);

        Set getScopesForConnectionlessNonSignIn();
    }
}
