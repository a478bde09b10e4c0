package com.telbevio.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rewards, filled page by page: when the last row is shown and the server said more
 * pages follow, the load callback is asked for the next page.
 */
public final class RewardsAdapter extends BaseAdapter {

    private RewardsActivity activity;
    private final List<CardResult> rewards = new ArrayList<CardResult>();
    private RewardsLoadCallback loadCallback;
    /**
     * True only while the last page said more follow and no request for the next page is out.
     */
    private boolean loadMore;
    /**
     * The page expected next; it starts at 0, so the server's first page must be number 0.
     */
    private int nextPage;

    public RewardsAdapter(RewardsActivity activity) {
        this.activity = activity;
    }

    public final void setLoadCallback(RewardsLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Appends a page of rewards; a page that is not the next one (asked for twice) is left out.
     */
    public final void addPage(DataList<CardResult> page) {
        // Any page but the expected one is dropped without changing the list, e.g. page 1 arriving
        // twice adds its rows once.
        if (page.getPage() == nextPage) {
            rewards.addAll(page);
            nextPage = page.getPage() + 1;
            loadMore = page.hasMore();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return rewards.size();
    }

    @Override
    public final CardResult getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return rewards.get(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Context context = activity;
        View renderer = convertView;
        // A recycled row is reused; every field below is set on each call so no old reward shows
        // through.
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "reward_item"), parent, false);
        }
        final CardResult reward = getItem(position);
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "rewardItemTitle"))).setText(reward.getTitle());
        // A reward with no end date gets an empty text, clearing a recycled row's old value.
        final Birthday validUntil = reward.getValidUntil();
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "rewardItemValid")))
                .setText(validUntil != null ? validUntil.toString() : "");
        ((PendingImageView) renderer.findViewById(ResourceHelper.getId(context, "rewardItemImage")))
                .setImgUrl(reward.getImageUrl());

        // the last row asks once for the next page
        if (loadMore && position == rewards.size() - 1 && loadCallback != null) {
            // Cleared before asking, so more getView calls for the same row don't ask again;
            // addPage sets it anew from the answer.
            loadMore = false;
            // The callback gets the page number to load, e.g. 2 after pages 0 and 1.
            loadCallback.onResult(nextPage);
        }
        return renderer;
    }

}
