/*
 * Supplies the three intro pages to the pager, creating a new fragment for each requested
 * position.
 */
package com.telbevio.sdk.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbevio.sdk.fragment.GetStartedFragment1;
import com.telbevio.sdk.fragment.GetStartedFragment2;
import com.telbevio.sdk.fragment.GetStartedFragment3;

/**
 * For pager.
 */
final class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter( FragmentManager fm ) {
        super( fm );
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Fragment getItem( int i ) {
        switch ( i ) {
            case 0:
                return new GetStartedFragment1();
            case 1:
                return new GetStartedFragment2();
            // Any position other than 0 or 1 falls through to the third page, so 2 and anything
            // beyond map there.
            default:
                return new GetStartedFragment3();
        }
    }

    /**
     * Forces pages to be recreated when the data set changes.
     */
    @Override
    public final int getItemPosition( Object object ) {
        // GetStartedActivity calls notifyDataSetChanged after a configuration change, and this
        // return makes that call rebuild every page.
        return POSITION_NONE;
    }
}
