/*
 * Base for the get-started pages, giving them shared bitmap decode options, screen metrics and a
 * layout inflater from InflaterFactory.
 */
package com.telbevio.sdk.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.telbevio.sdk.locale.InflaterFactory;

public class GetStartedBaseFragment extends Fragment {
    protected BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Refills one reused DisplayMetrics with the default display's size, so it needs an attached
     * activity and each call overwrites what earlier callers got.
     */
    protected final DisplayMetrics getDisplayMetrics() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @Override
    public LayoutInflater getLayoutInflater(final Bundle savedInstanceState) {
        return InflaterFactory.create(getActivity());
    }
}
