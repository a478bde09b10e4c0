/*
 * First get-started page, whose background is the step_1 drawable.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.BitmapDecoder;

public class GetStartedFragment1 extends GetStartedBaseFragment {
    public GetStartedFragment1() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The activity is needed both to resolve resource names and to build the drawable.
        final Context activity = getActivity();
        final DisplayMetrics dm = getDisplayMetrics();
        final View root = inflater.inflate(com.telbevio.sdk.ResourceHelper.getLayoutId(activity, "get_started1"), container, false);
        View backView = root.findViewById(com.telbevio.sdk.ResourceHelper.getViewId(activity, "gs_step1_bg"));
        // The image is decoded against the screen's pixel width and height, using the options
        // object shared from the base class.
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(getResources(), dm.widthPixels, dm.heightPixels, com.telbevio.sdk.ResourceHelper.getDrawableId(getActivity(), "step_1"), bitmapOptions);
        // Set as the view's background, the bitmap stretches to the view's bounds.
        backView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        return root;
    }
}
