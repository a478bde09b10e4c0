/*
 * Guest menu states that TopMenuFragment switches on when it inflates the guest view.
 */
package com.telbevio.sdk.fragment;

public enum LoginState {
	WELCOME, NON_LOGINED
}
