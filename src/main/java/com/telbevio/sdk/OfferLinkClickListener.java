package com.telbevio.sdk;

import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.activity.SingleOfferActivity;

import java.util.regex.Matcher;

/**
 * The offer's link text opens the offer's site: the link of the text, or the web address the
 * text shows.
 */
public final class OfferLinkClickListener implements View.OnClickListener {

    private SingleOfferActivity activity;

    public OfferLinkClickListener(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // This listener must be set on a TextView.
        TextView text = (TextView) v;
        URLSpan[] links = text.getUrls();
        String url = null;
        if (links.length > 0) {
            // Only the first link of the text is used.
            url = links[0].getURL();
        } else {
            // Without a link span, the first web address found in the shown text is used. If there
            // is none, nothing opens.
            Matcher matcher = Patterns.WEB_URL.matcher(text.getText());
            if (matcher.find()) {
                url = matcher.group();
            }
        }
        if (url != null) {
            ResourceHelper.openUrl(activity, url);
        }
    }

}
