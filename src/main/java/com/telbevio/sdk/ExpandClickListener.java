package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * A tap on the header of an expandable block toggles its check box, which expands or collapses
 * the block (ExpandCheckedChangeListener).
 */
public final class ExpandClickListener implements View.OnClickListener {

    private ExpandedLayout layout;

    public ExpandClickListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        // The header toggles the check box rather than the block, so the box stays in step with
        // the block.
        ExpandedLayout.getCheckBox(layout).toggle();
    }

}
