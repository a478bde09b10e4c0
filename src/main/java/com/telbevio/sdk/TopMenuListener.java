package com.telbevio.sdk;

/**
 * Listener of the top menu fragment's events; TopMenuFragment.getMenuListener returns none, and
 * nothing calls one.
 */
public interface TopMenuListener {
}
