package app.connection;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.api.internal.zacl;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

/**
 * Class that holds the {@link GoogleApiManager} connection progress and manages signing-in to the API.
 */
public final class ConnectionProgressHandler
        implements
        BaseGmsClient.ConnectionProgressReportCallbacks,
        zacl {
    public final ApiKey apiKey;
    public final Api.Client client;
    public final GoogleApiManager manager;

    public IAccountAccessor accountAccessor;
    public Set scopes;

    /**
     * Set only through setSignInRequested and never cleared here. Binding needs both this flag and
     * a non-null accountAccessor.
     */
    public boolean signInRequested;

    /**
     * Creates a new handler.
     *
     * @param manager Google API manager as an input.
     * @param client Client as an input.
     * @param apiKey API key as an input.
     */
    public ConnectionProgressHandler(final GoogleApiManager manager, final Api.Client client, final ApiKey apiKey) {
        this.accountAccessor = null;
        this.scopes = null;
        this.signInRequested = false;

        this.manager = manager;
        this.client = client;
        this.apiKey = apiKey;
    }

    /**
     * Requests the remote service once sign-in was requested and an account accessor is known.
     */
    public final void tryBind() {
        // Binding waits for two events: the binding report, which sets signInRequested, and
        // sign-in success, which sets accountAccessor. Whichever arrives second calls
        // getRemoteService. Until then this does nothing.
        if (!signInRequested || accountAccessor == null) return;
        client.getRemoteService(accountAccessor, scopes);
    }

    /**
     * Requests the remote service if it is ready to be bound.
     */
    public final void bindIfReady() {
        tryBind();
    }

    /**
     * Retrieves the client interface.
     */
    public final Api.Client getClient() {
        return client;
    }

    /**
     * Retrieves the API key.
     */
    public final ApiKey getApiKey() {
        return apiKey;
    }

    /**
     * Marks sign-in as requested; the argument is ignored.
     */
    public final void setSignInRequested(final boolean value) {
        // Always sets true, whatever value is passed.
        this.signInRequested = true;
    }

    /**
     * Callback for when the service binding has been reported; handles it on the manager's handler.
     */
    @Override
    public final void onReportServiceBinding(final ConnectionResult connectionResult) {
        // The result is not handled inline. It is posted through manager.f(), so the registration
        // lookup happens when the runnable runs.
        manager.f().post(new ConnectResultRunnable(this, connectionResult));
    }

    /**
     * Forwards a connection failure to the connection registered for the API key.
     *
     * @param connectionResult The failure result.
     */
    @Override
    public final void zaa(ConnectionResult connectionResult) {
        // The failure is dropped when nothing is registered for the API key.
        zabk apiClientConnection = manager.c().get(apiKey);
        if (apiClientConnection != null) apiClientConnection.zab(connectionResult);
    }

    /**
     * Handles a connection suspension reported for the API key.
     *
     * @param cause The cause as an input.
     */
    @Override
    public final void zab(int cause) {
        zabk apiClientConnection = manager.c().get(apiKey);
        if (apiClientConnection != null) {
            // When b() is true, a suspension is turned into a failure with a fixed result instead
            // of onConnectionSuspended.
            if (apiClientConnection.b()) {
                apiClientConnection.zab(new ConnectionResult(17));
                return;
            }
            apiClientConnection.onConnectionSuspended(cause);
        }
    }

    /**
     * Stores the account accessor and scopes from a successful sign-in and binds if ready.
     *
     * @param accountAccessor The account accessor to use for the remote service.
     * @param scopes The scopes to request.
     */
    @Override
    public final void zac(final IAccountAccessor accountAccessor, final Set scopes) {
        // Both values are required. A null in either is logged with a stack trace and reported as
        // a failure, and earlier stored values stay unchanged.
        if ((accountAccessor == null) || (scopes == null)) {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            zaa(new ConnectionResult(4));
            return;
        }

        // Binds right away if the binding report already set signInRequested.
        this.accountAccessor = accountAccessor;
        this.scopes = scopes;
        tryBind();
    }
}
