/*
 * Fetches the banner ad HTML on a worker thread and records the tracking URLs from the response
 * headers. On the UI thread it then loads the HTML into the banner's web view and tells the load
 * listener whether it succeeded. BannerWebViewClient writes closeState, errorMessage and loadedUrl
 * directly and posts a message to handler. The handler runs on the main looper and clicks the
 * banner's exit button. The stored tracking URLs are only requested later, through
 * trackImpression, reportFailure and openClickThrough.
 */
package com.telbevio.sdk.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telbevio.sdk.UrlLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Loads the banner ad asynchronously and keeps its impression, click-through and failure URLs.
 *
 */
public final class BannerLoader extends AsyncTask implements
        Handler.Callback {

    private String userAgent;

    private String failureUrl;

    private String impressionUrl;

    private String clickThroughUrl;

    private String loadedHtml;

    private String responseHeaders;

    /**
     * Stays Integer.MIN_VALUE until the page asks to close; BannerWebViewClient sets -98065 for a
     * plain close and -98066 for a close with error.
     */
    int closeState = Integer.MIN_VALUE;

    private int responseCode;

    String errorMessage;

    private Banner banner;

    /**
     * Set by the web view client from links the page follows; a non-null value lets
     * Banner.handleClick open the click-through URL.
     */
    String loadedUrl;

    private IPublicCard.OnCardLoadListener loadListener;

    Handler handler;

    public final Banner getBanner() {
        return banner;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final int getCloseState() {
        return closeState;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final String getResponseHeaders() {
        return responseHeaders;
    }

    public final String getLoadedHtml() {
        return loadedHtml;
    }

    public final String getBaseUrl() {
        return banner.cardData.getBaseUrl();
    }

    public final String getLoadedUrl() {
        return loadedUrl;
    }

    public final boolean hasLoadedUrl() {
        return loadedUrl != null;
    }

    public final void setLoadedUrl(final String loadedUrl) {
        this.loadedUrl = loadedUrl;
    }

    public final void setLoadListener(final IPublicCard.OnCardLoadListener listener) {
        this.loadListener = listener;
    }

    public final void trackImpression() {
        loadUrlAsync(impressionUrl);
    }

    public final void reportFailure() {
        loadUrlAsync(failureUrl);
    }

    public final void openClickThrough() {
        loadUrlAsync(clickThroughUrl);
    }

    private void loadUrlAsync(final String url) {
        // A tracking URL is skipped when it is null (no 200 response or header absent) or empty.
        if (url != null && !"".equals(url)) {
            new UrlLoader(this, url).start();
        }
    }

    /**
     * Constructs this loader bound to an instance of {@link Banner}. All content loaded by the
     * loader will be set on the banner's {@link Banner#webView}
     * @param banner The banner to be bound to
     * @param userAgent The user agent sent with the ad request
     */
    public BannerLoader(final Banner banner, final String userAgent) {
        this.banner = banner;
        this.userAgent = userAgent;
        // Bound to the main looper so messages posted from web view callbacks run handleMessage on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Fetches the ad from the ad server and stores its tracking headers. This method is meant to
     * be run on a worker thread.
     * @param params The url of the ad server as the first element
     * @return The ad HTML, or <code>null</code> if none could be loaded
     */
    private String fetchAd(final String... params) {
        final String baseUrl = params[0];
        String ad = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(baseUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", userAgent);
            // Only a 200 response is read; any other code leaves ad null, which onPostExecute
            // reports as a failure, while responseCode keeps the code for getResponseCode.
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                responseHeaders = readHeadersAsString(connection);
                connection.getHeaderField("X-Adtype");
                final String scrollable = connection.getHeaderField("X-Scrollable");
                if (scrollable != null) {
                    Boolean.getBoolean(scrollable);
                }
                // getHeaderField returns null for an absent header, which makes the matching
                // tracking call a no-op.
                clickThroughUrl = connection.getHeaderField("X-Clickthrough");
                impressionUrl = connection.getHeaderField("X-Imptracker");
                failureUrl = connection.getHeaderField("X-Failurl");
                // IOUtils.toString without a charset decodes the body with the platform default
                // charset.
                ad = IOUtils.toString(connection.getInputStream());
                Log.e("Banner", "Ad URL:" + baseUrl);
                Log.e("Banner", "X-Imptracker:" + impressionUrl);
                Log.e("Banner", "X-Clickthrough:" + clickThroughUrl);
            }
        } catch (IOException e) {
            // no ad is returned on network errors
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection whether the read succeeded or
                // threw.
                connection.disconnect();
            }
        }
        return ad;
    }

    private String readHeadersAsString(final HttpURLConnection connection) {
        // Builds name:value pairs in the map's iteration order, e.g. X-Imptracker with [a] and
        // X-Failurl with [b] give X-Imptracker:a,X-Failurl:b, and every value, the last included,
        // gets a trailing comma.
        final StringBuilder sb = new StringBuilder();
        final Map<String, List<String>> headers = connection.getHeaderFields();
        for (final String s : headers.keySet()) {
            sb.append(s).append(':');
            appendValues(sb, headers.get(s));
        }
        return sb.toString();
    }

    private static StringBuilder appendValues(final StringBuilder sb, final List<String> values) {
        for (final String value : values) {
            sb.append(value).append(',');
        }
        return sb;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // The cast holds because loadAd passes a String[] as the varargs array.
        return fetchAd((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object argAd) {
        final String ad = (String) argAd;
        // Runs on the UI thread, so the web view can be touched here; a null or empty body counts
        // as no ad.
        if (ad != null && !"".equals(ad)) {
            final String mimeType = "text/html";
            final String charset = "UTF-8";
            loadedHtml = ad;
            // The card's base URL resolves relative links in the HTML; the web view client also
            // prefixes it to links starting with a slash.
            banner.webView.loadDataWithBaseURL(getBaseUrl(), loadedHtml, mimeType, charset, null);
            if (loadListener != null) {
                loadListener.onCardLoaded(banner);
            }
        } else {
            loadedHtml = null;
            errorMessage = "No ad available";
            if (loadListener != null) {
                loadListener.onCardFailed(banner);
            }
        }
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        switch (msg.what) {

        // -9090 is posted by BannerWebViewClient for both close links; closing goes through the
        // exit button so its click listener runs.
        case -9090:
            // close the banner
            banner.clickExitButton();
            break;

        default:
            break;
        }

        // Every message is reported as handled, unknown codes included.
        return true;
    }

    /**
     * Static accessor for the user agent given at construction.
     */
    public static String getUserAgent(BannerLoader instance) {
        return instance.userAgent;
    }
}
