/*
 * Immutable entry for one suggested site; thumb is a drawable resource id, and the home page's
 * grid and horizontal list both read the entries through these getters.
 */
package com.welmetro.clipindia.controller.util;

/**
 * A suggested site on the home page's blank page: its name, its image and its address.
 */
public class Suggestions {
    private final String mName;
    private final int thumb;
    private final String url;

    public Suggestions(String mName, int thumb, String url) {
        this.mName = mName;
        this.thumb = thumb;
        this.url = url;
    }

    public String getmName() {
        return mName;
    }

    public int getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
