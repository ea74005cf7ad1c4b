/*
 * Reads a video's duration through MediaMetadataRetriever and formats it for display. A null from
 * getDuration flows into getDurationInSecond, which shows it as 00:00.
 */
package com.welmetro.clipindia.controller.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Locale;

public class VideoControl {

    /**
     * The video's duration in milliseconds as text, or null when it cannot be read.
     */
    public static String getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release runs on every path, including a failed setDataSource, so the retriever's
                // native resources are freed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A duration in milliseconds as minutes:seconds; one that could not be read shows as 00:00.
     */
    public static String getDurationInSecond(String duration) {
        long seconds;
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both end as 0.
            seconds = Long.parseLong(duration) / 1000;
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        // Example: 65000 ms gives 65 seconds, printed as 01:05; 3,600,000 ms prints 60:00 because
        // minutes are never wrapped into hours.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
