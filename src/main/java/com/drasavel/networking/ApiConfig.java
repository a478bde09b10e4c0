package com.drasavel.networking;

import android.util.Log;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Where the mediation's requests go: the config server, then the host that the config names.
 */
public final class ApiConfig {

    /**
     * Scheme, host and port of the mediation server that hands out the config, e.g.
     * "http://127.0.0.1:8080" (system property drasavel.server); every host that the mediation
     * calls is reached there too. Unset, no config is fetched.
     */
    public static String server = System.getProperty("drasavel.server");

    /**
     * Null until init runs, and endpoints() calls create on it, so a select, impression or click
     * call made before init throws NullPointerException.
     */
    private static Retrofit retrofit;

    private ApiConfig() {
    }

    /**
     * Sends select, impression and click to the host; debug logs every request and its answer.
     */
    public static void init(String host, boolean debug) {
        retrofit = build(host, debug);
    }

    static Retrofit retrofit() {
        return retrofit;
    }

    static Retrofit build(String host, boolean debug) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (debug) {
            // proceed comes first, so the code logged is the answer's; the response is passed on
            // unread and its body stays for Retrofit.
            client.addInterceptor(chain -> {
                okhttp3.Response response = chain.proceed(chain.request());
                Log.d("ApiConfig", chain.request().url() + " " + response.code());
                return response;
            });
        }
        // Retrofit rejects a base URL whose path does not end in '/', so one is added, and url()
        // then moves the host to server.
        return new Retrofit.Builder()
                .baseUrl(url(host.endsWith("/") ? host : host + "/"))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The URL with its scheme, host and port replaced by {@link #server}, when that is set.
     */
    public static String url(String url) {
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
