/*
 * Rebuilds the list's child views whenever its adapter reports a data change, by removing every
 * child view and then repopulating.
 */
package com.telbevio.sdk.ui;

import android.database.DataSetObserver;

final class DataSetChangeObserver extends DataSetObserver
{
	private DualCheckedListView list;

	DataSetChangeObserver(DualCheckedListView list)
	{
		this.list = list;
	}

	@Override
	public final void onChanged()
	{
		list.removeAllViews();
		list.populateViews();
	}
}
