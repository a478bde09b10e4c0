package com.telbevio.sdk;

import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.ui.PendingImageView;

/**
 * The views of an SDK screen's custom action bar (BarActivity.refreshActionBar inflates it anew
 * for each login state) and the inflater it is inflated with.
 */
public class ActionBarHelper {

    public ActionBar supportActionBar;

    public LayoutInflater inflater;

    /** Whether the screen shows the filter button (the home screen does). */
    public boolean filterEnabled;

    public TextView nameView;

    public PendingImageView personalImage;

    /** The filter button's area, hidden unless filterEnabled. */
    public View filterView;

    public View filterButton;

    /** What the filter button does; null leaves the button without action. */
    public MenuHelper menuHelper;

    public ActionBarHelper(ActionBar supportActionBar, LayoutInflater inflater) {
        this.supportActionBar = supportActionBar;
        this.inflater = inflater;
    }

    /**
     * Binds the views that both action bar layouts (guest and logged in) have: the filter area and
     * its button.
     */
    public void bindCommonViews(View view) {
        // The ids are looked up by name at run time through the inflater's context, so both
        // layouts must keep these id names.
        filterView = view.findViewById(ResourceHelper.getId(inflater.getContext(), "actionBarFilter"));
        filterButton = view.findViewById(ResourceHelper.getId(inflater.getContext(), "actionBarFilterButton"));
        // menuHelper has to be set before this call. Setting it later leaves the button without a
        // listener.
        if (menuHelper != null) {
            filterButton.setOnClickListener(menuHelper);
        }
    }
}
