package com.welmetro.clipindia.controller.util;

public class URLUtils {

    /**
     * The text trimmed, with http:// put in front when it names no scheme.
     */
    public static String stdUrl(String url) {
        url = url.trim();
        if (url.matches("[a-zA-Z]+://.*") || url.startsWith("about:")) {
            return url;
        }
        return "http://" + url;
    }
}
