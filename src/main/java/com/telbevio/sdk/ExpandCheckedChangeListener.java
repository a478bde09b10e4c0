package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * The check box of an expandable block: checked expands it, unchecked collapses it.
 */
public final class ExpandCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private ExpandedLayout layout;

    public ExpandCheckedChangeListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires both for taps on the box and for toggle() from ExpandClickListener, so both paths
        // share one state.
        layout.setChecked(isChecked);
    }

}
