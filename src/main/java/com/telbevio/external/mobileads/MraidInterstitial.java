/*
 * Ad adapter that stores the ad response's HTML body, then hands it to MraidActivity when the ad
 * is shown or its activity is opened.
 */
package com.telbevio.external.mobileads;

import android.net.Uri;

import com.telbevio.sdk.AdAdapter;
import com.telbevio.sdk.AdConfig;

import java.util.Map;

class MraidInterstitial extends AdAdapter {

    private String htmlBody;

    @Override
    protected final void parseResponse(final Map<String, String> response) {
        // Uri.decode undoes percent-encoding of the response value, so MraidActivity receives raw
        // HTML.
        htmlBody = Uri.decode(response.get("Html-Response-Body"));
    }

    @Override
    protected final void showAd(AdConfig adConfig) {
        MraidActivity.start(context, adConfig, htmlBody);
    }

    @Override
    protected final void openActivity() {
        MraidActivity.open(context, htmlBody, adConfig);
    }

}
