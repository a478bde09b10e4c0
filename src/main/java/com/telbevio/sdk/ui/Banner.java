/*
 * Shows an HTML ad inside a WebView as a card. Card's constructor calls initViews, which inflates
 * the banner layout and sets up the web view and exit button. The Banner constructor then creates
 * a BannerLoader and installs the web view client. create() attaches the card data, and loadAd
 * runs the loader, which fetches the HTML and notifies the listener. The visibility callbacks
 * route to the loader to fire the impression and failure tracking URLs. A banner the page closed
 * with an error counts as failed and reports zero visible time.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.BannerChromeClient;
import com.telbevio.sdk.BannerTouchListener;
import com.telbevio.sdk.AdCardData;
import com.telbevio.sdk.CardSnapshot;
import com.telbevio.sdk.ResourceHelper;

public class Banner extends Card implements AdCard {

    private BannerLoader loader;

    AdCardData cardData;

    WebView webView;

    ProgressBar progressBar;

    /**
     * Card(context, parentView) runs initViews before this body, so webView already exists here;
     * webView, progressBar and cardData have no field initializers, so Java does not overwrite
     * what initViews assigned.
     */
    private Banner(final Context context, final ViewGroup parentView) {
        super(context, parentView);
        // The ad request carries the web view's own user agent string as its User-Agent header.
        loader = new BannerLoader(this, webView.getSettings().getUserAgentString());
        webView.setWebViewClient(new BannerWebViewClient(loader));
    }

    public static Banner create(final Context context,
            final ViewGroup parentView,
            final AdCardData card) {
        final Banner banner = new Banner(context, parentView);
        banner.setGravity(Gravity.CENTER_HORIZONTAL);
        // cardData must be set before anything reads it, including getCardId, getTitle and the
        // loader's getBaseUrl used in onPostExecute.
        banner.cardData = card;
        return banner;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Loading about:blank replaces the ad page in the web view.
        webView.loadUrl("about:blank");
    }

    @Override
    protected final void initViews(final Context context) {
        super.initViews(context);
        layoutInflater.inflate(ResourceHelper.getLayoutId(context, "banner"), this);
        webView = (WebView) findViewById(ResourceHelper.getId(context, "bannerView"));
        progressBar = (ProgressBar) findViewById(ResourceHelper.getId(context, "web_progress"));
        final WebSettings bs = webView.getSettings();
        bs.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        bs.setSupportZoom(false);
        bs.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(new BannerTouchListener(this, false));
        webView.setWebChromeClient(new BannerChromeClient(this));
        initExitButton(context);
    }

    @Override
    public boolean hide(final boolean animate) {
        // The animate flag is not used; the card is hidden the same way either way.
        super.hide();
        return true;
    }

    @Override
    public final void loadAd(final String targetUrl, final IPublicCard.OnCardLoadListener listener) {
        loader.setLoadListener(listener);
        // An AsyncTask can be executed only once, so loadAd can run at most once per banner; the
        // String array is what doInBackground casts its parameters back to.
        loader.execute(new String[]{targetUrl});
    }

    @Override
    public boolean show() {
        super.show();
        // The banner is only attached to parentGroup when shown, not at creation.
        parentGroup.addView(this);
        return true;
    }

    @Override
    public final long getCardId() {
        return cardData.getId();
    }

    @Override
    public final String getCardName() {
        return cardData.getName();
    }

    @Override
    public final String getLoadedUrl() {
        return loader.getLoadedUrl();
    }

    @Override
    public final int getResponseCode() {
        return loader.getResponseCode();
    }

    @Override
    public final int getCloseState() {
        return loader.getCloseState();
    }

    @Override
    public final String getErrorMessage() {
        return loader.getErrorMessage();
    }

    @Override
    public final int getCardType() {
        return cardData.getType();
    }

    @Override
    public final String getTitle() {
        return cardData.getTitle();
    }

    @Override
    public final String getAdvertiser() {
        return cardData.getAdvertiser();
    }

    @Override
    public final CardSnapshot getCardSnapshot() {
        return new CardSnapshot(
                cardData.getName(), loader.getResponseHeaders(), loader.getLoadedHtml());
    }

    @Override
    public final void trackImpression() {
        loader.trackImpression();
    }

    @Override
    public final void reportFailure() {
        loader.reportFailure();
    }

    @Override
    public final void handleClick() {
        // Click-through opens only while the loader holds a loaded URL; a closeWindowWithError
        // link clears it, which turns later clicks into no-ops.
        if (loader.hasLoadedUrl()) {
            loader.openClickThrough();
        }
    }

    /**
     * Counts the impression with the ad server once the banner is in view.
     */
    @Override
    public final void onCardShown() {
        trackImpression();
    }

    /**
     * A banner that closed itself with an error (zr://closeWindowWithError) is reported as failed.
     */
    @Override
    public final void onCardHidden() {
        // -98066 is the close state BannerWebViewClient sets for closeWindowWithError; a plain
        // closeWindow sets -98065 and does not report a failure.
        if (loader.getCloseState() == -98066) {
            reportFailure();
        }
    }

    /**
     * A banner whose ad could not be loaded is reported as failed.
     */
    @Override
    public final void onCardReleased() {
        reportFailure();
    }

    @Override
    public long getVisibleTime() {
        // a banner closed with an error does not count as visible
        if (loader.getCloseState() == -98066) {
            return 0;
        } else {
            return super.getVisibleTime();
        }
    }
}
