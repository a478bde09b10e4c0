/*
 * Builds each piece of the consent and policy screens, with fixed texts and styling, on top of
 * ConsentViewBuilder. Each add or create method appends its view to the builder's column, so call
 * order is screen order. The policy paragraph ends with the policy address, made tappable through
 * a span the caller supplies. createPolicyWebView serves PrivacyPolicyActivity and attaches
 * nothing.
 */
package com.drasavel.internal.consent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public final class ConsentViewFactory extends ConsentViewBuilder {

  private static final String TITLE = "Personalize Your Ad Experience";
  private static final String BODY_TEXT = "This app personalize your advertising experience using Northwind Media. "
          + "Northwind Media and it's partners may collect and process personal data such as device identifiers, location data, and other "
          + "demographic and interest data to provide advertising experience tailored to you." +
          "By consenting to this improved ad experience, you'll see ads that Northwind Media and its partners believe are more relevant to you. Policy and partners list: ";
  /**
   * Appended to BODY_TEXT, so its length also fixes where the link spans start.
   */
  public static final String PRIVACY_POLICY_URL = "https://adconsent-docs.example/data-policy.html";
  private static final String AGE_NOTE = "By agreeing, you confirm that you are over the age 16 and would like personalized ad experience";
  private static final String AGREE_LABEL = "YES, I AGREE";
  private static final String DECLINE_LABEL = "NO, THANK YOU";
  private static final String ADS_NOTE = "I understand that I will still see ads, but they may not be as relevant to my interests.";
  /**
   * Sizes go to TextView.setTextSize, which reads them in sp.
   */
  private static final int TITLE_SIZE = 27;
  private static final int BODY_SIZE = 18;

  public WebView createPolicyWebView(Context context, String url) {
    return (WebView) createWebView(context, url);
  }

  public Button createAgreeButton(ViewGroup rootView) {
    Button button = (Button) createButton(rootView, AGREE_LABEL);
    button.setBackgroundColor(Color.argb(255, 255, 125, 34));
    button.setTextColor(Color.WHITE);
    return button;
  }

  /**
   * Adds two text views: the tappable decline label, then the note that ads still appear. Only the
   * label is returned, so a click listener set on it does not cover the note. The label gets
   * title-sized text and extra top padding to separate it from the agree button above.
   */
  public TextView createDeclineView(ViewGroup rootView) {
    TextView declineView = (TextView) createTextView(rootView);
    TextView adsNoteText = (TextView) createTextView(rootView);

    declineView.setText(DECLINE_LABEL);
    declineView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    declineView.setPadding(15, 85, 15, 15);
    declineView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    declineView.setGravity(Gravity.CENTER_HORIZONTAL);

    adsNoteText.setText(ADS_NOTE);
    styleText(declineView, TITLE_SIZE, Color.BLACK);
    styleText(adsNoteText, BODY_SIZE, Color.BLACK);

    return declineView;
  }

  public void addTitle(ViewGroup rootView) {
    TextView titleText = (TextView) createTextView(rootView);
    titleText.setText(TITLE);
    styleText(titleText, TITLE_SIZE, Color.BLACK);
  }

  public void addConsentText(ViewGroup rootView) {
    TextView consentText = (TextView) createTextView(rootView);
    consentText.setText(AGE_NOTE);
    consentText.setPadding(0, 50, 0, 35);
    styleText(consentText, BODY_SIZE, Color.BLACK);
  }

  public TextView createPolicyText(ViewGroup rootView, ClickableSpan privacyPolicySpan) {
    TextView bodyText = (TextView) createTextView(rootView);

    // The address sits at the very end, so both spans cover [length minus address length, length).
    // For example, a 10-char body plus a 5-char address gives the range 10 to 15.
    SpannableString spannableString = new SpannableString(BODY_TEXT + PRIVACY_POLICY_URL);

    spannableString.setSpan(privacyPolicySpan, spannableString.length() - PRIVACY_POLICY_URL.length(),
        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 30, 153, 142)),
        spannableString.length() - PRIVACY_POLICY_URL.length(),
        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    bodyText.setText(spannableString);
    // Without LinkMovementMethod the ClickableSpan gets no taps. The transparent highlight hides
    // the colour otherwise shown while the link is pressed.
    bodyText.setMovementMethod(LinkMovementMethod.getInstance());
    bodyText.setHighlightColor(Color.TRANSPARENT);

    styleText(bodyText, BODY_SIZE, Color.BLACK);
    return bodyText;
  }

  /**
   * Called last in each method, so it overrides the colour createTextView set and makes every text
   * bold on white.
   */
  private void styleText(TextView textView, int size, int textColor) {
    textView.setTextSize(size);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setTextColor(textColor);
    textView.setBackgroundColor(Color.WHITE);
  }

}
