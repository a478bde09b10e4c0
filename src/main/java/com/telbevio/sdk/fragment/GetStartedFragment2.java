/*
 * Second get-started page, the same as the first except that it uses the get_started2 layout, the
 * gs_step2_bg view and the step_2 drawable.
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
import com.telbevio.sdk.ResourceHelper;

public class GetStartedFragment2 extends GetStartedBaseFragment {
    public GetStartedFragment2() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bitmap decodeSampledBitmap;
        Context activity = getActivity();
        DisplayMetrics dm = getDisplayMetrics();
        View inflate = layoutInflater.inflate(ResourceHelper.getLayoutId(activity, "get_started2"), viewGroup, false);
        // Ids are looked up by name at run time, so the layout must hold a view named gs_step2_bg.
        View findViewById = inflate.findViewById(ResourceHelper.getViewId(activity, "gs_step2_bg"));
        // The decode is sized to the full screen in pixels, as the background fills the page.
        decodeSampledBitmap = BitmapDecoder.decodeSampledBitmap(getResources(), dm.widthPixels, dm.heightPixels, ResourceHelper.getDrawableId(getActivity(), "step_2"), bitmapOptions);
        findViewById.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), decodeSampledBitmap));
        return inflate;
    }
}
