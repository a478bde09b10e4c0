package com.telbevio.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests to the SDK server one at a time on a background thread and tells their
 * callbacks of the answers on the main thread; also the SDK's event bus.
 * <p>
 * A request is a POST of JSON <code>{"app":appId,"token":sessionToken,...params}</code> to
 * <code>serverUrl/path</code>; the answer is <code>{"code":0,"message":"","data":...}</code>.
 * A request that can't reach the server is answered with code -1, message "offline".
 */
public final class RequestManager {

    private static final String TAG = "RequestManager";

    /**
     * Created lazily under the class lock; the listener map is static, so register works before
     * the instance exists.
     */
    private static RequestManager instance;

    /**
     * Keyed by event type; each list is copy-on-write, so post can iterate while callbacks
     * register or unregister.
     */
    private static final Map<Class<?>, List<ApiCallback>> listeners =
            new ConcurrentHashMap<Class<?>, List<ApiCallback>>();

    /**
     * One thread, so requests go out strictly in enqueue order and a slow one holds up all later
     * ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TelbeVio-requests");
            // A daemon thread never keeps the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper, so request callbacks and bus events always run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Makes sure the request manager (and so the event bus) exists.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Sends the request on the request thread; its callback is told on the main thread.
     */
    public void enqueue(final ApiRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // send blocks on the request thread; deliver is posted only after it returns, so a
                // callback never sees a request still in flight.
                request.send();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliver();
                    }
                });
            }
        });
    }

    /** Same as {@link #enqueue}. */
    public void execute(ApiRequest request) {
        // execute, submit and sendRequest differ from enqueue only in name.
        enqueue(request);
    }

    /** Same as {@link #enqueue}. */
    public void submit(ApiRequest request) {
        enqueue(request);
    }

    /** Same as {@link #enqueue}. */
    public void sendRequest(ApiRequest request) {
        enqueue(request);
    }

    /**
     * Adds points for a user; the new balance is posted as a {@link ScoreEvent}.
     */
    public void sendPoints(int userId, int points, ApiCallback callback) {
        SendPointsRequest request = new SendPointsRequest(userId, points);
        request.setCallback(callback);
        enqueue(request);
    }

    /**
     * Reports an in-app purchase of a player.
     */
    public void sendMoneyStatistics(String playerUid, double money, ApiCallback callback) {
        MoneyStatsRequest request = new MoneyStatsRequest(playerUid, money);
        request.setCallback(callback);
        enqueue(request);
    }

    /**
     * Whether the device has a network connection.
     */
    public boolean isOnline() {
        Context context = SdkCore.getContext();
        // Without a context the device counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The user's points balance as last answered by the server.
     */
    public static int getPoints() {
        return ApiClient.getInstance().getPoints();
    }

    /**
     * Listens to events of the given type (or of its subtypes) posted on the bus.
     */
    public static void register(Class<?> eventType, ApiCallback callback) {
        List<ApiCallback> callbacks = listeners.get(eventType);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<ApiCallback>();
            listeners.put(eventType, callbacks);
        }
        // A callback is kept once per type; registering it again is a no-op.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregister(Class<?> eventType, ApiCallback callback) {
        List<ApiCallback> callbacks = listeners.get(eventType);
        if (callbacks != null) {
            // Removing a callback never added is a no-op; the emptied list stays in the map.
            callbacks.remove(callback);
        }
    }

    /**
     * Tells every callback registered under a type the event is an instance of, on the main thread.
     */
    public static void post(final ApiResponse event) {
        // A callback registered under both a type and its supertype is told twice of one event;
        // order across types is not defined.
        for (Map.Entry<Class<?>, List<ApiCallback>> entry : listeners.entrySet()) {
            if (entry.getKey().isInstance(event)) {
                for (final ApiCallback callback : entry.getValue()) {
                    // The callbacks are picked now; one unregistered before its post runs is still
                    // called.
                    getInstance().mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onChanged(event);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends one request and waits for its answer; runs on the request thread.
     */
    static ApiResponse transmit(ApiRequest request) {
        String serverUrl = SdkCore.getServerUrl();
        // No server URL is treated like no network: code OFFLINE, message "offline".
        if (serverUrl == null) {
            return new ApiResponse(ApiResponse.OFFLINE, "offline", null);
        }
        String answer;
        try {
            // The whole body is built first so its exact byte length can be declared below.
            byte[] body = request.toJson().toString().getBytes("UTF-8");
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(serverUrl + "/" + request.getPath()).openConnection();
            try {
                // At most 10 s to connect and 20 s between reads; a timeout is an IOException and
                // ends up as offline.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends the body unbuffered; the bytes written must be
                // exactly body.length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                int status = connection.getResponseCode();
                // From status 400 on, the body is on the error stream; getInputStream would throw
                // there.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                answer = in != null ? read(in) : "";
                // An HTTP error becomes the code itself: 503 gives code 503 and message "HTTP
                // 503".
                if (status >= 400) {
                    return new ApiResponse(status, "HTTP " + status, null);
                }
            } finally {
                // Runs on every path, the early return on an HTTP error included.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // The JSONException here comes from building the body; it and network failures both
            // answer as offline.
            Log.w(TAG, request.getPath() + ": " + e);
            return new ApiResponse(ApiResponse.OFFLINE, "offline", null);
        }
        try {
            // An answer that is not a JSON object, an empty body included, throws and becomes code
            // -2.
            JSONObject json = (JSONObject) new JSONTokener(answer).nextValue();
            // code is required; message defaults to empty and data may be missing.
            int code = json.getInt("code");
            String message = json.optString("message", "");
            Object data = json.opt("data");
            // Data is parsed only on code 0 and when present and not JSON null; any other code
            // keeps the server's message with null data.
            return new ApiResponse(code, message, code == 0 && data != null && data != JSONObject.NULL
                    ? request.parse(data) : null);
        } catch (JSONException | ClassCastException e) {
            Log.w(TAG, request.getPath() + ": bad answer " + e);
            return new ApiResponse(-2, "bad answer", null);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and always closes it.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }
}
