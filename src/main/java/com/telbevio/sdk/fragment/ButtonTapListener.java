/*
 * Callback that a host implements to receive a button's tap.
 */
package com.telbevio.sdk.fragment;

import android.view.View;

public interface ButtonTapListener {
    public void onButtonTap(final View v);
}
