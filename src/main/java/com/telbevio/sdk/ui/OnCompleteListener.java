/*
 * Callback that receives the edited text when an inline edit finishes.
 */
package com.telbevio.sdk.ui;

public interface OnCompleteListener
{
	public void onComplete(CharSequence text);
}
