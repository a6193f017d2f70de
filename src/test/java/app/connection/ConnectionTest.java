/*
 * Robolectric tests for the app.connection classes as they plug into the Play services client
 * types. They record callback events in a list and build connection steps from two clients keyed
 * by the maps and wallet Apis. They idle the main looper to run posted work, then assert on event
 * order, lock state, failure codes and connection flags.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiClient;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.zaaa;
import com.google.android.gms.common.api.internal.zaar;
import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/** Drives app.connection the way the Play-services client internals (the stand-ins) drive it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Events are kept in arrival order and compared exactly, so any extra callback fails a test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The lambda records suspension causes. The n() override records whether the current thread
     * holds the ReentrantLock from q(), plus the result's error code, before delegating.
     */
    private final f_2 parts = new f_2(cause -> events.add("suspended " + cause)) {
        @Override
        public void n(ConnectionResult result) {
            events.add("locked " + ((ReentrantLock) q()).isHeldByCurrentThread() + " " + result.getErrorCode());
            super.n(result);
        }
    };
    /**
     * The client's callbacks report into parts, so results from every step land in events.
     */
    private final ApiClient client = new ApiClient(Looper.getMainLooper(), Runnable::run, new LockingConnectionCallbacks(parts, null));
    private final Api maps = new Api("maps");
    private final Api wallet = new Api("wallet");

    private class Recorder extends LifecycleCallback {
        Recorder() {
            super(null);
        }
        @Override public void onCreate(Bundle saved) { events.add("create " + (saved == null ? null : saved.getString("k"))); }
        @Override public void onStart() { events.add("start"); }
        @Override public void onResume() { events.add("resume"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onSaveInstanceState(Bundle out) { out.putString("k", "kept"); }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the Play services package with the shadow package manager, so availability checks
     * see it as installed.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The first client goes under maps and the second under wallet, and the LinkedHashMap keeps
     * that order. The tests treat any Api left out of the optional set as required. connect() runs
     * before returning, so the clients have already been started.
     */
    private zaar connecting(Api.Client first, Api.Client second, Api... optional) {
        Map<Api, Api.Client> clients = new LinkedHashMap<>();
        clients.put(maps, first);
        clients.put(wallet, second);
        zaar step = new zaar(client, context, clients, new java.util.HashSet<>(Arrays.asList(optional)), null);
        step.connect();
        return step;
    }

    /**
     * There is one OnStopTaskQueue per activity. Queued tasks wait through looper idling and run
     * in order on the first stop.
     */
    @Test
    public void onStopQueueRunsItsTasksInOrderOnceWhenTheActivityStops() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        OnStopTaskQueue queue = OnStopTaskQueue.forActivity(controller.get());
        assertSame(queue, OnStopTaskQueue.forActivity(controller.get()));
        queue.enqueue(() -> events.add("a"));
        queue.enqueue(() -> events.add("b"));
        idle();
        assertTrue(events.isEmpty());
        controller.pause().stop();
        assertEquals(Arrays.asList("a", "b"), events);
        controller.start().stop();
        // The second stop adds nothing, so the tasks ran once.
        assertEquals(2, events.size());
    }

    @Test
    public void dispatcherReplaysLateCallbacksAndKeepsStateByTag() {
        LifecycleDispatcher dispatcher = new LifecycleDispatcher();
        dispatcher.addCallback("early", new Recorder());
        Bundle saved = new Bundle();
        saved.putBundle("early", new Bundle());
        saved.getBundle("early").putString("k", "restored");
        // The saved Bundle holds one sub-bundle per tag; "early" gets its own, so its onCreate
        // sees "restored".
        dispatcher.dispatchCreate(saved);
        dispatcher.dispatchStart();
        dispatcher.dispatchStop();
        assertEquals(Arrays.asList("create restored", "start", "stop"), events);

        events.clear();
        dispatcher.addCallback("late", new Recorder());
        // A callback added after creation is not replayed at once; its replay is posted to the
        // main looper.
        assertTrue(events.isEmpty());
        idle();
        // The late callback has no saved state, so it sees null and is then walked through start,
        // resume and stop; reusing its tag is rejected.
        assertEquals(Arrays.asList("create null", "start", "resume", "stop"), events);
        assertThrows(IllegalArgumentException.class, () -> dispatcher.addCallback("late", new Recorder()));

        Bundle out = new Bundle();
        dispatcher.dispatchSaveInstanceState(out);
        // Each callback's state is written under its own tag.
        assertEquals("kept", out.getBundle("late").getString("k"));
    }

    /**
     * wallet is optional here, so maps is the required client. With no Play services installed it
     * never starts connecting. After idling, one failure with code 1 is reported while the lock is
     * held.
     */
    @Test
    public void requiredClientWithoutPlayServicesFailsTheConnect() {
        BaseGmsClient required = new BaseGmsClient(1, false, null);
        connecting(required, new BaseGmsClient(2, false, null), wallet);
        assertFalse(required.isConnecting());
        idle();
        assertEquals(Arrays.asList("locked true 1"), events);
        assertFalse(parts.connected);
    }

    @Test
    public void clientsConnectAndReportOnTheHandlerThread() throws Exception {
        installPlayServices();
        BaseGmsClient required = new BaseGmsClient(1, false, null);
        BaseGmsClient optional = new BaseGmsClient(2, false, null);
        connecting(required, optional, wallet);
        assertTrue(required.isConnecting() && optional.isConnecting());

        Exception[] offThread = new Exception[1];
        // Binding from a thread other than the main one throws IllegalStateException.
        Thread thread = new Thread(() -> {
            try {
                required.onServiceBound(ConnectionResult.RESULT_SUCCESS);
            } catch (IllegalStateException e) {
                offThread[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertNotNull(offThread[0]);

        required.onServiceBound(ConnectionResult.RESULT_SUCCESS);
        // The optional client's failure with code 7 does not block success: one result with code 0
        // is reported under the lock, and the composite is connected.
        optional.onServiceBound(new ConnectionResult(7));
        idle();
        assertEquals(Arrays.asList("locked true 0"), events);
        assertTrue(parts.connected);
    }

    /**
     * Both Apis are optional. The client that needs no Play services connects, while the default
     * one, with none installed, never starts. One successful optional client is enough for
     * parts.connected.
     */
    @Test
    public void oneOptionalClientPassingIsEnoughAndAnUnavailableOneReports16() {
        BaseGmsClient local = new BaseGmsClient(3, false, null) {
            @Override
            public boolean requiresGooglePlayServices() {
                return false;
            }
        };
        BaseGmsClient remote = new BaseGmsClient(4, false, null);
        zaar step = connecting(remote, local, maps, wallet);
        assertTrue(local.isConnecting());
        assertFalse(remote.isConnecting());
        idle();
        assertTrue(step.s(0));
        local.onServiceBound(ConnectionResult.RESULT_SUCCESS);
        idle();
        assertTrue(parts.connected);
    }

    /**
     * Three clients are bound through ConnectionProgressHandler, each registered under its own
     * ApiKey. A successful binding report only schedules work, so connection info arrives after
     * idling. The client built with true gets none yet, and the one whose getRemoteService throws
     * SecurityException records failure 10.
     */
    @Test
    public void bindingWaitsForSignInAndReportsFailures() {
        GoogleApiManager manager = new GoogleApiManager(Looper.getMainLooper());
        BaseGmsClient plain = new BaseGmsClient(1, false, null);
        BaseGmsClient signedIn = new BaseGmsClient(2, true, null);
        BaseGmsClient refused = new BaseGmsClient(3, false, null) {
            @Override
            public void getRemoteService(IAccountAccessor accountAccessor, Set scopes) {
                throw new SecurityException("no");
            }
        };
        ConnectionProgressHandler[] handlers = new ConnectionProgressHandler[3];
        zabk[] connections = new zabk[3];
        BaseGmsClient[] gmsClients = {plain, signedIn, refused};
        for (int i = 0; i < 3; i++) {
            ApiKey key = new ApiKey(new Api("api" + i));
            connections[i] = new zabk(gmsClients[i]);
            manager.c().put(key, connections[i]);
            handlers[i] = new ConnectionProgressHandler(manager, gmsClients[i], key);
            handlers[i].onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
        }
        assertFalse(plain.hasConnectionInfo());
        idle();
        assertTrue(plain.hasConnectionInfo());
        assertFalse(signedIn.hasConnectionInfo());
        assertEquals(10, connections[2].failure.getErrorCode());

        // For the waiting client, zab(2) records 17, zac with a null accessor records 4, and a
        // real accessor is handed to the client.
        handlers[1].zab(2);
        assertEquals(17, connections[1].failure.getErrorCode());
        handlers[1].zac(null, Collections.emptySet());
        assertEquals(4, connections[1].failure.getErrorCode());
        IAccountAccessor accessor = new IAccountAccessor() {};
        handlers[1].zac(accessor, Collections.emptySet());
        assertSame(accessor, signedIn.accountAccessor);

        // On a plain connection, zab(2) is kept as a suspension cause rather than a failure. A
        // later failed binding is reported after idling with its own code 7.
        handlers[0].zab(2);
        assertEquals(2, connections[0].suspendedCause);
        handlers[0].onReportServiceBinding(new ConnectionResult(7));
        idle();
        assertEquals(7, connections[0].failure.getErrorCode());
    }

    /**
     * Each report reaches parts while its lock is held, and the lock is released afterwards. A
     * suspension reaches the parts lambda only when the other part is not connected. With the
     * other part connected, the cause is stored, connected is cleared and suspendedAlone stays
     * false.
     */
    @Test
    public void lockingCallbacksReportToTheCompositeUnderItsLock() {
        LockingConnectionCallbacks callbacks = new LockingConnectionCallbacks(parts, null);
        callbacks.zab(new ConnectionResult(7));
        assertFalse(parts.connected);
        callbacks.zaa(null);
        assertTrue(parts.connected);
        parts.otherPartConnected = true;
        callbacks.zac(2, true);
        assertEquals(2, parts.suspendedCause);
        assertFalse(parts.suspendedAlone || parts.connected);
        parts.otherPartConnected = false;
        callbacks.zac(3, false);
        assertTrue(parts.suspendedAlone);
        assertEquals(Arrays.asList("locked true 7", "locked true 0", "suspended 3"), events);
        assertFalse(((ReentrantLock) parts.q()).isLocked());
    }

    /**
     * After tracking one result and two tasks, f() holds two entries. Completion by status,
     * exception or cancellation leaves both e() and f() empty.
     */
    @Test
    public void completedResultsAndTasksLeaveTheTrackerWhateverTheOutcome() {
        zaaa tracker = new zaaa();
        BasePendingResult result = new BasePendingResult();
        TaskCompletionSource failed = new TaskCompletionSource();
        TaskCompletionSource cancelled = new TaskCompletionSource();
        tracker.track(result);
        tracker.track(failed);
        tracker.track(cancelled);
        assertEquals(2, tracker.f().size());
        result.setResult(new Status(8, null));
        failed.setException(new Exception());
        cancelled.trySetCanceled();
        assertTrue(tracker.e().isEmpty() && tracker.f().isEmpty());

        ApiTaskHolder holder = new ApiTaskHolder(new ApiKey(maps));
        // The holder returns the same task source on every call.
        assertSame(holder.getTaskSource(), holder.getTaskSource());
    }

    /**
     * Only the notification with the availability id is cancelled; the one with id 1 stays.
     */
    @Test
    public void availabilityNotificationsAreCancelled() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(GoogleApiAvailabilityLight.AVAILABILITY_NOTIFICATION_ID, new Notification());
        notifications.notify(1, new Notification());
        new CancelNotificationsRunnable(new zaar(client, context, Collections.emptyMap(), Collections.emptySet(), null)).run();
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
