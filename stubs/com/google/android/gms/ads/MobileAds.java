// Stand-in for the Google Mobile Ads SDK (ad service): nothing to register a WebView with here.
package com.google.android.gms.ads;

import android.webkit.WebView;

public class MobileAds {
    /**
     * Empty here; the real method registers the WebView with the Mobile Ads SDK.
     */
    public static void registerWebView(WebView webView) {
    }
}
