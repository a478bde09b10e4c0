package com.telbevio.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telbevio.sdk.ui.Banner;

/**
 * A banner's page that closes its window (window.close()) closes the banner.
 */
public final class BannerChromeClient extends WebChromeClient {

    private Banner banner;

    public BannerChromeClient(Banner banner) {
        this.banner = banner;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        // The web view calls this when the page runs window.close(), and the banner then hides.
        banner.hide(false);
    }

}
