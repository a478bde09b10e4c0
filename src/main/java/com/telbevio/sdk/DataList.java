package com.telbevio.sdk;

import java.util.ArrayList;

/**
 * One page of items from the server: the items, the page number and whether more pages follow.
 */
public class DataList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private final int page;
    private final boolean hasMore;

    /**
     * An empty page 0 with hasMore false.
     */
    public DataList() {
        this(0, false);
    }

    /**
     * Items are added afterwards through the ArrayList methods.
     */
    public DataList(int page, boolean hasMore) {
        this.page = page;
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }
}
