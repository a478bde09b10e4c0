/*
 * Gives callers ready Retrofit Calls for the mediation server's four endpoints, declared in the
 * nested Endpoints interface. config() builds its own client on ApiConfig.server each time, so it
 * works before ApiConfig.init has run but needs server to be set. The three call overloads pick
 * the endpoint by request type and go through the Retrofit that ApiConfig.init stored.
 */
package com.drasavel.networking;

import com.drasavel.model.AdResponse;
import com.drasavel.model.ApiResponse;
import com.drasavel.model.Empty;
import com.drasavel.model.SelectedNetworks;

import requests.ClickRequest;
import requests.ImpressionRequest;
import requests.SelectRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The mediation server's endpoints; select, impression and click go to the host set by
 * {@link ApiConfig#init}.
 */
public final class ApiService {

    /**
     * Paths are relative; build ends the base URL with '/', so "select" resolves under the host
     * that init was given.
     */
    interface Endpoints {
        @GET("config")
        Call<AdResponse> config();

        @POST("select")
        Call<ApiResponse<SelectedNetworks>> select(@Body SelectRequest request);

        @POST("impression")
        Call<ApiResponse<Empty>> impression(@Body ImpressionRequest request);

        @POST("click")
        Call<ApiResponse<Empty>> click(@Body ClickRequest request);
    }

    private ApiService() {
    }

    public static Call<AdResponse> config() {
        // A new Retrofit without the debug logger is built per call; ApiConfig.server must be
        // non-null, since build calls endsWith on it.
        return ApiConfig.build(ApiConfig.server, false).create(Endpoints.class).config();
    }

    public static Call<ApiResponse<SelectedNetworks>> call(SelectRequest request) {
        return endpoints().select(request);
    }

    public static Call<ApiResponse<Empty>> call(ImpressionRequest request) {
        return endpoints().impression(request);
    }

    public static Call<ApiResponse<Empty>> call(ClickRequest request) {
        return endpoints().click(request);
    }

    private static Endpoints endpoints() {
        // Needs ApiConfig.init to have run first; until then ApiConfig.retrofit() returns null and
        // create fails.
        return ApiConfig.retrofit().create(Endpoints.class);
    }
}
