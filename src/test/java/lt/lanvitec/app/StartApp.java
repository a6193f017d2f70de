/*
 * A single Robolectric test that launches the app the way the system would. It resolves an intent
 * to one of the package's activities: the launcher intent, or a browsable VIEW intent when the url
 * property is given. It builds and sets up that activity and runs pending main-looper work. It
 * then prints the view tree, with the WebView's last URL, headers and user agent, and any dialog
 * text or toast. It asserts nothing, so it fails only if a step throws.
 */
package lt.lanvitec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does (mvn -q test -Dtest=StartApp [-Durl=...]) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device this runs on has an id of its own, as a phone has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d2c3b4a596877");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With no -Durl the value is empty, which selects the launcher intent.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? pm.getLaunchIntentForPackage("lt.lanvitec.app")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage("lt.lanvitec.app");
        // resolveActivity gives null when nothing in the package matches, and this line then
        // throws, so an unmatched intent fails the run.
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        System.out.println("Intent " + intent + " starts " + name);

        // The class is loaded by the name the package manager resolved, so the manifest decides
        // which activity runs; setup drives it through create, start, post-create, resume and
        // visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Runs work posted during setup, such as dialogs or page loads, before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // Ids whose top byte is 0x7f belong to the app's own resources and are printed by entry
        // name; all other ids, including NO_ID, print without one.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " @id/" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // Shows the URL and extra headers that the shadow recorded for the last load, not a
            // page the view actually fetched.
            System.out.println(indent + "  loaded " + shadowOf(webView).getLastLoadedUrl()
                    + " with headers " + shadowOf(webView).getLastAdditionalHttpHeaders());
            System.out.println(indent + "  user agent " + webView.getSettings().getUserAgentString());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first, indenting each level by two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
