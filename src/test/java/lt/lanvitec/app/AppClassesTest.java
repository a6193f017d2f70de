/*
 * Tests app classes through MainActivity: stored files opened by their type, the offline start and
 * retry paths, and the anonymous sign-in sent when an app token is saved.
 */
package lt.lanvitec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppClassesTest extends AppTestBase {

    /**
     * The app sends a HEAD request, with no device id header and no body, and decides by the
     * returned Content-Type. An image opens ImageViewerActivity with the same URL as image_url;
     * anything else goes out as an ACTION_VIEW intent.
     */
    @Test
    public void storedFilesOpenAsImagesOrInAnotherApp() throws Exception {
        serveHttpsLocally();
        start();
        servedType = "image/png";
        assertTrue(open("https://m.portal.example/rest/storage/get/1"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = started();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://m.portal.example/rest/storage/get/1", viewer.getStringExtra("image_url"));
        assertEquals("HEAD /rest/storage/get/1 null ", served.get(0));

        // The viewer loads exactly the URL from its extra and has built-in zoom on.
        WebView image = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get().findViewById(R.id.image_viewer_webview);
        assertEquals("https://m.portal.example/rest/storage/get/1", shadowOf(image).getLastLoadedUrl());
        assertTrue(image.getSettings().getBuiltInZoomControls());

        servedType = "application/pdf";
        open("https://m.portal.example/rest/storage/get/2");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent other = started();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://m.portal.example/rest/storage/get/2", other.getDataString());
    }

    /**
     * When offline at create, the app shows a "No internet connection" dialog and loads
     * about:blank; resuming then loads the site's start URL.
     */
    @Test
    public void offlineStartWarnsAndLoadsBlankUntilResumed() throws Exception {
        goOffline();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        activity = controller.get();
        web = activity.webView;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle());
        assertEquals("about:blank", loaded());
        controller.start().resume();
        assertEquals("https://m.portal.example", loaded());

        // Pull to refresh from the blank page brings back the start URL.
        web.loadUrl("about:blank");
        pullToRefresh();
        assertEquals("https://m.portal.example", loaded());

        // While offline, a tapped link is consumed with a toast and nothing new is loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.portal.example/a"));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.portal.example", loaded());
    }

    @Test
    public void savedAppTokenSignsTheDeviceInAnonymously() throws Exception {
        serveHttpsLocally();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        start();
        // Waits long enough for a background request to arrive; with no saved token, none is sent.
        Thread.sleep(200);
        assertTrue(served.isEmpty());

        // The token is saved in private preferences before the next start. The request carries
        // device id dev42 in the header and the token percent-encoded in the body.
        app.getSharedPreferences("lt.lanvitec.app", Context.MODE_PRIVATE).edit().putString("app_token", "t&1").commit();
        start();
        await(() -> !served.isEmpty());
        assertEquals("POST /auth/anonymous dev42 device_id=dev42&app_token=t%261", served.get(0));
    }
}
