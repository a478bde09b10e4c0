/*
 * Last get-started page: it draws the step_3 background and passes taps on its button to the host
 * activity. onAttach requires the activity to implement ButtonTapListener, and onCreateView makes
 * this fragment the button's click listener, so a tap goes from onClick to the activity.
 */
package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.BitmapDecoder;

public class GetStartedFragment3 extends GetStartedBaseFragment implements View.OnClickListener {
    private ButtonTapListener tapListener;

    public GetStartedFragment3() {
        super();
    }

    @Override
    public void onClick(final View v) {
        // The null check covers clicks that arrive before onAttach has run.
        if (tapListener != null)
            tapListener.onButtonTap(v);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Checked when attaching so that a host without the interface fails at once, not on the
        // first tap.
        if (activity instanceof ButtonTapListener)
            tapListener = (ButtonTapListener) activity;
        else {
            throw new IllegalArgumentException(activity.getClass().getName() + " should implement " + ButtonTapListener.class.getName());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context activity = getActivity();
        final View root = inflater.inflate(com.telbevio.sdk.ResourceHelper.getLayoutId(activity, "get_started3"), container, false);
        // set button listener
        {
            // Only the view named button_tap reports to the host; other views do not call onClick
            // here.
            root.findViewById(com.telbevio.sdk.ResourceHelper.getViewId(activity, "button_tap")).setOnClickListener(this);
        }
        // set background
        {
            final DisplayMetrics dm = getDisplayMetrics();
            View v = root.findViewById(com.telbevio.sdk.ResourceHelper.getViewId(activity, "gs_step3_bg"));
            final Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(getResources(), dm.widthPixels, dm.heightPixels, com.telbevio.sdk.ResourceHelper.getDrawableId(getActivity(), "step_3"), bitmapOptions);
            v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        }
        return root;
    }
}
