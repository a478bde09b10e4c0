package com.telbevio.sdk.ui;

import android.content.Context;

/**
 * The bar of type TOP: a bar like {@link BarBottom}, with its layouts and content.
 */
public class BarTop extends BarBottom {

    /**
     * This only builds a BarBottom; the class adds no behaviour of its own.
     */
    public BarTop(final Context context) {
        super(context);
    }
}
