/*
 * Backs the leaderboard list with the adapter's own copy of the users passed to setItems. Each row
 * shows the user's one-based place, name, score and avatar URL. A row view is inflated from the
 * "leaderboard_item" layout only when the list hands over no old one, and every field is rewritten
 * on each call, so a recycled row never keeps another user's data. The place comes from the row
 * position, so it is correct only if the items arrive in rank order.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard rows: place, avatar, name and score of each user, best first.
 */
public final class LeaderboardAdapter extends BaseAdapter {

    private LeaderboardActivity activity;
    /**
     * The adapter's own list; setItems replaces its contents, and getCount and getItem read it.
     */
    private final List<BarInfo> users = new ArrayList<BarInfo>();

    public LeaderboardAdapter(LeaderboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the items instead of keeping the caller's list, so later changes to that list reach
     * the rows only through another setItems call; notifyDataSetChanged makes the list redraw.
     */
    public final void setItems(List<BarInfo> items) {
        users.clear();
        users.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return users.size();
    }

    @Override
    public final BarInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so an id is not tied to a user across setItems calls.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Context context = activity;
        View renderer = convertView;
        if (renderer == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            // attachToRoot is false so the list view attaches the row itself, while the row still
            // gets layout params suited to the parent.
            renderer = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "leaderboard_item"), parent, false);
        }
        // The place is the position plus one, so position 0 shows "1".
        final BarInfo user = getItem(position);
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "leaderboardItemPlace")))
                .setText(String.valueOf(position + 1));
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "leaderboardItemName"))).setText(user.getName());
        ((TextView) renderer.findViewById(ResourceHelper.getId(context, "leaderboardItemScore")))
                .setText(String.valueOf(user.getScore()));
        ((PendingImageView) renderer.findViewById(ResourceHelper.getId(context, "leaderboardItemImage")))
                .setImgUrl(user.getImageUrl());
        return renderer;
    }

}
