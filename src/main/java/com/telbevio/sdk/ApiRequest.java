package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every request sent through {@link RequestManager}: the server path, the request's
 * parameters, how its answer's data is turned into a typed result, and the callback told of the
 * answer on the main thread.
 */
public abstract class ApiRequest {

    protected ApiCallback callback;

    protected ImageSize imageSize;

    /**
     * Insertion order is kept. Extra params are written after the request's own fields, so one
     * with the same key replaces that field's value.
     */
    private final Map<String, String> extraParams = new LinkedHashMap<String, String>();

    /**
     * Volatile because send() writes it on the request thread, and deliver() and getResult() read
     * it on the main thread.
     */
    private volatile ApiResponse response;

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public void setImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public void setImageSize(int width, int height) {
        this.imageSize = new ImageSize(width, height);
    }

    /**
     * Adds a parameter besides the request's own fields (an {@link ExtraParam} of a batch).
     */
    public void addParam(String key, String value) {
        extraParams.put(key, value);
    }

    /**
     * Server path of the request, relative to {@link SdkCore#getServerUrl()}.
     */
    public abstract String getPath();

    /**
     * Writes the request's fields into the JSON body.
     */
    protected void writeParams(JSONObject params) throws JSONException {
    }

    /**
     * Turns the answer's JSON data into the typed result given to the callback.
     */
    protected Object parse(Object data) throws JSONException {
        return data;
    }

    /**
     * The answer, once it has arrived.
     */
    public ApiResponse getResponse() {
        return response;
    }

    /**
     * The typed result of a successful answer, or null.
     */
    public Object getResult() {
        ApiResponse answer = getResponse();
        return answer != null ? answer.getData() : null;
    }

    /**
     * Whole JSON body: app id, session token, image size, the request's fields and extra params.
     */
    JSONObject toJson() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("app", SdkCore.getAppId());
        // With no session yet the key is still sent, as JSON null; putting a Java null would leave
        // the key out.
        params.put("token", ApiClient.getInstance().getToken() != null
                ? ApiClient.getInstance().getToken() : JSONObject.NULL);
        if (imageSize != null) {
            imageSize.writeTo(params);
        }
        // Order matters: app, token and image size come first, then the request's fields, then
        // extra params. A later put of the same key overwrites an earlier one.
        writeParams(params);
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
        return params;
    }

    /**
     * Sends the request and keeps its answer; runs on the request thread.
     */
    void send() {
        // The answer is stored before the hook runs, so onAnswer and getResponse() already see it.
        response = RequestManager.transmit(this);
        onAnswer(response);
    }

    /**
     * Hook on the request thread after the answer arrived and before the callback is told.
     */
    void onAnswer(ApiResponse response) {
    }

    /**
     * Tells the callback of the answer; runs on the main thread.
     */
    void deliver() {
        // Nothing is told without a callback, or before an answer has arrived.
        if (callback != null && response != null) {
            if (response.isSuccess()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        }
    }
}
