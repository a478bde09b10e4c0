/*
 * Scrollable root view for the consent screen. The constructor fills the parent and has
 * ConsentViewFactory add, in order, a white inner column, the title, the policy text with the
 * given link span, the age note, the agree button and the decline text. Only the last two are
 * kept, so ConsentActivity can attach click listeners to them.
 */
package com.drasavel.internal.consent;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import com.drasavel.internal.consent.view.ConsentViewFactory;

public class ConsentLayout extends ScrollView {
  private TextView declineView;
  private Button agreeButton;

  public ConsentLayout(Context context, ClickableSpan privacyPolicySpan) {
    super(context);
    initLayout(privacyPolicySpan);
  }

  private void initLayout(ClickableSpan privacyPolicySpan) {
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    buildViews(this, privacyPolicySpan);
  }

  /**
   * attachContainer must run first, because every later factory call adds its view to the column
   * it creates.
   */
  private void buildViews(ViewGroup rootContainer, ClickableSpan privacyPolicySpan) {
    ConsentViewFactory factory = new ConsentViewFactory();
    factory.attachContainer(rootContainer);
    factory.addTitle(rootContainer);
    factory.createPolicyText(rootContainer, privacyPolicySpan);
    factory.addConsentText(rootContainer);
    agreeButton = factory.createAgreeButton(rootContainer);
    this.declineView = factory.createDeclineView(rootContainer);
  }

  public Button getAgreeButton() {
    return agreeButton;
  }

  public TextView getDeclineView() {
    return declineView;
  }
}
