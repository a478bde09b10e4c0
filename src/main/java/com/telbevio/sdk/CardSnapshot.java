package com.telbevio.sdk;

/**
 * What an ad card showed: its name, the headers of its answer and its HTML.
 */
public class CardSnapshot {

    /**
     * All three values are fixed at construction. Nothing here checks them for null.
     */
    private final String name;
    private final String headers;
    private final String html;

    public CardSnapshot(String name, String headers, String html) {
        this.name = name;
        this.headers = headers;
        this.html = html;
    }

    public String getName() {
        return name;
    }

    public String getHeaders() {
        return headers;
    }

    public String getHtml() {
        return html;
    }
}
