/*
 * Full-size FrameLayout holding a vertical LinearLayout that positions a single CountdownButton.
 * Its setters forward ring, text, size and countdown settings to the button, and gravity and
 * padding to the column, so callers can place the button without reaching into it.
 */
package com.drasavel.internal.inmobiads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CountdownView extends FrameLayout {

  private Context context;
  private LayoutHelper layoutHelper;
  private LinearLayout container;
  private CountdownButton counterButton;

  public CountdownView(Context context) {
    super(context);
    this.context = context;
    this.layoutHelper = new LayoutHelper();
    applyFullSizeParams(this);
    container = new LinearLayout(context);
    container.setOrientation(1);
    applyFullSizeParams(container);
    addView(container);
    counterButton = new CountdownButton(context);
    container.addView(counterButton);
    // Index 0 is the column added just above, the only child at this point.
    getChildAt(0).bringToFront();
  }

  private void applyFullSizeParams(View view) {
    view.setLayoutParams(this.layoutHelper.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, 0, 0}, 0));
  }

  public CountdownButton getCounterButton() {
    return counterButton;
  }

  public void setCounterGravity(int gravity) {
    container.setGravity(gravity);
  }

  /**
   * Takes four values in left, top, right, bottom order; a shorter or null array leaves the
   * padding unchanged.
   */
  public void setCounterPadding(int[] padding) {
    try {
      container.setPadding(padding[0], padding[1], padding[2], padding[3]);
    } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
    }
  }

  /**
   * Starts the countdown immediately rather than setting a fixed progress; 0 finishes it at once.
   */
  public void setCounterProgress(int seconds) {
    this.counterButton.startCountdown(seconds);
  }

  public void setButtonSize(int width, int height) {
    this.counterButton.setLayoutParams(
        this.layoutHelper.createLayoutParams(width, height, new int[]{0, 0, 0, 0}, 0));
  }

  public void setRingStyle(int fillColor, int circleColor, float ringWidth, int startAngle, boolean clockwise) {
    this.counterButton.configureRing(fillColor, circleColor, ringWidth, startAngle, clockwise);
  }

  public void setCounterTextStyle(int color, float size) {
    this.counterButton.configureText(color, size);
  }
}
