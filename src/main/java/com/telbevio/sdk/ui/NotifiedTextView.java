/*
 * Pairs an inner TextView with an optional 'empty' view from the notified_text layout and shows
 * one of them: the empty view when the text is null or empty, the TextView otherwise. Without an
 * empty view, an empty text changes no visibility.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Text view component supports displaying of an empty state.
 * If no 'empty' view set initialization
 * will be skipped silently
 */
public class NotifiedTextView extends LinearLayout {

    private TextView textView;
    private View emptyView;

    public NotifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public NotifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotifiedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Reapplies the current text so the new empty view's visibility matches it at once.
        setText(textView.getText());
    }

    /**
     * Checks the text after setting it, so the TextView's stored result decides the empty state.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
        CharSequence currentText = textView.getText();
        if (currentText == null || currentText.length() == 0) {
            updateEmptyState();
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = InflaterFactory.getInflater(context);
        int res = ResourceHelper.getResourceId(context, "layout", "notified_text");
        inflater.inflate(res, this, true);

        if (attrs != null) {
            // The inner TextView is built from the same attributes, so text styling declared on
            // this view in XML applies to it.
            textView = new TextView(context, attrs);
        } else {
            textView = new TextView(context);
        }
        int sourceId = ResourceHelper.getId(context, "layout");
        ViewGroup sourceLayout = (ViewGroup) findViewById(sourceId);
        // Index 0 puts the text ahead of the layout's other children.
        sourceLayout.addView(textView, 0);

        int emptyId = ResourceHelper.getId(context, "empty");
        emptyView = findViewById(emptyId);
        // Starts in the empty state whenever an empty view was found in the layout.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }
}
