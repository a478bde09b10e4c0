package com.jalrorel.sdk.external.gui;

class GUIWidgetAnimation {

  protected static final char s_bitCount[] = {
  };

  public static int getBitCount(int x) {
    return s_bitCount[(x) & 0xFF]
         + s_bitCount[(x >> 8) & 0xFF]
         + s_bitCount[(x >> 16) & 0xFF]
         + s_bitCount[(x >> 24) & 0xFF];
  }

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
