// Stand-in for the audience-measurement SDK: keeps the app info and hands back the WebView's default
// user agent with the app name and version added.
package com.gemius.sdk;

import android.content.Context;
import android.webkit.WebSettings;

public class Config {
    public interface UserAgentCallback {
        void onUserAgent(String userAgent);
    }

    private static String appName;
    private static String appVersion;
    private static boolean userTrackingEnabled;

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setUserTrackingEnabled(boolean enabled) {
        userTrackingEnabled = enabled;
    }

    public static void getSdkUserAgent(Context context, UserAgentCallback callback) {
        callback.onUserAgent(WebSettings.getDefaultUserAgent(context) + " " + appName + "/" + appVersion);
    }
}
