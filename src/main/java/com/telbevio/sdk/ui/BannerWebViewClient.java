/*
 * Intercepts navigation inside the banner web view. Custom close links update the loader's close
 * state and post a close message. Phone, mail, map and store links are handed to other apps. Any
 * other link is recorded on the loader before default handling. The banner's progress bar shows
 * while a page loads.
 */
package com.telbevio.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

final class BannerWebViewClient extends WebViewClient {

    private BannerLoader loader;

    public BannerWebViewClient(BannerLoader loader) {
        this.loader = loader;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
            final WebView view, final String url) {
        // true tells the web view the link was consumed; only the final branch can return anything
        // else.
        boolean retValue = true;
        if (url.startsWith("mopub://")) {
            // consumed without further handling
        } else if (url.startsWith("zr://")) {
            final URI zrUri = URI.create(url);
            // For zr links the host names the action; hosts other than the two close actions are
            // consumed and ignored.
            final String key = zrUri.getHost();
            if (key.equals("closeWindow")) {
                loader.closeState = -98065;
                loader.handler.sendEmptyMessage(-9090);
            } else if (key.equals("closeWindowWithError")) {
                // the error text follows the four-character query key
                loader.errorMessage = zrUri.getQuery().substring(4);
                loader.closeState = -98066;
                loader.setLoadedUrl(null);
                loader.handler.sendEmptyMessage(-9090);
            }
        } else if (url.startsWith("tel:")
                || url.startsWith("voicemail:")
                || url.startsWith("sms:")
                || url.startsWith("mailto:")
                || url.startsWith("geo:")
                || url.startsWith("google.streetview:")
                || url.startsWith("market:")) {
            final Context context = view.getContext();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app handles this link; ignore it
            }
        } else {
            if (url.startsWith("http")) {
                loader.setLoadedUrl(url);
            }

            // A link starting with a slash is joined to the base URL by plain concatenation, e.g.
            // base ab and /c give ab/c.
            if (url.startsWith("/") && loader.getBaseUrl() != null) {
                loader.setLoadedUrl(loader.getBaseUrl() + url);
            }
            // WebViewClient's default returns false, so the web view loads the link itself.
            retValue = super.shouldOverrideUrlLoading(view, url);
        }

        return retValue;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // The progress bar stays visible from page start until onPageFinished hides it.
        loader.getBanner().progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        loader.getBanner().progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
