/*
 * A compound list whose click listener toggles a two-button radio group found in the clicked view,
 * and whose rows are rebuilt whenever the adapter's data changes.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

public class DualCheckedListView extends CompoundListView
{
	/**
	 * These ids are read by the click listener each time a click happens: the radio group, then
	 * its two buttons.
	 */
	int groupId;
	int firstButtonId ;
	int secondButtonId;
	
	public DualCheckedListView(Context context)
	{
		super(context);
	}

	public DualCheckedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DualCheckedListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Call this before any row is clicked, because the listener looks up these ids only at click
	 * time.
	 */
	public void setCheckedItemIds(int groupId, int first, int second)
	{
		this.groupId = groupId;
		this.firstButtonId = first;
		this.secondButtonId = second;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		// Each call registers a new observer on the given adapter, so a change reported by that
		// adapter rebuilds this list's rows.
		adapter.registerDataSetObserver(new DataSetChangeObserver(this));
	}
	
	@Override
	protected final View.OnClickListener createClickListener()
	{
		return new CheckedButtonClickListener(this);
	}
}
