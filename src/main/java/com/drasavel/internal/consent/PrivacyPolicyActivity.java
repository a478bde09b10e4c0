/*
 * Shows the data policy page full-screen: a vertical LinearLayout holding one WebView from
 * ConsentViewFactory, which fills the screen and loads the same address as
 * ConsentViewFactory.PRIVACY_POLICY_URL.
 */
package com.drasavel.internal.consent;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import com.drasavel.internal.consent.view.ConsentViewFactory;

public class PrivacyPolicyActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ConsentViewFactory factory = new ConsentViewFactory();
    LinearLayout rootContainer = new LinearLayout(this);
    rootContainer.setOrientation(LinearLayout.VERTICAL);
    rootContainer.addView(factory.createPolicyWebView(this, "https://adconsent-docs.example/data-policy.html"));
    setContentView(rootContainer);
  }
}
