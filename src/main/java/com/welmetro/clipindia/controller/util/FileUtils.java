/*
 * Locates the app's video folder and supplies small file helpers for the download and listing
 * code. getInstance builds a new wrapper on every call around the application context.
 * getVideoFolder prefers the app-specific external Movies folder, falls back to internal storage,
 * and creates the folder each time. The static helpers split names at the last dot, format
 * modification times and delete files.
 */
package com.welmetro.clipindia.controller.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one video folder, where the home page downloads and the Downloads screen lists.
 */
public class FileUtils {
    private final Context context;

    private FileUtils(Context context) {
        // Holding the application context keeps a passed activity from being retained.
        this.context = context.getApplicationContext();
    }

    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    /**
     * The video folder, created when missing.
     */
    public File getVideoFolder() {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when external storage is unavailable.
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        // Runs on every call, so a folder removed in the meantime is made again.
        folder.mkdirs();
        return folder;
    }

    /**
     * The files of the video folder; never null.
     */
    public File[] getListVideo() {
        File[] files = getVideoFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * The extension after the last dot, or "" when there is none.
     */
    public static String getFileType(String fileName) {
        // For clip.final.mp4 the last dot gives mp4 here and clip.final from getFileName; a name
        // without a dot gives "" here and the whole name there.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The name without its extension.
     */
    public static String getFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public static String getFileLastModified(String path) {
        // Formats with the device's default locale and time zone as day/month/year hours:minutes.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        file.delete();
        // Checking exists afterwards means a path that never existed also reports true.
        return !file.exists();
    }
}
