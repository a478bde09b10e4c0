package com.telbevio.sdk;

import android.util.Log;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;

import java.util.List;

/**
 * Puts the loaded banners into the gallery (which starts its slideshow); on failure the default
 * banner stays.
 */
public final class AdvertisementsCallback implements ApiCallback {

    private ZeeGalleryFragment fragment;

    public AdvertisementsCallback(ZeeGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // the fragment may have left its activity while the request ran
        if (fragment.getActivity() != null) {
            // The data is a List of Offer, as AdvertisementsRequest.parse makes it. The screen
            // size and banner height come from the fragment.
            ZeeGalleryFragment.setItems(fragment, (List) response.getData(),
                    ZeeGalleryFragment.getScreenSize(fragment), ZeeGalleryFragment.getBannerHeight(fragment));
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        // The failure is only logged, and the gallery keeps what it already shows.
        Log.w("ZeeGalleryFragment", "banners not loaded: " + response.getMessage());
    }

}
