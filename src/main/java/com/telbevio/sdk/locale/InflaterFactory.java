package com.telbevio.sdk.locale;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Gives the SDK's views their layout inflater, bound to the context they are built in (an SDK
 * screen or a CardContext over the game's screen), so that inflated views get that context.
 */
public final class InflaterFactory {

    private InflaterFactory() {
    }

    public static LayoutInflater from(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // LayoutInflater.from may give an inflater bound to another context; it is cloned onto
        // this one, and reused as is when it already matches.
        return inflater.getContext() == context ? inflater : inflater.cloneInContext(context);
    }

    /**
     * create and getInflater are the same as from.
     */
    public static LayoutInflater create(Context context) {
        return from(context);
    }

    public static LayoutInflater getInflater(Context context) {
        return from(context);
    }
}
