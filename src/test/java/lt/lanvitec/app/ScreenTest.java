/*
 * Robolectric tests that start MainActivity through the AppTestBase helpers and check how its
 * WebView behaves. They cover the start URL and app headers, deep links and link extras, which
 * links stay in the WebView and which go to other apps, the share chooser, and the back button.
 * Each test calls start, sometimes with an intent. It then acts on the activity, the WebView's
 * client or the JavaScript bridge, and reads the result back through loaded, headers, started or
 * shared. DebuggingWebView replaces the WebView shadow in the first test only, so that the static
 * content-debugging call can be observed.
 */
package lt.lanvitec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import org.junit.Test;

public class ScreenTest extends AppTestBase {

    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Null until the shadowed static method runs, so the check for false in the first test
         * also proves the call was made: assertEquals(false, null) fails.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void launcherStartLoadsHomeWithAppHeaders() {
        start();
        assertEquals(false, DebuggingWebView.debugging);
        // The home URL is expected to have no trailing slash and no query.
        assertEquals("https://m.portal.example", loaded());
        assertEquals("Android", headers().get("APP-X-OS"));
        assertEquals("7.1.6", headers().get("APP-X-VERSION"));
        // Only the key's presence is checked, not its value.
        assertTrue(headers().containsKey("APP-X-DEVICE-ID"));
    }

    @Test
    public void deepLinksAndLinkExtrasLoadInstead() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.portal.example/skelbimai/5")));
        assertEquals("https://m.portal.example/skelbimai/5?android_app_intent=1", loaded());

        // A link extra on a later intent is expected to load exactly as given, with no marker
        // parameter.
        activity.onNewIntent(new Intent().putExtra("link", "https://m.portal.example/a"));
        assertEquals("https://m.portal.example/a", loaded());
        // An ftp link is expected to be ignored, so the previous URL is still the last one loaded.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://portal.example/b")));
        assertEquals("https://m.portal.example/a", loaded());
    }

    @Test
    public void plainStartGoesToTheSavedCookieDomain() {
        CookieManager.getInstance().setCookie("https://m.portal.example", "cookie_domain=m.en.portal.example/; path=/");
        start();
        assertEquals("https://m.en.portal.example/", loaded());
    }

    @Test
    public void siteLinksLoadInTheWebViewAndPlainHttpIsBlocked() {
        start();
        // open is expected to report true for handled links, and a language-subdomain page loads
        // in the WebView with the app headers again.
        assertTrue(open("https://m.ru.portal.example/skelbimai/7"));
        assertEquals("https://m.ru.portal.example/skelbimai/7", loaded());
        assertEquals("7.1.6", headers().get("APP-X-VERSION"));
        // Following a site link also stores its host as cookie_domain on the main host, which a
        // later plain start reads back, as plainStartGoesToTheSavedCookieDomain shows.
        assertEquals("cookie_domain=m.ru.portal.example/", CookieManager.getInstance().getCookie("https://m.portal.example"));

        // Plain http is still reported as handled, but it is not loaded: the next assertion
        // expects the following www link to be the last load.
        assertTrue(open("http://m.portal.example/x"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.portal.example/y"));
        assertEquals("https://m.portal.example/y", loaded());
    }

    @Test
    public void otherAppsGetTheirLinks() {
        start();
        // Each pair is a link and the intent action it should launch; social, SMS and off-site
        // links all go out as ACTION_VIEW with the link as the intent data.
        String[][] links = {
                {"https://www.facebook.com/page", Intent.ACTION_VIEW}, {"https://instagram.com/p", Intent.ACTION_VIEW},
                {"sms:+37060000000", Intent.ACTION_VIEW}, {"https://elsewhere.example/a", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(open(link[0]));
            Intent intent = started();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }
        // These go straight through shouldOverrideUrlLoading: mail links are expected to use
        // ACTION_SENDTO, phone links ACTION_DIAL and the others ACTION_VIEW.
        String[][] old = {{"https://www.luminor.lt/pay", Intent.ACTION_VIEW}, {"fb-messenger://user/1", Intent.ACTION_VIEW},
                {"mailto:info@portal.example", Intent.ACTION_SENDTO}, {"tel:+37060000000", Intent.ACTION_DIAL}};
        for (String[] link : old) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
            assertEquals(link[1], started().getAction());
        }
        // With activity checking on, Robolectric throws when no activity matches a started intent;
        // the next call is expected to return true rather than let that exception escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+37060000001"));
    }

    @Test
    public void shareLinksOpenTheChooserWithTheSiteUrl() {
        start();
        assertTrue(open("https://m.portal.example/dalintis-skelbimu/?uniqueId=101"));
        assertEquals("https://www.portal.example/nauji-projektai/101", shared());
        // An id that holds a path keeps that path, and the m.en host becomes en.portal.example.
        assertTrue(open("https://m.en.portal.example/dalintis-skelbimu/?uniqueId=skelbimai/55"));
        assertEquals("https://en.portal.example/skelbimai/55", shared());
        // With no uniqueId, return_url is used: its path /skelbimai/9 is put on the www host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.portal.example/dalintis-skelbimu/?return_url=/skelbimai/9");
        assertEquals("https://www.portal.example/skelbimai/9", shared());
        // A share link seen as a loaded resource rather than a navigation is expected to open the
        // same chooser.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://m.portal.example/dalintis-skelbimu/?uniqueId=101");
        assertEquals("https://www.portal.example/nauji-projektai/101", shared());

        // The bridge is registered under the JavaScript name AndroidApplication, and the cast
        // expects the activity's own bridge class.
        MainActivity.AndroidAppBridge bridge = (MainActivity.AndroidAppBridge) shadowOf(web).getJavascriptInterface("AndroidApplication");
        bridge.toggleShareDialog("Look at this");
        assertEquals("Look at this", shared());
        bridge.toggleShareDialog("");
        assertEquals("https://m.portal.example", shared());
        bridge.triggerNativeShare();
        assertEquals("https://m.portal.example", shared());
        // After a page finishes, the evaluated script is expected to call back into
        // triggerNativeShare through the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.portal.example");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("AndroidApplication.triggerNativeShare()"));
    }

    @Test
    public void backOnHomeChecksTheMessengerThenLeaves() {
        start();
        // Loading home first makes the back press below take the home-page path.
        web.loadUrl("https://m.portal.example/");
        // On home, back is expected to run a script that reports whether a message block is open,
        // instead of leaving at once.
        activity.onBackPressed();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("onMessageBlockFound"));
        MainActivity.AndroidAppBridge bridge = (MainActivity.AndroidAppBridge) shadowOf(web).getJavascriptInterface("AndroidApplication");
        // true is expected to make the activity run a script that hides the chat list; false lets
        // back finish the activity.
        bridge.onMessageBlockFound(true);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("messenger__chatlist-container_hidden"));
        bridge.onMessageBlockFound(false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFollowsGalleryHistoryAndHome() {
        start();
        // From the gallery fragment, back is expected to load the listing path with app_to_main=1;
        // neither the old query nor the fragment is kept.
        web.loadUrl("https://m.portal.example/skelbimai/5?android_app_intent=1#/gallery");
        activity.onBackPressed();
        assertEquals("https://m.portal.example/skelbimai/5??app_to_main=1", loaded());
        // A second back from that page goes home.
        activity.onBackPressed();
        assertEquals("https://m.portal.example", loaded());
        web.loadUrl("https://m.portal.example/a");
        // With history available, back is expected to call goBack exactly once instead of loading
        // a URL.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Without history, a page other than home falls back to loading home.
        activity.onBackPressed();
        assertEquals("https://m.portal.example", loaded());
    }
}
