/*
 * Robolectric tests for MainActivity's sign-in, in-app update, user-agent and advertising-id
 * handling, run against the stub SDK classes. Each test starts the activity and takes the intent
 * it started for a result. It then feeds a made-up result back through onActivityResult and checks
 * what the WebView loads or what the screen shows. The stubs decide the outcomes: Facebook sign-in
 * succeeds only with an access_token extra, and Google sign-in only with an id_token extra.
 * AppUpdateManager.setStoreUpdate fixes the update state before start or between steps.
 */
package lt.lanvitec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SdkTest extends AppTestBase {

    @Test
    public void facebookLoginLoadsTheTokenPage() {
        start();
        assertTrue(open("https://m.portal.example/auth/facebook"));
        // The request code is read from the recorded start rather than hard-coded, and is then
        // passed back with the result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_SIGN_IN, signIn.intent.getAction());
        // The permissions are expected in this order: email, then public_profile.
        assertEquals(Arrays.asList("email", "public_profile"), signIn.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        // The LoginManager stub turns an expires of 0 into new Date(0), the epoch, so token_expire
        // is expected to begin with 1970-01-01T.
        activity.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_EXPIRES, 0L));
        Uri page = Uri.parse(loaded());
        assertEquals("m.portal.example", page.getHost());
        assertEquals("/auth/facebook/callback", page.getPath());
        assertEquals("fb-token", page.getQueryParameter("access_token"));
        assertTrue(page.getQueryParameter("token_expire").startsWith("1970-01-01T"));
        assertEquals("7.1.6", headers().get("APP-X-VERSION"));
    }

    @Test
    public void googleSignInLoadsTheIdTokenPage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.portal.example/auth/google/callback?code=1")));
        // Confirming the dialog that the callback deep link brings up, then running pending looper
        // work, is expected to start sign-in with request code 7.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, signIn.requestCode);

        assertTrue(open("https://m.portal.example/auth/google"));
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // The sign-in intent is expected to carry the server client id as an extra.
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", signIn.intent.getStringExtra("server_client_id"));

        // The GoogleSignIn stub turns the id_token extra into the account, and the callback URL is
        // expected to carry that token plus android=1.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        assertEquals("https://m.portal.example/auth/google/callback?id_token=g-token&android=1", loaded());
    }

    @Test
    public void cancelledOrEmptySignInsLoadNothing() {
        start();
        // Both cancelled sign-ins, and an OK result with no id token, which the GoogleSignIn stub
        // turns into a failed task, must leave home as the last URL loaded.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals("https://m.portal.example", loaded());
    }

    @Test
    public void availableUpdateStartsTheStoreFlowAndDownloadedOneOffersRestart() {
        // With this state set before start, the store update flow is expected to be started during
        // start with request code 1243.
        AppUpdateManager.setStoreUpdate(AppUpdateManager.UPDATE_AVAILABLE, 0);
        start();
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1243, flow.requestCode);
        assertEquals(AppUpdateManager.ACTION_UPDATE, flow.intent.getAction());

        // Setting the second value to 11 and running pending work is expected to bring up the
        // downloaded-update snackbar.
        AppUpdateManager.setStoreUpdate(AppUpdateManager.UPDATE_AVAILABLE, 11);
        idle();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("An update has been downloaded.", ((TextView) text).getText().toString());
        // Clicking the snackbar action is expected to complete the install, which the update
        // manager then reports as INSTALLED.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(AppUpdateManager.INSTALLED, activity.appUpdateManager.getAppUpdateInfo().getResult(RuntimeException.class).installStatus());

        // A cancelled result for the flow's request code is expected to produce a toast.
        activity.onActivityResult(1243, Activity.RESULT_CANCELED, null);
        assertEquals("Update canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadedBeforeStartShowsTheSnackbar() {
        // When the state is 11 before start, the snackbar appears straight away and no update flow
        // is started.
        AppUpdateManager.setStoreUpdate(AppUpdateManager.UPDATE_AVAILABLE, 11);
        start();
        assertTrue(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void userAgentCarriesTheAppNameAndVersion() {
        start();
        // The expected form matches what the gemius Config stub builds: the default agent, a
        // space, then name/version.
        assertEquals(WebSettings.getDefaultUserAgent(activity) + " Portal.example/7.1.6", web.getSettings().getUserAgentString());
        // The AdvertisingIdClient stub always throws, so fetchAdvertisingId is expected to return
        // null instead of passing the exception on.
        assertNull(new MainActivity.AdvertisingIdTask(activity).fetchAdvertisingId());
    }
}
