/*
 * Loads the URL given in the "image_url" intent extra into a full-screen WebView set up for pinch
 * zoom.
 */
package lt.lanvitec.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows a stored image full screen; the WebView's built-in zoom lets it be zoomed.
 */
public class ImageViewerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        WebView webView = findViewById(R.id.image_viewer_webview);
        WebSettings webSettings = webView.getSettings();
        // Pinch zoom stays enabled while the next line hides the on-screen zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Together with the wide viewport, overview mode starts the page zoomed out to fit the
        // screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(getIntent().getStringExtra("image_url"));
    }
}
