/*
 * On success, stores the loaded language list in PersonalActivity's static cache and then passes
 * it to the optional callback. On error, it shows the server's error as a toast.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the loaded languages in PersonalActivity's cache, then hands them on.
 */
public final class LanguageRequestCallback implements ApiCallback {

    private ResultCallback<DataList<Language>> callback;
    private Context context;

    public LanguageRequestCallback(ResultCallback<DataList<Language>> callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        DataList<Language> languages = (DataList<Language>) response.getData();
        // The cache is set before the callback runs, so a callback that reads
        // PersonalActivity.getLanguages already sees this list.
        PersonalActivity.setLanguages(languages);
        if (callback != null) {
            callback.onResult(languages);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        // On failure, the callback is not called and the cache keeps whatever it held before.
        ResourceHelper.createErrorToast(context, response).show();
    }

}
