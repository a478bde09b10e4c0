package com.telbevio.sdk.ui;

import android.content.Context;

/**
 * The bar of type LEVEL: a bar like {@link BarBottom}, with its layouts and content.
 */
public class BarLevel extends BarBottom {

    /**
     * This only builds a BarBottom; the class adds no behaviour of its own.
     */
    public BarLevel(final Context context) {
        super(context);
    }
}
