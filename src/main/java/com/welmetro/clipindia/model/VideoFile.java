/*
 * Record of one downloaded video for the Downloads list. name and path have setters, so a row can
 * be updated in place, while type, duration and date are final.
 */
package com.welmetro.clipindia.model;

/**
 * A downloaded video: its name without the extension, the extension, its path, its duration in
 * milliseconds as text and its last-modified date as text.
 */
public class VideoFile {
    private String name;
    private final String type;
    private String path;
    private final String duration;
    private final String lastModified;

    public VideoFile(String name, String type, String path, String duration, String lastModified) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.duration = duration;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public String getLastModifiedString() {
        return lastModified;
    }

    /**
     * The name cut to the first length characters when it is longer.
     */
    public String getNameByLength(int length) {
        // With length 30, a_rather_long_video_name_that_goes_on (37 characters) becomes
        // a_rather_long_video_name_that_; a name of 30 or fewer characters comes back unchanged.
        return name.length() > length ? name.substring(0, length) : name;
    }
}
