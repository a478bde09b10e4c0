/*
 * Opens a fixed URL through ResourceHelper.openUrl, using the clicked view's context.
 */
package com.telbevio.sdk.ui;

import android.view.View;

import com.telbevio.sdk.ResourceHelper;

final class UrlClickListener implements View.OnClickListener {

    private String url;

    public UrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        ResourceHelper.openUrl(view.getContext(), url);
    }

}
