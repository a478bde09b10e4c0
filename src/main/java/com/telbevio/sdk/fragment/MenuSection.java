/*
 * Sections that set which controls the logged-in top menu shows when it is first inflated.
 */
package com.telbevio.sdk.fragment;

public enum MenuSection {
	ENTRY, LOGINED, FILTER, PERSONAL, NO_POINTS
}
