package com.telbevio.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * Context of the SDK views put on a game's screen (bars, flyer cards): wraps the game's activity,
 * which ResourceHelper.getActivity still reaches, and hands out a layout inflater bound to itself
 * so that every view inflated for the card carries this context.
 */
public class CardContext extends ContextWrapper {

    private LayoutInflater inflater;

    public CardContext(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Created once and reused. The base context is used because asking this wrapper would
            // call this method again.
            if (inflater == null) {
                // Cloned in this context, so inflated views get the wrapper rather than the
                // activity.
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
