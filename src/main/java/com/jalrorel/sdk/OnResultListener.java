/*
 * Callback that receives one result object of any type.
 */
package com.jalrorel.sdk;

public interface OnResultListener {
  void onResult(final Object o);
}
