package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one page of a list: how many items a page holds and which page (from 0).
 */
abstract class PageRequest extends ApiRequest {

    protected final int count;
    protected final int page;

    PageRequest(int count, Integer page) {
        this.count = count;
        // Null means the first page; pages count from 0.
        this.page = page != null ? page : 0;
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("count", count);
        params.put("page", page);
    }
}
