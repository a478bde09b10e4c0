package com.telbevio.sdk;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links of a text (such as "terms of use") call a listener instead of opening their
 * URL. A text without links becomes one link as a whole.
 */
public final class LinkUtils {

    private LinkUtils() {
    }

    public static void makeClickable(TextView textView, View.OnClickListener listener) {
        CharSequence text = textView.getText();
        // A null or empty text is left unchanged, and no span is added.
        if (text == null || text.length() == 0) {
            return;
        }
        // The text is copied into a SpannableString so its URLSpans can be read and replaced. The
        // copy is set back on the view at the end.
        SpannableString spannable = new SpannableString(text);
        URLSpan[] links = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if (links.length == 0) {
            spannable.setSpan(new ListenerSpan(listener), 0, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            for (URLSpan link : links) {
                int start = spannable.getSpanStart(link);
                int end = spannable.getSpanEnd(link);
                // Removing the URLSpan stops a tap from opening its URL. The listener span covers
                // exactly the same range.
                spannable.removeSpan(link);
                spannable.setSpan(new ListenerSpan(listener), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Clickable spans react to taps only when the view has a movement method such as
        // LinkMovementMethod. This method does not set one.
        textView.setText(spannable);
    }

    /**
     * A link that calls the listener with the text view tapped.
     */
    static final class ListenerSpan extends ClickableSpan {

        private final View.OnClickListener listener;

        ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    /**
     * Alias of makeClickable, with the same behaviour.
     */
    public static void makeLinkClickable(TextView textView, View.OnClickListener listener) {
        makeClickable(textView, listener);
    }

    public static void setLinkClickListener(TextView textView, View.OnClickListener listener) {
        makeClickable(textView, listener);
    }
}
