/*
 * Sends an anonymous sign-in as an HTTPS form POST. login() builds the URL from string resources,
 * encodes the device id and app token as the body, and takes headers from MainActivity. It then
 * hands all three to send() on a new thread, which ignores the outcome.
 */
package util;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lt.lanvitec.app.MainActivity;
import lt.lanvitec.app.R;

/**
 * Signs the device in to the site anonymously with its device id and app token.
 */
public class AnonymousLogin {

    // Sends the request off the main thread; a failed request leaves the page anonymous
    public void login(Context context, String androidId, String appToken) {
        String url = new Uri.Builder().scheme("https")
                .authority(context.getString(R.string.app_link_host))
                .appendEncodedPath(context.getString(R.string.anonymous_login_path))
                .build().toString();
        // The body is built as a URI query, so values are percent-encoded: a token such as t&1 is
        // sent as t%261 and cannot split into an extra field.
        String body = new Uri.Builder()
                .appendQueryParameter("device_id", androidId)
                .appendQueryParameter("app_token", appToken)
                .build().getEncodedQuery();
        // This runs on the caller's thread before the new thread starts, so a context that is not
        // a MainActivity throws ClassCastException here.
        Map headers = ((MainActivity) context).buildHeaders();

        new Thread(() -> send(url, headers, body)).start();
    }

    /**
     * Every exception is swallowed, including network errors and a header value that is not a
     * String.
     */
    private void send(String url, Map headers, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Object key : headers.keySet()) {
                connection.setRequestProperty((String) key, (String) headers.get(key));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange; the code itself is not checked.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {}
    }
}
