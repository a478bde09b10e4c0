/*
 * List adapter that draws each OfferType as a checkable row with its name, checked when the type
 * is in the list given to setCheckedItems.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbevio.sdk.OfferType;
import com.telbevio.sdk.ResourceHelper;

import java.util.List;

final class OfferFilterTypeAdapter extends ArrayAdapter<OfferType> {

    /**
     * Must be set before the first getView, which calls contains on it; membership is decided by
     * OfferType.equals.
     */
    private List<OfferType> checkedItems;
    private OfferFilterActivity activity;

    public OfferFilterTypeAdapter(final OfferFilterActivity a,
            Context context, int textViewResourceId, List data) {
        // textViewResourceId is not used and 0 is passed, because getView inflates its own row
        // layout.
        super(context, 0, data);
        this.activity = a;
    }

    public final void setCheckedItems(final List<OfferType> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public final View getView(int position, final View convertView, ViewGroup parent) {
        final Context context = getContext();
        // A recycled row is reused when given; offer_filter_item is inflated only when convertView
        // is null.
        View renderer = convertView;
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "offer_filter_item"), parent, false);
        }
        final CheckedTextView catView = (CheckedTextView) renderer.findViewById(
                ResourceHelper.getId(context, "zee_compound_button"));
        OfferType br = getItem(position);
        catView.setText(br.name);
        // The check state is set on every call, so a recycled row never keeps the state of the
        // type it showed before.
        catView.setChecked(this.checkedItems.contains(br));
        return renderer;
    }

}
