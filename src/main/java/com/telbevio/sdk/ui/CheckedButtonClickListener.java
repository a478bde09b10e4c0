/*
 * Click handler that flips a row's two-button radio group between the ids configured on the owning
 * list.
 */
package com.telbevio.sdk.ui;

import android.view.View;
import android.widget.RadioGroup;

final class CheckedButtonClickListener implements View.OnClickListener
{
	private DualCheckedListView list;

	CheckedButtonClickListener(DualCheckedListView list)
	{
		this.list = list;
	}

	@Override
	public final void onClick(View view)
	{
		RadioGroup group = (RadioGroup) view.findViewById(list.groupId);
		View button = group.findViewById(list.firstButtonId);
		// When the first button is checked the second is clicked; otherwise, including when
		// nothing is checked, the first is clicked.
		if (group.getCheckedRadioButtonId() == list.firstButtonId)
		{
			button = group.findViewById(list.secondButtonId);
		}
		button.performClick();
	}
}
