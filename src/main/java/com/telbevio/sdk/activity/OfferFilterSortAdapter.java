/*
 * Draws each SortOption as a row with its title and a radio group that picks ascending or
 * descending order, and exposes the options' values in order. Each row's radio group is set from
 * the option's descending flag and then given a SortRadioListener for that option.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SortOption;
import com.telbevio.sdk.SortRadioListener;

import java.util.List;

public final class OfferFilterSortAdapter extends ArrayAdapter<SortOption> {

    private OfferFilterActivity activity;

	/**
	 * Static accessor for the activity this adapter was built with.
	 */
	public static OfferFilterActivity getActivity(final OfferFilterSortAdapter a) {
		return a.activity;
	}

	public OfferFilterSortAdapter(final OfferFilterActivity a,
            Context context, int textViewResourceId, List data) {
        // textViewResourceId is ignored; rows come from offer_filter_sorting_item, inflated in
        // getView.
        super(context, 0, data);
        this.activity = a;
    }

    @Override
    public final View getView(int position, final View convertView, ViewGroup parent) {
        final Context context = getContext();
        View renderer = convertView;
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "offer_filter_sorting_item"), parent, false);
        }
        final TextView catView = (TextView) renderer.findViewById(
                ResourceHelper.getId(context, "offer_filter_sort"));
        SortOption br = getItem(position);
        // When the adapter is built by OfferFilterActivity.bindSorting, this title has already
        // been filled from string resources.
        catView.setText(br.title);
        
        // Устанавка свойств радиокнопки для выбранного направления
        final int resAsc = ResourceHelper.getId(context, "offerFilterSortUp");
        final int resDesc = ResourceHelper.getId(context, "offerFilterSortDown");
        final RadioGroup sortGroup = (RadioGroup) renderer.findViewById(
        		ResourceHelper.getId(context, "offerFilterSortGroup"));
        // The previous listener is cleared and the radio state is set from the option before the
        // new listener is attached, so restoring a recycled row never fires a listener.
        sortGroup.setOnCheckedChangeListener(null);
        // A descending option checks the down button and any other option the up button, e.g.
        // descending true checks offerFilterSortDown.
        sortGroup.check(br.descending ? resDesc : resAsc);
        
        // Листенер на выбранную позицию
        sortGroup.setOnCheckedChangeListener(new SortRadioListener(this, br, resDesc));
        return renderer;
    }

	public static int[] getSortValues(final OfferFilterSortAdapter sa) {
		// The array has room for four values, so the adapter must hold at most four options; slots
		// past getCount stay 0, so three options give [v0, v1, v2, 0].
		int[] values = new int[4];
		for (int pos = 0; pos < sa.getCount(); pos++) {
			values[pos] = sa.getItem(pos).value;
		}
		return values;
	}

}
