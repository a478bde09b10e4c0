package com.telbevio.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's session with the SDK server (token, profile, points) and the account actions.
 * Every callback is an {@link ApiCallback} told on the main thread; the data each one gets is
 * named on its method.
 */
public final class ApiClient {

    private static final ApiClient instance = new ApiClient();

    /**
     * These are volatile because request answers set them and any thread may read them.
     */
    private volatile String token;
    private volatile ProfileData profile;
    private volatile int points;

    /**
     * Callbacks waiting for the avatar URL. Each one is called once and then dropped.
     */
    private final List<ApiCallback> imageCallbacks = new ArrayList<ApiCallback>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public boolean isAuthorized() {
        return token != null;
    }

    /** Same as {@link #isAuthorized()}. */
    public boolean isLoggedIn() {
        return isAuthorized();
    }

    /** The logged-in user's profile as last loaded, or null. */
    public ProfileData getProfile() {
        return profile;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Keeps the new balance and posts a {@link ScoreEvent} when it changed.
     */
    void setPoints(int newPoints) {
        // An unchanged balance posts nothing, so ScoreEvent listeners hear only real changes.
        if (newPoints != points) {
            points = newPoints;
            RequestManager.post(new ScoreEvent(newPoints));
        }
    }

    /**
     * Starts a session from a login or registration answer and posts a {@link UserChangedEvent}.
     */
    void startSession(String newToken, ProfileData newProfile) {
        // The token is set before the profile and the event, so UserChangedEvent listeners already
        // see isAuthorized() as true.
        token = newToken;
        setProfile(newProfile);
        RequestManager.post(new UserChangedEvent(true));
    }

    /**
     * Keeps the loaded profile (points, avatar) of the logged-in user.
     */
    void setProfile(final ProfileData newProfile) {
        // A null profile keeps the previous profile and its points.
        if (newProfile == null) {
            return;
        }
        profile = newProfile;
        setPoints(newProfile.getPoints());
        // Waiting image callbacks are called on the main thread, as ApiCallback describes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyImage(newProfile.getImageUrl());
            }
        });
    }

    /**
     * Ends the session and posts a {@link UserChangedEvent}.
     */
    public void logout() {
        // Waiting image callbacks are not dropped here, so they hear the avatar of whoever logs in
        // next.
        token = null;
        profile = null;
        points = 0;
        RequestManager.post(new UserChangedEvent(false));
    }

    /**
     * Loads the user's profile; the callback gets a {@link ProfileData}.
     */
    public void loadProfile(ApiCallback callback) {
        ProfileRequest request = new ProfileRequest();
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Logs in; on success the session starts before the callback gets the {@link ProfileData}.
     */
    public void login(String email, String password, ApiCallback callback) {
        LoginRequest request = new LoginRequest(email, password);
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Registers a user; on success the session starts before the callback gets the
     * {@link ProfileData}. Returns false, sending nothing, when the request has no login.
     */
    public boolean register(AuthRequest request, ApiCallback callback) {
        // An empty or null login returns false before any request is sent.
        if (TextUtils.isEmpty(request.getLogin())) {
            return false;
        }
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
        return true;
    }

    /**
     * Sends the user's name and e-mail address to the server; the callback gets Boolean.TRUE.
     */
    public void sendEmail(String name, String email, ApiCallback callback) {
        EmailRequest request = new EmailRequest(name, email);
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Asks for the push reward; the callback gets a {@link BarInfo} (user name, new score and the
     * reward's coupon id).
     */
    public void requestPushReward(ApiCallback callback) {
        PushRewardRequest request = new PushRewardRequest();
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Returns the bar's name and score as known now (null before the profile is loaded) and loads
     * them again; the callback then gets a fresh {@link BarInfo}.
     */
    public BarInfo fetchBarInfo(final ApiCallback callback) {
        ProfileRequest request = new ProfileRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The fresh BarInfo is built from the loaded profile, with code 0 and an empty
                // message.
                callback.onSuccess(new ApiResponse(0, "", BarInfo.of((ProfileData) response.getData())));
            }

            @Override
            public void onError(ApiResponse response) {
                callback.onError(response);
            }
        });
        RequestManager.getInstance().execute(request);
        // Returned before the answer arrives. It is null until some profile has been loaded.
        return profile != null ? BarInfo.of(profile) : null;
    }

    /**
     * The callback gets the avatar's URL (String) once known: at once if it is, else when the
     * profile is next loaded.
     */
    public void addImageUpdateCallback(ApiCallback callback) {
        // The profile is read once into a local, so a setProfile on another thread cannot change
        // it between the check and the call.
        ProfileData known = profile;
        if (known != null && known.getImageUrl() != null) {
            // Here the callback runs at once, on the calling thread.
            callback.onSuccess(new ApiResponse(0, "", known.getImageUrl()));
        } else {
            // A profile without an avatar URL also makes the callback wait.
            imageCallbacks.add(callback);
        }
    }

    private void notifyImage(String imageUrl) {
        // A null URL leaves the callbacks waiting for a later profile.
        if (imageUrl == null) {
            return;
        }
        // The list is copied and cleared before the calls, so a callback that registers again
        // waits for the next URL instead of being called again in this loop.
        List<ApiCallback> waiting = new ArrayList<ApiCallback>(imageCallbacks);
        imageCallbacks.clear();
        for (ApiCallback callback : waiting) {
            callback.onSuccess(new ApiResponse(0, "", imageUrl));
        }
    }

    /**
     * Loads the user's points balance; the task gets it as an Integer.
     */
    public void execute(ApiCallback task) {
        PointsRequest request = new PointsRequest();
        request.setCallback(task);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Forgets what can be loaded again.
     */
    void clearCache() {
        // Waiting image callbacks are dropped without being called.
        imageCallbacks.clear();
    }
}
