package com.telbevio.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers list, filled page by page: when the last row is shown and the server said more pages
 * follow, the callback is asked for the next page.
 */
public final class OffersAdapter extends BaseAdapter {

    private FeaturedOffersActivity activity;
    private final List<Offer> offers = new ArrayList<Offer>();
    private OffersAdapterCallback callback;
    /**
     * True only while the server said more pages follow and the next one has not yet been asked
     * for.
     */
    private boolean loadMore;
    /**
     * The only page number addPage accepts, and the one getView asks for.
     */
    private int nextPage;

    public OffersAdapter(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    public final void setCallback(OffersAdapterCallback callback) {
        this.callback = callback;
    }

    public final void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Empties the list; the next page taken is page 0 again.
     */
    public final void clear() {
        offers.clear();
        nextPage = 0;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of offers; a page that is not the next one (asked for twice) is left out.
     */
    public final void addPage(DataList<Offer> page) {
        // A page delivered twice, or arriving after clear(), carries the wrong number and is
        // dropped, so no offer repeats. Example: after pages 0 and 1, nextPage is 2, and a second
        // page 1 is ignored.
        if (page.getPage() == nextPage) {
            offers.addAll(page);
            nextPage = page.getPage() + 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return offers.size();
    }

    @Override
    public final Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return offers.get(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Context context = activity;
        View renderer = convertView;
        // Rows are recycled: a view already inflated is reused, and only its fields are set again.
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "offer_item"), parent, false);
        }
        final Offer offer = getItem(position);
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "offerItemTitle"))).setText(offer.getTitle());
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "offerItemPoints")))
                .setText(String.valueOf(offer.getPoints()));
        ((PendingImageView) renderer.findViewById(ResourceHelper.getId(context, "offerItemImage")))
                .setImgUrl(offer.getImageUrl());

        // the last row asks once for the next page
        if (loadMore && position == offers.size() - 1 && callback != null) {
            // Cleared before the call so that redrawing the last row does not ask again. The next
            // response sets it anew through setLoadMore.
            loadMore = false;
            callback.onResult(nextPage);
        }
        return renderer;
    }

}
