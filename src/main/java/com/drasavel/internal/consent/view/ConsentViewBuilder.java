/*
 * Base class for building the consent screen's views in code. attachContainer creates a padded,
 * white, vertical column inside the given root. createTextView and createButton add full-width
 * views to that column, while createWebView returns a full-size WebView without attaching it.
 * Results come back as T and are cast by the caller.
 */
package com.drasavel.internal.consent.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class ConsentViewBuilder<T> {

  /**
   * Set by attachContainer. createTextView and createButton add to it, so attachContainer must be
   * called first on the same instance.
   */
  private LinearLayout mainContainer;

  public void attachContainer(ViewGroup rootView) {
    mainContainer = new LinearLayout(rootView.getContext());
    mainContainer.setOrientation(LinearLayout.VERTICAL);
    mainContainer.setPadding(35, 5, 35, 5);
    mainContainer.setBackgroundColor(Color.WHITE);
    rootView.setBackgroundColor(Color.WHITE);
    rootView.addView(mainContainer);
  }

  T createTextView(ViewGroup rootView) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    TextView textView = new TextView(rootView.getContext());
    textView.setLayoutParams(params);
    textView.setTextColor(Color.BLACK);
    mainContainer.addView(textView);
    // ConsentViewFactory extends the raw type, so T erases to Object here and callers cast the
    // result back to the concrete view.
    return (T) textView;
  }

  T createButton(ViewGroup rootView, String title) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    Button button = new Button(rootView.getContext());
    button.setText(title);
    button.setLayoutParams(params);
    mainContainer.addView(button);
    return (T) button;
  }

  T createWebView(Context context, String url) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    WebView webView = new WebView(context);
    webView.setLayoutParams(params);
    webView.loadUrl(url);
    return (T) webView;
  }
}
