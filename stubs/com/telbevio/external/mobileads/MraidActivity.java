package com.telbevio.external.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.telbevio.sdk.AdConfig;

/**
 * Stand-in for the MoPub ad SDK's full-screen MRAID ad screen (the ad network cannot be reached):
 * shows the ad's HTML in a web view, without the MRAID bridge.
 */
public class MraidActivity extends Activity {

    static final String EXTRA_HTML = "com.telbevio.external.mobileads.HTML";

    public static void start(Context context, AdConfig adConfig, String html) {
        Intent intent = new Intent(context, MraidActivity.class);
        intent.putExtra(EXTRA_HTML, html);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, String html, AdConfig adConfig) {
        start(context, adConfig, html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
    }
}
