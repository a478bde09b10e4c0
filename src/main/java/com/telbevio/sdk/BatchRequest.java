package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Several requests sent one after another. Items: an {@link ApiRequest} is sent in its turn; an
 * {@link ImageSize} or {@link ExtraParam} goes to the request before it; an {@link ApiCallback} is
 * told, once the requests before it are done, of the last answer if all of them succeeded, else
 * of the first failed one. The batch's own callback is told the same of all its requests.
 */
public class BatchRequest extends ApiRequest {

    private final List<Object> items = new ArrayList<Object>();

    public void add(Object item) {
        ApiRequest last = lastRequest();
        // ImageSize and ExtraParam attach to the latest request already added. With no request
        // before them they fall through to the exception.
        if (item instanceof ImageSize && last != null) {
            last.setImageSize((ImageSize) item);
        } else if (item instanceof ExtraParam && last != null) {
            last.addParam(((ExtraParam) item).getKey(), ((ExtraParam) item).getValue());
        } else if (item instanceof ApiRequest || item instanceof ApiCallback) {
            items.add(item);
        } else {
            throw new IllegalArgumentException("Can't batch " + item);
        }
    }

    public void addRequest(ApiRequest request) {
        add(request);
    }

    private ApiRequest lastRequest() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ApiRequest) {
                return (ApiRequest) items.get(i);
            }
        }
        return null;
    }

    @Override
    public String getPath() {
        // A batch has no path of its own; only its requests are transmitted.
        return null;
    }

    @Override
    void send() {
        // Requests are sent in order on this thread, each after the one before has its answer. A
        // failure does not stop the rest. The batch's own response field stays unset;
        // getResponse() derives it instead.
        for (Object item : items) {
            if (item instanceof ApiRequest) {
                ((ApiRequest) item).send();
            }
        }
    }

    @Override
    public ApiResponse getResponse() {
        // Null for a batch with no requests.
        return outcome(items.size());
    }

    /**
     * Last answer of the requests before index if all succeeded, else the first failed one.
     */
    private ApiResponse outcome(int index) {
        ApiResponse last = null;
        for (int i = 0; i < index; i++) {
            if (items.get(i) instanceof ApiRequest) {
                last = ((ApiRequest) items.get(i)).getResponse();
                // Answers ok A, error B, ok C give B; ok A, ok C give C.
                if (last != null && !last.isSuccess()) {
                    return last;
                }
            }
        }
        return last;
    }

    private static void tell(ApiCallback callback, ApiResponse response) {
        // A callback with no request before it is told onSuccess with null.
        if (response == null || response.isSuccess()) {
            callback.onSuccess(response);
        } else {
            callback.onError(response);
        }
    }

    @Override
    void deliver() {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ApiRequest) {
                ((ApiRequest) item).deliver();
            } else {
                // A callback item sees only the requests before its own index.
                tell((ApiCallback) item, outcome(i));
            }
        }
        if (callback != null) {
            // Told after every item, so the batch's callback always comes last.
            tell(callback, outcome(items.size()));
        }
    }
}
