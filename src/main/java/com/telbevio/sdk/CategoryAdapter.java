/*
 * Renders each OfferCategory as a CheckedTextView row inflated from the offer_filter_item layout,
 * reusing recycled rows. The checked state itself is left to the list view.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * Shows offer categories as single-choice rows; the RadioListView checks the chosen one.
 */
public final class CategoryAdapter extends ArrayAdapter<OfferCategory> {

    private OfferFilterActivity activity;

    public CategoryAdapter(final OfferFilterActivity a,
            Context context, int textViewResourceId, List<OfferCategory> data) {
        // The resource id given to ArrayAdapter is 0 because getView inflates its own layout.
        super(context, 0, data);
        this.activity = a;
    }

    @Override
    public final View getView(int position, final View convertView, ViewGroup parent) {
        final Context context = getContext();
        View renderer = convertView;
        // A recycled row already holds the inflated layout, so only new rows are inflated. Passing
        // false keeps the inflater from attaching the row to parent, which the list does itself.
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "offer_filter_item"), parent, false);
        }
        final CheckedTextView catView = (CheckedTextView) renderer.findViewById(
                ResourceHelper.getId(context, "zee_compound_button"));
        // The text is set on every call because a recycled row still shows the name from its
        // previous position.
        catView.setText(getItem(position).name);
        return renderer;
    }

}
