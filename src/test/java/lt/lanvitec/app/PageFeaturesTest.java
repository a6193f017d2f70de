/*
 * Tests the page features MainActivity wires into its WebView. These are file upload through
 * permissions and a camera-or-gallery chooser, location prompts, and downloads including saved
 * images. They also cover reload on network return, pull to refresh, scroll-driven refresh
 * enabling, error and certificate handling, the progress bar, and the notification permission
 * request at start.
 */
package lt.lanvitec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PageFeaturesTest extends AppTestBase {
    /**
     * Order matters: the upload permission request is compared element by element with this array.
     */
    private static final String[] UPLOAD = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * A one-element holder, so the file chooser callback lambda can store the URIs it receives.
     */
    private final Uri[][] picked = new Uri[1][];

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private void chooseFile() {
        // Cleared first, so each check sees only the callback from this chooser.
        picked[0] = null;
        chrome().onShowFileChooser(web, value -> picked[0] = (Uri[]) value, null);
    }

    @Test
    public void fileUploadAsksPermissionsThenOffersCameraAndGallery() {
        start();
        // Registering a camera app makes the image capture intent resolvable, so the chooser gets
        // a camera entry.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        chooseFile();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Upload permissions are asked with request code 1313, and the chooser is only started
        // once that result arrives.
        assertEquals(1313, asked.requestCode);
        assertArrayEquals(UPLOAD, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UPLOAD);
        activity.onRequestPermissionsResult(1313, UPLOAD, new int[]{0, 0, 0});

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser uses request code 2. Its first initial intent is the camera capture with an
        // output URI under the expected authority, and its main intent is ACTION_GET_CONTENT.
        assertEquals(2, chooser.requestCode);
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("m.portal.example", photo.getAuthority());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Intent several = new Intent();
        several.setClipData(ClipData.newRawUri("a", Uri.parse("content://a/1")));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://a/2")));
        // Clip data with two items yields two URIs and a single data URI yields that one. An OK
        // result with no data yields the pending photo path, and a cancel yields an empty array
        // rather than null.
        activity.onActivityResult(2, Activity.RESULT_OK, several);
        assertEquals(2, picked[0].length);

        chooseFile();
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a/3")));
        assertArrayEquals(new Uri[]{Uri.parse("content://a/3")}, picked[0]);
        chooseFile();
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(Uri.parse(activity.pendingPhotoPath), picked[0][0]);
        chooseFile();
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(0, picked[0].length);
    }

    /**
     * When all three permissions are refused, the gallery picker is started alone with the same
     * request code 2.
     */
    @Test
    public void refusedUploadPermissionOpensTheGalleryAlone() {
        start();
        chooseFile();
        activity.onRequestPermissionsResult(1313, UPLOAD, new int[]{-1, -1, -1});
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(2, gallery.requestCode);
    }

    /**
     * Without the location permissions, the prompt asks for them with code 1414 and answers only
     * when the result arrives, allowing and retaining the origin. Once both are granted, it
     * answers at once with retain false.
     */
    @Test
    public void locationIsGivenOnceThePermissionsAreHeld() {
        start();
        String[] origin = new String[1];
        chrome().onGeolocationPermissionsShowPrompt("https://m.portal.example", (o, allow, retain) -> origin[0] = o + allow + retain);
        assertNull(origin[0]);
        assertEquals(1414, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1414, new String[0], new int[]{0, 0});
        assertEquals("https://m.portal.exampletruetrue", origin[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt("https://m.portal.example", (o, allow, retain) -> origin[0] = o + allow + retain);
        assertEquals("https://m.portal.exampletruefalse", origin[0]);
    }

    /**
     * A download hands the URL to DownloadManager with the page cookie and the user agent as
     * headers, then shows a toast. Context menu item 1 on an image queues a second download for a
     * valid URL and shows an error toast for a malformed one.
     */
    @Test
    public void downloadsGoToTheDownloadManager() {
        start();
        CookieManager.getInstance().setCookie("https://m.portal.example", "session=abc");
        shadowOf(web).getDownloadListener().onDownloadStart("https://m.portal.example/files/a.pdf", "Agent/1", "attachment; filename=a.pdf", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "Agent/1")));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://m.portal.example/i.png"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, web, null);
        menu.performIdentifierAction(1, 0);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals("Image download started", ShadowToast.getTextOfLatestToast());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "not a url"));
        menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, web, null);
        menu.performIdentifierAction(1, 0);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkRefreshScrollErrorsCertificatesAndProgress() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered network callback is told a network is available; after idling, the page
        // reloads once.
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        pullToRefresh();
        assertEquals(2, shadowOf(web).getReloadInvocations());

        // The tree observer's dispatch method is invoked by reflection, so the activity's scroll
        // listener runs after scrollTo.
        java.lang.reflect.Method scrolled = web.getViewTreeObserver().getClass().getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        web.scrollTo(0, 300);
        scrolled.invoke(web.getViewTreeObserver());
        // Scrolled down, pull to refresh is disabled; back at the top it is enabled again.
        assertFalse(activity.swipeRefresh.isEnabled());
        web.scrollTo(0, 0);
        scrolled.invoke(web.getViewTreeObserver());
        assertTrue(activity.swipeRefresh.isEnabled());

        controller.pause();
        goOffline();
        // A load error while offline replaces the page with about:blank.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://m.portal.example"), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals("about:blank", loaded());

        boolean[] cancelled = new boolean[1];
        // The SSL error handler is cancelled.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://x"));
        assertTrue(cancelled[0]);

        // The progress bar is shown when a page starts, follows onProgressChanged, and is hidden
        // when the page finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.portal.example", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome().onProgressChanged(web, 40);
        assertEquals(40, activity.progressBar.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.portal.example");
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Destroying the activity unregisters its network callback.
        controller.stop().destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    /**
     * Starting the activity asks for POST_NOTIFICATIONS as its latest permission request.
     */
    @Test
    public void startAsksToPostNotifications() {
        start();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
