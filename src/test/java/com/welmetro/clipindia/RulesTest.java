/*
 * Calls static helpers of URLUtils, FileUtils, VideoControl and DownloadListAdapter directly, with
 * plain inputs and expected strings and no activity.
 */
package com.welmetro.clipindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmetro.clipindia.adapter.DownloadListAdapter;
import com.welmetro.clipindia.controller.util.FileUtils;
import com.welmetro.clipindia.controller.util.URLUtils;
import com.welmetro.clipindia.controller.util.VideoControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The rules that addresses, file names, durations and sizes follow. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void addressesGetASchemeOnlyWhenTheyHaveNone() {
        assertEquals("http://example.com", URLUtils.stdUrl(" example.com "));
        assertEquals("https://example.com/a", URLUtils.stdUrl("https://example.com/a"));
        assertEquals("about:blank", URLUtils.stdUrl("about:blank"));
        assertEquals("http://127.0.0.1:8080/go?to=https://example.org/a", URLUtils.stdUrl("127.0.0.1:8080/go?to=https://example.org/a"));
    }

    @Test
    public void fileNamesSplitAtTheLastDot() {
        assertEquals("mp4", FileUtils.getFileType("my.clip.mp4"));
        assertEquals("my.clip", FileUtils.getFileName("my.clip.mp4"));
        // With no dot, the type is empty and the whole name is kept.
        assertEquals("", FileUtils.getFileType("README"));
        assertEquals("README", FileUtils.getFileName("README"));
    }

    @Test
    public void deletingAMissingFileCountsAsGone() {
        // deleteFile returns true for a path that does not exist.
        assertTrue(FileUtils.deleteFile(new File("does-not-exist.mp4").getAbsolutePath()));
    }

    @Test
    public void durationsShowAsMinutesAndSeconds() {
        // 3661000 ms is 3661 s, which is 61 min 1 s; minutes are not rolled up into hours.
        assertEquals("61:01", VideoControl.getDurationInSecond("3661000"));
        assertEquals("00:00", VideoControl.getDurationInSecond(null));
        // Null or non-numeric input falls back to 00:00.
        assertEquals("00:00", VideoControl.getDurationInSecond("unknown"));
    }

    @Test
    public void sizesUseBase1024Units() {
        // A negative size prints "0". 1536/1024 gives 1.5 KB, and 1048576 = 1024*1024 prints as a
        // whole "1 MB" with no decimal.
        assertEquals("0", DownloadListAdapter.getFileSize(-1));
        assertEquals("1.5 KB", DownloadListAdapter.getFileSize(1536));
        assertEquals("1 MB", DownloadListAdapter.getFileSize(1048576));
    }
}
