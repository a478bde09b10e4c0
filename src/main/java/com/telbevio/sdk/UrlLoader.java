package com.telbevio.sdk;

import android.util.Log;

import com.telbevio.sdk.ui.BannerLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls a tracking URL of an ad (impression, failure, click) on its own thread, with the user
 * agent of the ad's loader; the answer is read and dropped.
 */
public class UrlLoader extends Thread {

    private final String userAgent;
    private final String url;

    public UrlLoader(BannerLoader loader, String url) {
        // The user agent is read here, on the caller's thread, not in run.
        super("TelbeVio-tracking");
        this.userAgent = BannerLoader.getUserAgent(loader);
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // No cache, so every tracking call reaches the server.
            connection.setUseCaches(false);
            // Without a user agent the connection's default one is sent.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int status = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                // The body is read to the end so the request completes; its bytes are ignored.
                while (in.read(buffer) > 0) {
                    // drop
                }
                in.close();
            }
        } catch (IOException e) {
            // Failures are only logged; the call is never retried.
            Log.w("UrlLoader", url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
