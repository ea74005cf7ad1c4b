/*
 * Immutable row value built by HisBookHelper.getItems; delete needs only getId, and the bookmark
 * flag repeats the query's filter.
 */
package com.welmetro.clipindia.model;

/**
 * One stored history or bookmark row; the id finds the row again when it is deleted.
 */
public class URLItem {
    private final long id;
    private final String title;
    private final String url;
    private final boolean bookmark;

    public URLItem(long id, String title, String url, boolean bookmark) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.bookmark = bookmark;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBookmark() {
        return bookmark;
    }
}
