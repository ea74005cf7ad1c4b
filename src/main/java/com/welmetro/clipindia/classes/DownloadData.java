/*
 * Immutable value the home page builds for each probed video and reads back when listing or
 * downloading it; there, thumbs gets the same address as url.
 */
package com.welmetro.clipindia.classes;

/**
 * A video found on the page: its address, its size as text and the thumbnail to show for it.
 */
public class DownloadData {
    private final String url;
    private final String size;
    private final String thumbs;

    public DownloadData(String url, String size, String thumbs) {
        this.url = url;
        this.size = size;
        this.thumbs = thumbs;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getThumbs() {
        return thumbs;
    }
}
