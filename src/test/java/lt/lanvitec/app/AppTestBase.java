/*
 * Shared base for MainActivity tests. It launches the activity with Robolectric and routes the
 * app's HTTPS requests to a local HTTP server that records them. It also gives helpers to idle or
 * poll the main looper, go offline and drive the WebView clients directly.
 */
package lt.lanvitec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts MainActivity under Robolectric and drives its WebView clients as a page would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Requests that reached the local server: method, path, device id header and body. */
    static final List<String> served = new CopyOnWriteArrayList<>();
    /**
     * This is the Content-Type the local server returns. It and served are used from both the
     * server thread and the test thread, hence volatile here and the concurrent list.
     */
    static volatile String servedType = "text/html";
    /**
     * Created once per JVM and kept across tests.
     */
    private static HttpServer server;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;

    /**
     * served is static, so it is emptied before each test, and store updates are reported as
     * unavailable.
     */
    @Before
    public void resetStore() {
        AppUpdateManager.setStoreUpdate(AppUpdateManager.UPDATE_NOT_AVAILABLE, 0);
        served.clear();
    }

    /** The test's own URL handler sends https requests to a server on 127.0.0.1. */
    static synchronized void serveHttpsLocally() throws IOException {
        // Runs only once, because URL.setURLStreamHandlerFactory can be set once per JVM and
        // throws on a second call.
        if (server != null) return;
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("APP-X-DEVICE-ID") + " " + body);
            exchange.getResponseHeaders().add("Content-Type", servedType);
            // Status 200 with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = activity.webView;
        idle();
        // A runtime permission request started at launch is popped from both started queues, so
        // later checks see the app's own intents.
        Intent first = shadowOf(activity).peekNextStartedActivity();
        if (first != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(first.getAction())) {
            shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return activity;
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper between checks
        // so posted work runs. On timeout it returns quietly, leaving the caller's assertion to
        // fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void goOffline() {
        // A null active network makes the connectivity check report offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void pullToRefresh() throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls the listener
        // directly, as a pull gesture would.
        java.lang.reflect.Field listener = activity.swipeRefresh.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
    }

    String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    Map<String, String> headers() {
        return shadowOf(web).getLastAdditionalHttpHeaders();
    }

    /** Hands a link to the WebView client as a tap on the page does. */
    boolean open(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
    }

    Intent started() {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text that the next started share chooser shares. */
    String shared() {
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // shared text.
        Intent chooser = started();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture and no redirect; its request headers are null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
