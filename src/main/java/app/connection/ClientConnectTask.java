/*
 * Decides whether a group of API clients may connect, then connects them. Clients are first split
 * by whether they need Google Play services and may not fail. The zal checker's result codes for
 * that group decide between two paths. One posts a ConnectionFailedTask through manager.t(). The
 * other connects each client with its callbacks, or posts a ConnectionProgressTask for a
 * Play-services client whose code is nonzero.
 */
package app.connection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaar;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.zal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class which manages a task that handles the client connection.
 */
public final class ClientConnectTask extends ManagerTask {
    public final zaar manager;
    public final Map callbacksByClient;

    /**
     * Creates a new task.
     *
     * @param manager The connection manager as an input.
     * @param callbacksByClient Connection callbacks keyed by API client.
     */
    public ClientConnectTask(final zaar manager, final Map callbacksByClient) {
        super(manager, null);
        this.manager = manager;
        this.callbacksByClient = callbacksByClient;
    }

    @Override
    public final void execute() {
        // Starts at -1, so an empty callback map runs neither loop and reports a failure with code
        // -1.
        int resultCode = -1;
        zal availability = new zal(manager.w());
        List required = new ArrayList<>();
        List optional = new ArrayList<>();

        // Split the clients into those that need Google Play services and the rest.
        Set clients = this.callbacksByClient.keySet();
        for (Object clientObject : clients) {
            Api.Client client = (Api.Client) clientObject;
            // Values are cast to ServiceBindingReporter here and to
            // ConnectionProgressReportCallbacks below, so every value must be a
            // ServiceBindingReporter.
            ServiceBindingReporter reporter = (ServiceBindingReporter) this.callbacksByClient.get(clientObject);

            if (client.requiresGooglePlayServices() && !reporter.isAllowFailure()) {
                required.add(client);
            } else {
                optional.add(client);
            }
        }

        // Required clients must all return 0, and the first nonzero code stops the loop and is
        // reported. Optional clients are checked only when none is required, and one 0 is enough:
        // codes 2 then 0 give 0, while all nonzero codes keep the last one.
        if (!required.isEmpty()) {
            Iterator<Api.Client> it = required.iterator();
            while (it.hasNext()) {
                Api.Client client = it.next();

                resultCode = availability.zaa(manager.v(), client);
                if (resultCode != 0) {
                    break;
                }
            }
        } else {
            Iterator<Api.Client> it = optional.iterator();

            while (it.hasNext()) {
                Api.Client client = it.next();

                resultCode = availability.zaa(manager.v(), client);
                if (resultCode == 0) {
                    break;
                }
            }
        }

        if (resultCode != 0) {
            // Report the availability error instead of connecting.
            ConnectionResult connectionResult = new ConnectionResult(resultCode, null);
            manager.t().d(new ConnectionFailedTask(this, manager, connectionResult));

            return;
        }

        // Before any client connects, x().zad() is called when y() holds and x() is set.
        if (manager.y() && manager.x() != null) {
            manager.x().zad();
        }

        for (Object clientObject : this.callbacksByClient.keySet()) {
            Api.Client client = (Api.Client) clientObject;
            BaseGmsClient.ConnectionProgressReportCallbacks callbacks =
                    (BaseGmsClient.ConnectionProgressReportCallbacks) this.callbacksByClient.get(clientObject);

            // The check is repeated for each client, so an optional Play-services client with a
            // nonzero code gets a binding failure reported instead of connecting.
            if (client.requiresGooglePlayServices() && availability.zaa(manager.v(), client) != 0) {
                manager.t().d(new ConnectionProgressTask(this, manager, callbacks));
            } else {
                client.connect(callbacks);
            }
        }
    }
}
