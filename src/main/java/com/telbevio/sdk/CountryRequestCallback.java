/*
 * Handles the answer to the countries request. On success it stores the list and the site id in
 * PersonalActivity's static cache, then notifies the optional ResultCallback. On failure it only
 * shows an error toast.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the loaded countries in PersonalActivity's cache under the site id they were asked for,
 * then hands them on.
 */
public final class CountryRequestCallback implements ApiCallback {

    private int siteId;
    private ResultCallback<DataList<Country>> callback;
    private Context context;

    public CountryRequestCallback(int siteId, ResultCallback<DataList<Country>> callback, Context context) {
        this.siteId = siteId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        DataList<Country> countries = (DataList<Country>) response.getData();
        // The cache is filled before the callback runs, so an onResult that reads
        // PersonalActivity.getCountries sees the new list.
        PersonalActivity.setCountries(countries);
        PersonalActivity.setCachedSiteId(siteId);
        // A null callback is allowed, and in that case the list is only cached.
        if (callback != null) {
            callback.onResult(countries);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        // On failure the cached list and site id stay as they were, and the callback is never
        // called.
        ResourceHelper.createErrorToast(context, response).show();
    }

}
