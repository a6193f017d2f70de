/*
 * Hosts the site in one WebView and decides, for every start intent and every navigation, whether
 * a URL loads in-app with the buildHeaders headers, goes to another app, opens a share sheet, or
 * starts native Facebook or Google sign-in. The sign-in results come back through onActivityResult
 * and become login URLs loaded in the WebView. Page JavaScript reaches native code through
 * AndroidAppBridge, registered as "AndroidApplication", for sharing and messenger-aware back
 * handling. File-chooser and geolocation callbacks wait in fields between a permission or activity
 * request and its result. In-app updates are checked in onStart, with prompts rate-limited through
 * SharedPreferences.
 */
package lt.lanvitec.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gemius.sdk.Config;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import util.AnonymousLogin;
import util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Request code for both file-picker launches, openPhotoChooser and the plain picker used when
     * permissions are denied, and matched in onActivityResult to answer filePathCallback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    /**
     * Passed to startUpdateFlowForResult; a result with this code that is not RESULT_OK only shows
     * the update-cancelled toast.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 1243;

    /**
     * Assigned in loadIntentUrl, which onCreate calls before the WebViewClient that flushes it in
     * onPageFinished and writes cookie_domain through it is installed.
     */
    public CookieManager cookieManager;
    public WebView webView;
    public ProgressBar progressBar;
    public CallbackManager facebookCallbackManager;
    /**
     * True between onPause and onResume; onReceivedError blanks the page only while this is set.
     */
    public boolean paused = false;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Pending WebView file-chooser callback from onShowFileChooser; onActivityResult delivers the
     * chosen URIs once and sets it to null, and a new chooser first answers any older pending
     * callback with null.
     */
    public ValueCallback filePathCallback;
    /**
     * "file:"-prefixed path of the temp photo made for a camera capture, used by onActivityResult
     * when the picker returns OK with no data.
     */
    public String pendingPhotoPath;
    /**
     * Origin and callback saved by onGeolocationPermissionsShowPrompt so that
     * onRequestPermissionsResult can grant location for code 1414 once the user allows it.
     */
    public String pendingGeoOrigin;
    public GeolocationPermissions.Callback geoCallback;

    // Reloads the page once a network becomes available again
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        public final void reloadPage() {
            webView.reload();
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // onAvailable runs off the UI thread, so the reload is posted with runOnUiThread; the
            // callback is registered in onCreate with an unfiltered NetworkRequest, so any network
            // becoming available reloads the page.
            runOnUiThread(() -> reloadPage());
        }
    };

    public class AndroidAppBridge {

        /**
         * Always the MainActivity passed in onCreate; onMessengerBack and onMessageBlockFound cast
         * it to MainActivity, so any other Context would throw ClassCastException.
         */
        public Context context;

        public AndroidAppBridge(Context context) {
            this.context = context;
        }

        /**
         * Reads webView.getUrl(), so it must run on the UI thread; triggerNativeShare posts it
         * there.
         */
        public final void shareCurrentUrl() {
            String currentUrl = webView.getUrl();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, currentUrl);
            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_text)));
        }

        public final void shareText(String content) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // A null or empty content falls back to the current page URL, so toggleShareDialog("")
            // shares the page address.
            i.putExtra(Intent.EXTRA_TEXT, content == null || content.equals("") ? webView.getUrl() : content);
            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_text)));
        }

        /**
         * Reaches the Activity's default back handling through callSuperOnBackPressed, skipping
         * the overridden onBackPressed, which would otherwise ask the page again.
         */
        public final void onMessengerBack() {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.callSuperOnBackPressed();
        }

        public final void hideMessengerChat() {
            // When the hidden-chatlist element is present the script clicks the header's
            // back-to-list button, otherwise the cancel icon; a missing element throws inside the
            // try and is only logged to the page console.
            String js = "javascript:(function() {" +
                    "    try {" +
                    "       let noChatList = document.querySelector('.messenger__chatlist-container_hidden');" +
                    "       let backToList = document.querySelector('.messenger__container-header-button_leftside');" +
                    "       let closeChat = document.querySelector('.icon-cancel');" +
                    "       if (noChatList) {" +
                    "           backToList.click();" +
                    "       } else {" +
                    "           closeChat.click();" +
                    "       }" +
                    "   } catch(error) {" +
                    "       console.error('JavaScript error:', error);" +
                    "   }" +
                    "})()";

            webView.evaluateJavascript(js, null);
        }

        /**
         * Bridge calls arrive on a WebView background thread, so the share is posted to the
         * WebView's UI queue.
         */
        @JavascriptInterface
        public void toggleShareDialog(String content) {
            webView.post(() -> shareText(content));
        }

        @JavascriptInterface
        public void triggerNativeShare() {
            webView.post(() -> shareCurrentUrl());
        }

        /**
         * Answer to the script injected by checkMessengerBlock: true means an open messenger block
         * is closed in the page, false lets back leave the Activity.
         */
        @JavascriptInterface
        public void onMessageBlockFound(boolean isVisible) {
            if (isVisible) {
                ((MainActivity) context).runOnUiThread(this::hideMessengerChat);
            } else {
                ((MainActivity) context).runOnUiThread(this::onMessengerBack);
            }
        }

    }

    /**
     * Sent with every in-app load made through loadPage or loadUrl(url, buildHeaders()); the
     * device id is ANDROID_ID, read again on each call.
     */
    public final Map buildHeaders() {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        Map headers = new HashMap<>();
        headers.put("APP-X-OS", "Android");
        headers.put("APP-X-VERSION", "7.1.6");
        headers.put("APP-X-DEVICE-ID", androidId);

        return headers;
    }

    /**
     * Clears the current Facebook session, then asks for email and public_profile; the result
     * passes through facebookCallbackManager in onActivityResult to the callback registered in
     * onCreate, which calls handleFacebookToken.
     */
    public final void startFacebookLogin() {
        LoginManager manager = LoginManager.getInstance();
        manager.logOut();
        manager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Signs the client out, then launches the sign-in screen with request code 7, which
     * onActivityResult routes to handleGoogleSignInResult; requestIdToken is needed because that
     * method sends the ID token to the site.
     */
    public final void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_web_client_id))
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 7);
    }

    public final void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            webView = findViewById(R.id.main_app_webview);

            String tokenId = account.getIdToken();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority(getString(R.string.app_link_host))
                    .appendEncodedPath(getString(R.string.google_login_path))
                    .appendQueryParameter("id_token", tokenId)
                    .appendQueryParameter("android", "1");

            String googleLoginUrl = builder.build().toString();
            webView.loadUrl(googleLoginUrl, buildHeaders());
        } catch (ApiException e) {}
    }

    /**
     * Returns false at the first permission not granted; with no permissions passed it returns
     * true.
     */
    public final boolean hasAllPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allowlist check against R.array.domains: each entry loses its scheme and any "*." and is
     * trimmed, then the host must equal it or end with "." plus it. For example "*.site.lt"
     * becomes "site.lt", so "m.site.lt" and "site.lt" pass while "othersite.lt" does not. A URL
     * with no host, such as mailto:, returns false.
     */
    public final boolean isAllowedHost(String targetUrl) {
        String hostName = Uri.parse(targetUrl).getHost();

        if (hostName == null) {
            return false;
        }

        String[] domains = getResources().getStringArray(R.array.domains);
        for (String d : domains) {
            String cleanDomain = d.replace("https://", "")
                    .replace("http://", "")
                    .replace("*.", "")
                    .trim();
            if (hostName.equals(cleanDomain) || hostName.endsWith("." + cleanDomain)) {
                return true;
            }
        }

        return false;
    }

    public final boolean urlEqualsIgnoringLastChar(String str1, String str2) {
        return str1.substring(0, str1.length() - 1).equals(str2);
    }

    /**
     * The page's answer comes back asynchronously through AndroidAppBridge.onMessageBlockFound, so
     * a back press on the home page finishes there rather than here.
     */
    public final void checkMessengerBlock() {
        String jsCode = "javascript:(function() {" +
                "    var element = document.querySelector('.messenger_active');" +
                "   if (element) {" +
                "       window.AndroidApplication.onMessageBlockFound(true);" +
                "   } else {" +
                "       window.AndroidApplication.onMessageBlockFound(false);" +
                "   }" +
                "})()";

        webView.evaluateJavascript(jsCode, null);
    }

    /**
     * Within the WebView history, back turns off the zoom controls that shouldOverrideUrlLoading
     * may have enabled for an image; with no history it reloads the mobile home page instead of
     * leaving the Activity.
     */
    public final void handleBack() {
        if (webView.canGoBack()) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.goBack();
        } else {
            loadPage(getString(R.string.app_mobile_host_name));
        }
    }

    // Returns the value of the last cookie part containing the given name
    public final String getCookieValue(String host, String name) {
        CookieManager manager = CookieManager.getInstance();
        String cookie = manager.getCookie(host);
        String value = null;
        if (cookie != null) {
            // Each ";" part is matched with contains, so a later part containing the name
            // overwrites an earlier one; the value is the text between the first and second "=".
            // For " cookie_domain=m.site.lt/x" it returns "m.site.lt/x".
            String[] splits = cookie.split(";");
            for (String s : splits) {
                if (s.contains(name)) {
                    value = s.split("=")[1];
                }
            }
        }

        return value;
    }

    /**
     * Loads with the app headers; most in-app navigation goes through this or the same loadUrl
     * call.
     */
    public final void loadPage(String url) {
        webView.loadUrl(url, buildHeaders());
    }

    /**
     * Picks the URL to open: the intent data, overridden by a "link" extra, dropped if not http or
     * https, then replaced by the cookie_domain cookie or the mobile home page. With isNewIntent
     * true and no usable link nothing is loaded, so onNewIntent keeps the current page while
     * onCreate always loads.
     */
    public final void loadIntentUrl(Intent intent, boolean isNewIntent) {
        boolean isAnonymous = false;
        SharedPreferences sharedPrefs = getSharedPreferences("lt.lanvitec.app", Context.MODE_PRIVATE);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        Uri deeplinkData = intent.getData();
        String url = null;

        try {
            // With no intent data this throws NullPointerException, caught below, and url stays
            // null; a URL containing both "code" and "google" also shows a dialog whose OK
            // restarts native Google sign-in, while the URL still continues through the steps
            // below.
            url = deeplinkData.toString();
            if (url.contains("code") && url.contains("google")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(webView.getContext(), android.R.style.Theme_Material_Light_Dialog);
                alert.setTitle(getString(R.string.redirected_to_app))
                        .setMessage(getString(R.string.sign_in_again))
                        .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startGoogleSignIn();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        } catch (NullPointerException ignored) {}


        // Sets the field used by onPageFinished and by the cookie_domain write in
        // shouldOverrideUrlLoading.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        Bundle bundleIntent = intent.getExtras();

        // A non-null "link" extra takes precedence over the intent's data URI.
        if (bundleIntent != null && bundleIntent.getString("link") != null) {
            url = bundleIntent.getString("link");
        }

        // Only http and https survive; a link such as "javascript:..." or "intent:..." falls back
        // to the default start page below.
        if (url != null && !isWebUrl(url)) {
            url = null;
        }

        if (url == null) {
            isAnonymous = true;
            String cookieDomain = getCookieValue(getString(R.string.app_mobile_host_name), "cookie_domain");

            if (cookieDomain != null) {
                url = "https://" + cookieDomain;
            } else {
                url = getString(R.string.app_mobile_host_name);
            }
        }

        // Offline start shows a dialog whose OK finishes the Activity and loads about:blank;
        // onResume and pull-to-refresh both swap about:blank for the home page later.
        if (!NetworkUtil.isConnected(webView.getContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(webView.getContext());
            alert.setTitle(getString(R.string.internet_lost))
                    .setMessage(getString(R.string.internet_lost_alt))
                    .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();

            url = "about:blank";
        } else {
            // When online, a stored app_token is passed to AnonymousLogin.login together with
            // ANDROID_ID.
            String appToken = sharedPrefs.getString("app_token", null);

            if (appToken != null) {
                AnonymousLogin anonymousLogin = new AnonymousLogin();
                anonymousLogin.login(webView.getContext(), androidId, appToken);
            }
        }

        if (url.contains("/skelbimai/")) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("android_app_intent", "1").build().toString();
        }

        if (!isNewIntent || !isAnonymous) {
            webView.loadUrl(url.replace("http://", "https://"), buildHeaders());
        }
    }

    /**
     * Scheme comparison ignores case; a URL without a scheme gives null and so false.
     */
    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Called from the tracking SDK's user-agent callback in onCreate, so pages loaded before it
     * fires use the default user agent.
     */
    public final void setUserAgent(String camUserAgent) {
        webView.getSettings().setUserAgentString(camUserAgent);
    }

    public final String getBaseDomain(String url) {
        try {
            String host = new URL(url).getHost();
            String[] parts = host.split("\\.");
            return parts[parts.length - 2] + "." + parts[parts.length - 1];
        } catch (MalformedURLException e) {
            return null;
        }
    }

    // Rebuilds the URL without its query part
    public final String normalizeUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }

    /**
     * Runs the advertising-id lookup off the main thread because getAdvertisingIdInfo blocks; the
     * activity is held through a WeakReference so the running task does not keep it reachable.
     */
    public static class AdvertisingIdTask extends AsyncTask {

        public WeakReference activityRef;

        public AdvertisingIdTask(MainActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        /**
         * Any of the three Play services exceptions leaves the info null, and the following
         * NullPointerException catch then makes the result null.
         */
        public String fetchAdvertisingId(String... params) {
            MainActivity activity = (MainActivity) activityRef.get();
            AdvertisingIdClient.Info advertisingIdInfo = null;

            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            String id = null;

            try {
                id = advertisingIdInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return id;
        }

        /**
         * The cast succeeds because onCreate calls execute with a String[]; the params themselves
         * are not used.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return fetchAdvertisingId((String[]) params);
        }

    }

    /**
     * Offers a gallery picker for several images plus, when a camera app resolves and a temp file
     * can be made, a camera capture as an extra choice; the capture writes to a FileProvider URI
     * whose authority is app_link_host, and the result returns under FILE_CHOOSER_RESULT_CODE.
     */
    public final void openPhotoChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {}

            if (photoFile != null) {
                // Remembered because a capture that writes to EXTRA_OUTPUT returns no data;
                // onActivityResult falls back to this path.
                pendingPhotoPath = "file:" + photoFile.getAbsolutePath();

                Uri photoURI = FileProvider.getUriForFile(this,
                        getString(R.string.app_link_host),
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                // Without a file to write into, the camera choice is dropped and only the gallery
                // picker is offered.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        if (takePictureIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        }

        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.photo_upload));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Passes the WebView's cookies for the URL and the page's user agent to DownloadManager so the
     * download runs with the same session; the file name is guessed from the URL,
     * Content-Disposition and MIME type, and the file goes to the public Downloads folder.
     */
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimetype) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        CookieManager c = CookieManager.getInstance();

        req.addRequestHeader("Cookie", c.getCookie(url));
        req.addRequestHeader("User-Agent", userAgent);
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager.enqueue(req);
        Toast.makeText(this, getString(R.string.download_started), Toast.LENGTH_LONG).show();

    }

    /**
     * Names the file from app_name, lowercased and cut at the first dot, so "Site.lt" gives
     * "site_photo_<yyyyMMdd_HHmmss>" plus the random suffix that createTempFile adds and ".jpg",
     * placed in the app's own Pictures directory.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String shortAppName = getString(R.string.app_name).toLowerCase().split("\\.")[0];

        String imageFileName = shortAppName + "_photo_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Created in onStart; the listener is set in registerUpdateListeners and removed in onStop.
     */
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateListener;

    // Prompts at most every two weeks for the first three times, then every 90 days
    public final boolean shouldPromptUpdate(Context context) {
        // A first run reads lastPromptTime 0, so the gap is the whole epoch time and the prompt is
        // shown.
        SharedPreferences prefs = context.getSharedPreferences("UpdatePrefs", Context.MODE_PRIVATE);
        long lastPromptTime = prefs.getLong("lastPromptTime", 0);
        int promptCount = prefs.getInt("promptCount", 0);

        long currentTime = System.currentTimeMillis();
        long oneWeekMs = 7L * 24 * 60 * 60 * 1000;
        long threeMonthsMs = 90L * 24 * 60 * 60 * 1000;

        long deltaTime = currentTime - lastPromptTime;

        // With promptCount 2 and a last prompt 10 days ago the 14-day interval is not met and this
        // returns false; from promptCount 3 onward the interval is 90 days.
        long requiredInterval = promptCount < 3 ? 2L * oneWeekMs : threeMonthsMs;

        if (deltaTime > requiredInterval) {
            // Returning true records the prompt right away, so the prompt counts even if the
            // update flow then fails or is cancelled.
            saveUpdatePromptState(context, currentTime, promptCount + 1);
            return true;
        }

        return false;
    }

    /**
     * Stores time and count under "UpdatePrefs"; onUpdateRestartClicked passes 0 and 0 so the next
     * update starts again at the two-week cadence.
     */
    public final void saveUpdatePromptState(Context context, long time, int count) {
        SharedPreferences prefs = context.getSharedPreferences("UpdatePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastPromptTime", time);
        editor.putInt("promptCount", count);
        editor.apply();
    }

    /**
     * Indefinite snackbar on the WebView whose action installs the downloaded update; the colours
     * are set on the view because the default snackbar styling is not used.
     */
    public final void showUpdateSnackbar(Context context) {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.main_app_webview),
                getString(R.string.update_ready),
                Snackbar.LENGTH_INDEFINITE
        );

        snackbar.setAction(getString(R.string.update_restart), v -> onUpdateRestartClicked(context, v));

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.BLACK);
        TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        snackbarText.setTextColor(Color.WHITE);

        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * completeUpdate installs the update and restarts the app; the prompt state is reset first so
     * the next update is offered promptly.
     */
    public final void onUpdateRestartClicked(Context context, View view) {
        appUpdateManager.completeUpdate();
        saveUpdatePromptState(context, 0L, 0);
    }

    /**
     * The listener is stored so that onStop can unregister it; the update info is then fetched
     * again to decide whether to start the flow.
     */
    public final void registerUpdateListeners(Context context, AppUpdateManager appUpdateManager) {
        installStateListener = state -> onInstallStateChanged(context, state);
        appUpdateManager.registerListener(installStateListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            onUpdateInfoAvailable(context, appUpdateManager, info);
        });
    }

    /**
     * A status of 11 goes straight to the restart snackbar; any other status registers the install
     * listener and then checks whether to offer the update.
     */
    public final void onAppUpdateInfo(AppUpdateInfo info) {
        if (info.installStatus() == 11) {
            showUpdateSnackbar(getApplicationContext());
        } else {
            registerUpdateListeners(getApplicationContext(), appUpdateManager);
        }
    }

    /**
     * Install progress updates arrive here; the same status 11 check as onAppUpdateInfo shows the
     * restart snackbar.
     */
    public final void onInstallStateChanged(Context context, InstallState state) {
        if (state.installStatus() == 11) {
            showUpdateSnackbar(context);
        }
    }

    /**
     * Runs only for availability 2 with update type 0 allowed, and then only if shouldPromptUpdate
     * allows it; the flow's result arrives in onActivityResult with APP_UPDATE_REQUEST_CODE.
     */
    public final void onUpdateInfoAvailable(Context context, AppUpdateManager appUpdateManager, AppUpdateInfo info) {
        if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(0)) {
            try {
                if (shouldPromptUpdate(context)) {
                    appUpdateManager.startUpdateFlowForResult(info, 0, this, APP_UPDATE_REQUEST_CODE);
                }

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleFacebookToken(LoginResult loginResult) {
        String tokenExpires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(loginResult.getAccessToken().getExpires());
        String accessToken = loginResult.getAccessToken().getToken();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getString(R.string.app_link_host))
                .appendEncodedPath(getString(R.string.facebook_login_path))
                .appendQueryParameter("token_expire", tokenExpires)
                .appendQueryParameter("access_token", accessToken);

        String facebookLoginUrl = builder.build().toString();
        webView.loadUrl(facebookLoginUrl, buildHeaders());
    }

    /**
     * Only above S_V2; request code 112 has no case in onRequestPermissionsResult, so its result
     * goes to the default handling, and any exception is ignored.
     */
    public final void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Back order: on the home page the page is asked about an open messenger; a listing's gallery
     * view becomes the listing with the app_to_main marker; a marked URL goes home; anything else
     * uses history. For example ".../skelbimai/1?android_app_intent=1#/gallery" becomes
     * ".../skelbimai/1??app_to_main=1", which ends with "?app_to_main=1", so the next back press
     * loads the home page. A null URL ignores the press.
     */
    @Override
    public void onBackPressed() {
        String currentUrl = webView.getUrl();
        String homeUrl = getString(R.string.app_mobile_host_name);

        if (currentUrl == null) return;

        if (urlEqualsIgnoringLastChar(currentUrl, homeUrl)) {
            checkMessengerBlock();
        } else if (currentUrl.endsWith("android_app_intent=1#/gallery")) {
            loadPage(currentUrl.replace("android_app_intent=1#/gallery", "?app_to_main=1"));
        } else if (currentUrl.endsWith("?app_to_main=1")) {
            loadPage(homeUrl);
        } else {
            handleBack();
        }
    }

    /**
     * Public so AndroidAppBridge can reach the default back handling that the override above
     * hides.
     */
    public void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every result goes to the Facebook callback manager first; the Google, file-chooser and
     * update cases are then checked on their own, not as alternatives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A cancelled or failed pick leaves the list empty, so the WebView callback gets an
            // empty array, and the field is cleared so the callback is answered once.
            List resultList = new ArrayList();

            if (resultCode == RESULT_OK && filePathCallback != null) {
                try {
                    // ClipData is checked first because a multi-select from the
                    // EXTRA_ALLOW_MULTIPLE picker comes back in it; a single pick comes back as
                    // getData.
                    if (data != null && data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            resultList.add(data.getClipData().getItemAt(i).getUri());
                        }
                    } else if (data != null && data.getData() != null) {
                        resultList.add(data.getData());
                    } else if (pendingPhotoPath != null) {
                        // A camera capture returns no URI, so the path recorded by
                        // openPhotoChooser is used.
                        resultList.add(Uri.parse(pendingPhotoPath));
                    }
                } catch (Exception ignored) {}
            }

            Uri[] retUris = (Uri[]) resultList.toArray(new Uri[resultList.size()]);

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(retUris);
                filePathCallback = null;
            }
        }

        if (requestCode == APP_UPDATE_REQUEST_CODE && resultCode != RESULT_OK) {
            Toast.makeText(this, getString(R.string.update_canceled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 1313 comes from onShowFileChooser: a grant opens the full chooser, a denial a plain image
     * picker without camera, both answering under FILE_CHOOSER_RESULT_CODE. 1414 comes from the
     * geolocation prompt, and only a grant invokes the saved callback, with retain true. Other
     * codes go to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1313) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoChooser();
            } else {
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.setType("image/*");
                startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
            }
        } else if (requestCode == 1414) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                geoCallback.invoke(pendingGeoOrigin, true, true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Order matters: the views are found before anything uses webView, loadIntentUrl sets
     * cookieManager before the WebViewClient that uses it is installed, and the bridge is added
     * under the name the injected scripts call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (!shouldShowRequestPermissionRationale("112")) {
                requestNotificationPermission();
            }
        }

        // Remote WebView debugging is on only when the build is debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        swipeRefresh = findViewById(R.id.main_app_swipe);
        progressBar = findViewById(R.id.main_app_progress_bar);
        webView = findViewById(R.id.main_app_webview);

        e5.b_2.a(this);
        Config.setAppInfo(getString(R.string.app_name), "7.1.6");
        Config.setUserTrackingEnabled(true);
        // The SDK reports its user agent asynchronously, and the callback replaces the WebView's
        // user agent whenever it fires.
        Config.getSdkUserAgent(this, camUserAgent -> {
            setUserAgent(camUserAgent);
        });

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registered with an unfiltered request; onDestroy unregisters it.
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

        facebookCallbackManager = CallbackManager.Factory.create();
        // Only success is handled, by casting to LoginResult; cancel and error leave the page
        // unchanged.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleFacebookToken((LoginResult) obj);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException exception) {}
        });

        // Started with a String[] so the cast in doInBackground holds; the advertising id is not
        // used elsewhere in this class.
        new AdvertisingIdTask(this).execute(new String[0]);
        loadIntentUrl(getIntent(), false);

        // On P and below WRITE_EXTERNAL_STORAGE is needed; if it is missing the permission is
        // requested with code 1 and this download is not started.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Context context = getApplicationContext();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    String[] mPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (!hasAllPermissions(context, mPermissions)) {
                        ActivityCompat.requestPermissions(MainActivity.this, mPermissions, 1);

                        return;
                    }

                    startDownload(url, userAgent, contentDisposition,  mimetype);
                } else {
                    startDownload(url, userAgent, contentDisposition,  mimetype);
                }
            }
        });

        // Gives the WebView focus on touch down or up if it lacks it; returning false leaves the
        // touch to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Pull-to-refresh is enabled only at scroll position 0, so a downward swipe inside a
        // scrolled page scrolls instead of refreshing.
        webView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (webView.getScrollY() == 0)
                            swipeRefresh.setEnabled(true);
                        else
                            swipeRefresh.setEnabled(false);
                    }
                });

        // about:blank is the offline placeholder, so a refresh there loads the home page, without
        // the app headers; any other page is reloaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView.getUrl().equals("about:blank")) {
                    webView.loadUrl(getString(R.string.app_mobile_host_name));
                } else {
                    webView.reload();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Resets the progress bar, stops the refresh spinner and drops focus for each new
            // page.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                webView.clearFocus();
            }

            // Flushes cookies so values such as cookie_domain persist across restarts, then
            // injects a capture-phase click listener that turns clicks on js_id_button_share
            // elements into AndroidApplication.triggerNativeShare before the page's own handlers
            // run.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cookieManager.flush();
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                webView.requestFocus();

                webView.evaluateJavascript("javascript:(function() {" +
                        "   document.addEventListener('click', function(e) {" +
                        "       let el = e.target;" +
                        "       if (el.classList.contains('js_id_button_share')) {" +
                        "           e.preventDefault();" +
                        "           AndroidApplication.triggerNativeShare();" +
                        "       }" +
                        "   }, true);" +
                        "})" +
                        "()", null);

            }

            // Image content types open ImageViewerActivity with the URL in "image_url"; every
            // other type, including the null reported when the HEAD request fails, goes to
            // ACTION_VIEW.
            private void openResource(Context context, WebResourceRequest request, WebView view, String contentType) {
                if (contentType != null && contentType.startsWith("image/")) {
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra("image_url", request.getUrl().toString());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(intent);
                }
            }

            // Checks run in order and the first match wins: plain-http non-social URLs are
            // dropped, Facebook button URLs start native login, zoom is set from the extension,
            // stored files are opened after a HEAD request, social links go to their apps, share
            // URLs open a share sheet, Google button URLs start native sign-in, cookie_domain is
            // recorded, then host-less URLs go outside and allowed hosts load in-app. What is left
            // goes to the String overload.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation, so a plain-http URL outside the listed
                // social domains does nothing.
                if(request.getUrl().toString().startsWith("http://")
                        && !request.getUrl().toString().contains("instagram.com")
                        && !request.getUrl().toString().contains("fb.com")
                        && !request.getUrl().toString().contains("facebook.com")) {
                    return true;
                } else if (request.getUrl().toString().contains(getString(R.string.facebook_button_mask))
                        && !request.getUrl().toString().contains("sharer")
                        && request.getUrl().toString().indexOf("token_expire=") <= 0) {
                    startFacebookLogin();
                    return true;
                }

                String extension = MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString());
                String path = request.getUrl().getPath();

                // Zoom controls stay on for later pages until a history back in handleBack turns
                // them off again.
                webView.getSettings().setBuiltInZoomControls(
                        extension.matches("jpg|jpeg|png|gif|tif|tiff|bmp|doc|heic")
                                || (path != null && path.contains("storage/get"))
                );

                // Stored files are opened as images or handed to another app depending on their content type
                if (request.getUrl().toString().contains("rest/storage/get")) {
                    // The lookup runs on a new thread and openResource runs later on the main
                    // thread; returning true stops the WebView from loading the URL itself
                    // meanwhile.
                    fetchInBackground(request.getUrl().toString(), contentType -> {
                        openResource(MainActivity.this, request, view, contentType);
                    });

                    return true;
                }

                System.out.println(request.getUrl().toString());

                // Facebook links that are not the login button, and Instagram links, open in
                // another app via ACTION_VIEW.
                if ((request.getUrl().toString().contains("facebook.com") || request.getUrl().toString().contains("fb.com")) &&
                        !request.getUrl().toString().contains(getString(R.string.facebook_button_mask))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (request.getUrl().toString().contains("instagram.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (request.getUrl().toString().contains("/dalintis-skelbimu/")
                        && request.getUrl().toString().indexOf("token_expire=") <= 0) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT,view.getTitle());
                    Uri.Builder builder = new Uri.Builder();

                    if (request.getUrl().toString().contains("uniqueId=101")) {
                        builder.scheme("https")
                                .authority(Uri.parse(request.getUrl().toString()).getHost()
                                        .replace("m.ru.", "ru.")
                                        .replace("m.en.", "en.")
                                        .replace("m.", "www."))
                                .appendEncodedPath("nauji-projektai/"
                                        + Uri.parse(request
                                        .getUrl()
                                        .toString())
                                        .getQueryParameter("uniqueId"));
                    } else {
                        builder.scheme("https")
                                .authority(Uri.parse(request.getUrl().toString()).getHost()
                                        .replace("m.ru.", "ru.")
                                        .replace("m.en.", "en.")
                                        .replace("m.", "www."))
                                .appendEncodedPath(Uri.parse(request
                                        .getUrl()
                                        .toString())
                                        .getQueryParameter("uniqueId"));
                    }

                    // The host mapping for "m." is applied a second time, and normalizeUrl drops
                    // any query; if it throws, no share sheet opens but the navigation is still
                    // cancelled.
                    String jobUrl = builder.build().getScheme() + "://"
                            + builder.build().getHost().replace("m.", "www.")
                            + builder.build().getPath();

                    try {
                        i.putExtra(Intent.EXTRA_TEXT, normalizeUrl(jobUrl));
                        startActivity(Intent.createChooser(i, getString(R.string.share_text)));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (request.getUrl().toString().contains(getString(R.string.google_button_mask))
                        && request.getUrl().toString().indexOf("id_token=") <= 0) {
                    startGoogleSignIn();
                    return true;
                } else if(request.getUrl().toString().startsWith("https:") &&
                        request.getUrl().toString().contains(getString(R.string.app_link_m_host))) {

                    String requestUrl = request.getUrl().toString();
                    String siteDomain = getString(R.string.app_host_name);
                    boolean isValidDomain = getBaseDomain(requestUrl).equals(getBaseDomain(siteDomain));

                    if (isValidDomain) {
                        String cookieDomain = request.getUrl().getHost() + getString(R.string.app_mobile_path);
                        String cookieString = "cookie_domain=" + cookieDomain + "; path=/";
                        cookieManager.setCookie(getString(R.string.app_mobile_host_name), cookieString);
                    }

                    if(!request.getUrl().toString().equals(requestUrl)) {
                        view.loadUrl(request.getUrl().toString(), buildHeaders());
                    }
                }

                // URLs without a host go to another app; allowed hosts are loaded here with the
                // app headers and return true so the WebView does not repeat the load without
                // them.
                if (Uri.parse(request.getUrl().toString()).getHost() == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (isAllowedHost(request.getUrl().toString())) {
                    view.loadUrl(request.getUrl().toString(), buildHeaders());
                    return true;
                }

                // Anything left goes through the String overload, which also covers sms:, mailto:,
                // tel: and other hosts.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            private void deliverNull(StringCallback callback) {
                callback.onResult(null);
            }

            private void deliverContentType(StringCallback callback, String contentType) {
                callback.onResult(contentType);
            }

            // Requests only the headers to learn the content type, then reports it on the main thread
            private void fetchContentType(String urlString, StringCallback callback) {
                // Asks only for headers with a HEAD request through a connection wrapped by the
                // Firebase Performance instrumentation; any exception, including a bad URL or I/O
                // failure, delivers null instead, and both outcomes are posted to the main looper.
                HttpURLConnection urlConnection;

                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.connect();
                    String contentType = urlConnection.getContentType();
                    urlConnection.disconnect();

                    new Handler(Looper.getMainLooper()).post(() -> deliverContentType(callback, contentType));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(() -> deliverNull(callback));
                }
            }

            // A fresh thread per call keeps the network request off the main thread.
            private void fetchInBackground(String urlString, StringCallback callback) {
                new Thread(() -> fetchContentType(urlString, callback)).start();
            }

            // Always returns true, so the WebView never navigates on its own from this overload;
            // each branch loads in-app, launches another app or drops the URL. An
            // ActivityNotFoundException from any launch is swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http://") && !url.contains("instagram.com") && !url.contains("facebook.com") && !url.contains("fb.com")) {
                        return true;
                    }

                    if (url.startsWith("https://www.portal.example")) {
                        url = url.replace("www.", "m.");
                    }

                    // Offline, every URL that passed the plain-http check is dropped with a toast,
                    // before any external launch or sign-in can start.
                    if (!NetworkUtil.isConnected(view.getContext())) {
                        Toast toast = Toast.makeText(MainActivity.this, getString(R.string.internet_lost), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    } else if (url.contains(getString(R.string.facebook_button_mask)) && (!url.contains("profile")
                            && !url.contains("sharer")
                            && url.indexOf("token_expire=") <= 0)
                    ) {
                        startFacebookLogin();
                        return true;
                    } else if (url.contains("/dalintis-skelbimu/") && url.indexOf("token_expire=") <= 0) {

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT,view.getTitle());

                        String jobUrl = Uri.parse(url).getScheme() + "://"
                                + Uri.parse(url).getHost()
                                .replace("m.ru.", "ru.")
                                .replace("m.en.", "en.")
                                .replace("m.", "www.")
                                + Uri.parse(url).getQueryParameter("return_url");

                        i.putExtra(Intent.EXTRA_TEXT, jobUrl);
                        startActivity(Intent.createChooser(i, "Share"));

                        return true;
                    } else if (url.contains("luminor.lt") && (!url.contains("loginb2b") && !url.contains("loginB2B"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if ((url.contains("facebook.com") || url.contains("fb.com")) && !url.contains(getString(R.string.facebook_button_mask))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (url.contains("instagram.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (url.contains(getString(R.string.google_button_mask))
                            && url.indexOf("id_token=") <= 0) {
                        startGoogleSignIn();
                        return true;
                    } else if (url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (url.startsWith("fb-messenger:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("tel:")) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    } else if (Uri.parse(url).getHost() == null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (isAllowedHost(url)) {
                        view.loadUrl(url, buildHeaders());
                        return true;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);

                        if (url.contains(getString(R.string.app_link_m_host))) {
                            view.loadUrl(url, buildHeaders());
                        }

                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String path = Uri.parse(url).getPath();

                        webView.getSettings().setBuiltInZoomControls(
                                extension.matches("jpg|jpeg|png|gif|tif|tiff|bmp|doc") || (path != null
                                        && path.contains("storage/get"))
                        );
                    }
                } catch (ActivityNotFoundException e) {}

                return true;
            }

            // Blanks the view only when the Activity is paused and offline, so onResume can load
            // the home page on return; errors in the foreground leave the page as the WebView
            // shows it.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (paused && !NetworkUtil.isConnected(view.getContext())) {
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                    case SslError.SSL_EXPIRED:
                    case SslError.SSL_IDMISMATCH:
                    case SslError.SSL_UNTRUSTED:
                        handler.cancel();
                        break;
                }
            }

            // Watches every resource load, not only navigations: a "/dalintis-skelbimu/?" request
            // opens a share sheet with the same host mapping and uniqueId rule as the navigation
            // branch, then stopLoading halts the page.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("/dalintis-skelbimu/?")) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, view.getTitle());

                    String jobUrl = Uri.parse(url).getHost()
                            .replace("m.ru.", "ru.")
                            .replace("m.en.", "en.")
                            .replace("m.", "www.");

                    if (url.contains("uniqueId=101")) {
                        i.putExtra(Intent.EXTRA_TEXT,
                                Uri.parse(url).getScheme() + "://" + jobUrl + "/nauji-projektai/" +
                                        Uri.parse(url).getQueryParameter("uniqueId")
                        );
                    } else {
                        i.putExtra(Intent.EXTRA_TEXT,
                                Uri.parse(url).getScheme() + "://" + jobUrl + "/" +
                                        Uri.parse(url).getQueryParameter("uniqueId")
                        );
                    }

                    startActivity(Intent.createChooser(i, getString(R.string.share_text)));
                    view.stopLoading();
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Any earlier pending callback is answered with null before the new one is stored,
            // because the WebView waits for one answer per chooser. Missing permissions request
            // code 1313 and the chooser continues in onRequestPermissionsResult; returning true
            // commits to answering the callback.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams chooserParams) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };

                Context context = getApplicationContext();

                if (MainActivity.this.filePathCallback != null) {
                    MainActivity.this.filePathCallback.onReceiveValue(null);
                }

                MainActivity.this.filePathCallback = filePathCallback;

                if (!hasAllPermissions(context, permissions)) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1313);

                    return true;
                }

                openPhotoChooser();

                return true;
            }

            // With the permissions already granted, the origin is allowed without retaining the
            // decision; otherwise code 1414 is requested and the saved callback is invoked there
            // with retain true.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

                geoCallback = callback;
                pendingGeoOrigin = origin;

                if (!hasAllPermissions(MainActivity.this, permissions)) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1414);
                } else {
                    callback.invoke(origin, true, false);
                }
            }

            // Onpage progress keeps the bar up to date between onPageStarted and onPageFinished.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

        });

        // The name "AndroidApplication" must match the window.AndroidApplication calls in the
        // injected scripts.
        webView.addJavascriptInterface(new AndroidAppBridge(this),"AndroidApplication");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus(View.FOCUS_DOWN);

        WebSettings webSettings = webView.getSettings();

        // Every load goes to the network, mixed content and file-URL cross access are refused, and
        // text zoom is fixed at 100 so system font scaling does not change page layout; zoom
        // controls start off and are switched per navigation.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultFontSize(16);
        webSettings.setTextZoom(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);             
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Long-press menus come through onCreateContextMenu; the WebView is also registered with
        // the Mobile Ads SDK.
        registerForContextMenu(webView);
        MobileAds.registerWebView(webView);
    }

    /**
     * Long-pressing an image adds one item that downloads it through DownloadManager without the
     * WebView cookies, user agent or destination used by startDownload; an invalid URL shows an
     * error toast, and returning false leaves the click to other handlers as well.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        WebView.HitTestResult result = webView.getHitTestResult();

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            menu.add(0, 1, 0, getString(R.string.download_image_click))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            String url = result.getExtra();

                            if (URLUtil.isValidUrl(url)) {
                                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

                                req.allowScanningByMediaScanner();
                                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                dm.enqueue(req);
                                Toast.makeText(MainActivity.this, getString(R.string.image_download_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                            }

                            return false;
                        }
                    });
        }
    }

    /**
     * Passing true means a new intent navigates only when it carries a usable link.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadIntentUrl(intent, true);
    }

    /**
     * Replaces the offline about:blank placeholder with the home page, without the app headers,
     * and clears paused for onReceivedError.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView.getUrl().equals("about:blank")) {
            webView.loadUrl(getString(R.string.app_mobile_host_name));
        }
        paused = false;
    }

    /**
     * Marks the Activity paused so onReceivedError can blank the page if the connection drops
     * meanwhile.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * A new AppUpdateManager is made on every start, and onAppUpdateInfo chooses between the
     * restart snackbar and the prompt check.
     */
    @Override
    public void onStart() {
        super.onStart();
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onAppUpdateInfo(info));
    }

    /**
     * Removes the install listener registered in registerUpdateListeners; it is registered again
     * on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Unregisters the network callback from onCreate before the Activity is destroyed, so a later
     * network change cannot reload a destroyed WebView.
     */
    @Override
    public void onDestroy() {
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    /**
     * Used by fetchInBackground to hand back the content type, which is null when the HEAD request
     * fails.
     */
    public interface StringCallback {
        void onResult(String value);
    }
}
