/*
 * Pairs a GUIAnimation with a state value and a state mask, each held in a protected field behind
 * final accessors. A static helper sums lookups in a 256-entry table, one for each byte of an int.
 */
package com.jalrorel.sdk.external.gui;

class GUIWidgetAnimation {

  /**
   * Indexed by a value from 0 to 255; getBitCount reads it once per byte of its argument.
   */
  protected static final char s_bitCount[] = {
    0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4,
    1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5,
    1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7,
    1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7,
    2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6,
    3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7,
    3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7,
    4, 5, 5, 6, 5, 6, 6, 7, 5, 6, 6, 7, 6, 7, 7, 8,
  };

  /**
   * Each shifted value is masked with 0xFF, so the sign-extended upper bits of a negative x never
   * index past 255; the result is the sum of four table entries.
   */
  public static int getBitCount(int x) {
    return s_bitCount[(x) & 0xFF]
         + s_bitCount[(x >> 8) & 0xFF]
         + s_bitCount[(x >> 16) & 0xFF]
         + s_bitCount[(x >> 24) & 0xFF];
  }

  /**
   * Stores the three values as given, with no check that stateValue fits inside stateMask.
   */
  public GUIWidgetAnimation(int stateValue, int stateMask, GUIAnimation animation) {
    setStateValue(stateValue);
    setStateMask(stateMask);
    setAnimation(animation);
  }

  public final void setAnimation(GUIAnimation animation) {m_animation = animation;}

  public final GUIAnimation getAnimation() {return m_animation;}

  public final void setStateValue(int stateValue) {m_stateValue = stateValue;}

  public final int getStateValue() {return m_stateValue;}

  public final void setStateMask(int stateMask) {m_stateMask = stateMask;}

  public final int getStateMask() {return m_stateMask;}

  protected GUIAnimation m_animation;
  protected int m_stateMask;
  protected int m_stateValue;
}
