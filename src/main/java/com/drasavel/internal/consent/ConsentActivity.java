/*
 * Full-screen consent prompt. It builds a ConsentLayout and wires its agree and decline views to
 * store consent status 1 or 2 in ConsentPreferences and finish. Tapping the policy link text opens
 * PrivacyPolicyActivity.
 */
package com.drasavel.internal.consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ConsentActivity extends Activity {

  /**
   * Passed into ConsentLayout, which attaches it to the trailing policy link text; it keeps the
   * default link drawing and forces an underline.
   */
  private ClickableSpan privacyPolicySpan = new ClickableSpan() {
    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
      Intent browserIntent = new Intent(ConsentActivity.this, PrivacyPolicyActivity.class);
      startActivity(browserIntent);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ConsentLayout layout = new ConsentLayout(this, privacyPolicySpan);
    setContentView(layout);

    layout.getAgreeButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 1 = agreed
        ConsentPreferences.getInstance(ConsentActivity.this).setStatus(1);
        finish();
      }
    });

    layout.getDeclineView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 2 = declined
        ConsentPreferences.getInstance(ConsentActivity.this).setStatus(2);
        finish();
      }
    });
  }
}
