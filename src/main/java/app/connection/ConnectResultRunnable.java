/*
 * Applies one service binding result for a ConnectionProgressHandler to the connection registered
 * under the holder's API key in manager.c().
 */
package app.connection;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zabk;

/**
 * Handles a reported service binding result for a {@link ConnectionProgressHandler}.
 */
public final class ConnectResultRunnable implements Runnable {
    public final ConnectionResult connectionResult;
    public final ConnectionProgressHandler holder;

    /**
     * Creates a new runnable.
     *
     * @param holder Holder as an input.
     * @param connectionResult Connection result as an input.
     */
    public ConnectResultRunnable(final ConnectionProgressHandler holder, final ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
        this.holder = holder;
    }

    @Override
    public final void run() {
        zabk apiClientConnection = holder.manager.c().get(holder.getApiKey());
        // With no registered connection the result is dropped and the holder is left unchanged.
        if (apiClientConnection == null) {
            return;
        }

        // Success marks sign-in requested, then either binds through the holder or, for clients
        // without sign-in, requests the remote service with no account accessor.
        if (connectionResult.isSuccess()) {
            holder.setSignInRequested(true);
            if (holder.getClient().requiresSignIn()) {
                holder.bindIfReady();
            } else {
                try {
                    holder.getClient().getRemoteService(null, holder.getClient().getScopesForConnectionlessNonSignIn());
                }
                catch (SecurityException e) {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                    holder.getClient().disconnect("Failed to get service from broker.");
                    apiClientConnection.zac(new ConnectionResult(10), null);
                }
            }
        } else {
            apiClientConnection.zac(connectionResult, null);
        }
    }
}
