package com.drasavel.networking;

import com.drasavel.model.ApiResponse;

import java.io.IOException;

import logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the server's envelope: a failed answer goes to onFailure; a flagged new config to onUpdate
 * or onUpdatePending, before the data goes to onSuccess.
 */
public abstract class ApiCallback<T> implements Callback<ApiResponse<T>> {

    protected abstract void onSuccess(ApiResponse<T> returned, Response<ApiResponse<T>> response);

    public void onUpdate() {
    }

    public void onUpdatePending() {
    }

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        ApiResponse<T> body = response.body();
        // An unsuccessful status or an empty body both go to onFailure with the HTTP code: a 200
        // with no body reads "HTTP 200".
        if (!response.isSuccessful() || body == null) {
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        // At most one flag is signalled, update first, and always before onSuccess.
        if (body.update) {
            onUpdate();
        } else if (body.updatePending) {
            onUpdatePending();
        }
        onSuccess(body, response);
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable throwable) {
        // This only logs. Subclasses override it to react to the failure.
        Logger.forClass(getClass()).debug(call.request().url() + " failed: " + throwable);
    }
}
