/*
 * Robolectric tests for the Downloads screen, run against real files in FileUtils' video folder.
 * Each test creates files with chosen modification times and starts SuryaDownloadActivity. It then
 * waits for the list adapter, lays out the rows, drives row views and popup menus, and checks
 * files, toasts and started intents. The helpers hide the ListView and PopupMenu plumbing, so each
 * test reads as setup, action and assertions.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.press;
import static com.welmetro.clipindia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.controller.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File folder = FileUtils.getInstance(app).getVideoFolder();
    /**
     * 37 characters before the extension, longer than the 30 the list shows.
     */
    private static final String LONG_NAME = "a_rather_long_video_name_that_goes_on.mp4";

    private File video(String name, long modified) throws IOException {
        File file = new File(folder, name);
        // createNewFile returns false when the file already exists, so a name reused in one test
        // fails here rather than later.
        assertTrue(file.createNewFile());
        // The list orders rows by this time, so each test sets it explicitly.
        file.setLastModified(modified);
        return file;
    }

    private ListView open() throws InterruptedException {
        SuryaDownloadActivity screen = Robolectric.buildActivity(SuryaDownloadActivity.class).setup().get();
        final ListView listView = screen.findViewById(R.id.lv_downloaded);
        // The adapter is set only after a background scan, so the test polls for it before reading
        // rows.
        waitFor(() -> listView.getAdapter() != null);
        // Lays out the rows so getChildAt returns views; without it the ListView has no children.
        shadowOf(listView).populateItems();
        return listView;
    }

    private static String text(ListView listView, int row, int id) {
        return ((TextView) listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void menu(ListView listView, int row, int item) {
        // Row menus open from the settings icon; the newest PopupMenu's listener is then called
        // directly with the item, as if it were tapped.
        listView.getChildAt(row).findViewById(R.id.iv_studio_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsTheMp4FilesNewestFirst() throws Exception {
        // The oldest file and the only one with a registered duration; 65000 ms should show as
        // 01:05 in the second row.
        File old = video(LONG_NAME, 1_000_000_000_000L);
        video("newer.MP4", 1_700_000_000_000L);
        // Newest of all but left out, while newer.MP4 is listed, so only .mp4 files count, matched
        // case-insensitively.
        video("notes.txt", 1_800_000_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(old)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ListView listView = open();
        assertEquals(2, listView.getChildCount());
        assertEquals("newer", text(listView, 0, R.id.tv_studio_name));
        // No metadata was registered for newer.MP4, so its unreadable duration shows as 00:00.
        assertEquals("00:00", text(listView, 0, R.id.tv_studio_duration));
        // Names are cut to 30 characters after the extension is dropped.
        assertEquals(LONG_NAME.substring(0, 30), text(listView, 1, R.id.tv_studio_name));
        assertEquals(FileUtils.getFileLastModified(old.getPath()), text(listView, 1, R.id.tv_studio_date));
        assertEquals("01:05", text(listView, 1, R.id.tv_studio_duration));
    }

    @Test
    public void anEmptyFolderSaysSo() throws Exception {
        Robolectric.buildActivity(SuryaDownloadActivity.class).setup();
        // The toast comes after setup returns, once the scan finishes, so the test polls for it.
        waitFor(() -> "You do not have any video!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringTheScanClosesItsDialog() {
        // With the paused executor the scan never runs, so its dialog is still open; the assertion
        // checks that destroying the activity dismisses it.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Robolectric.buildActivity(SuryaDownloadActivity.class).setup().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playAndShare() throws Exception {
        File file = video("clip.mp4", 1_000L);
        ListView listView = open();
        SuryaDownloadActivity screen = (SuryaDownloadActivity) listView.getContext();
        Uri uri = null;
        // Both the thumbnail and the info area must start the same view intent.
        for (int id : new int[]{R.id.iv_studio_thumb, R.id.ll_studio_info}) {
            listView.getChildAt(0).findViewById(id).performClick();
            Intent play = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("video/*", play.getType());
            // The flags must be exactly read permission on the URI, nothing more.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags());
            uri = play.getData();
            // The video goes out as a content URI; querying it gives the file name in column 0,
            // which ties the URI to the file.
            assertEquals("content", uri.getScheme());
            Cursor named = app.getContentResolver().query(uri, null, null, null, null);
            assertTrue(named.moveToFirst());
            assertEquals(file.getName(), named.getString(0));
        }
        listView.getChildAt(0).findViewById(R.id.iv_studio_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent must carry the same URI the play intent used.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here startActivity throws when no activity matches, and the screen turns that into
        // a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        listView.getChildAt(0).findViewById(R.id.iv_studio_thumb).performClick();
        assertEquals("No app can play this video", ShadowToast.getTextOfLatestToast());
    }

    private void rename(ListView listView, String newName) {
        menu(listView, 0, R.id.rename);
        // The rename dialog's custom view is a LinearLayout whose first child is the name field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(newName);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void renameKeepsTheExtensionAndABlankNameRenamesNothing() throws Exception {
        File file = video("clip.mp4", 1_000L);
        ListView listView = open();
        // A blank name only shows the prompt and leaves the file in place.
        rename(listView, "   ");
        assertEquals("Please enter a new name", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());

        // Surrounding spaces are trimmed and .mp4 is kept, giving holiday.mp4, and the row updates
        // without reopening the screen.
        rename(listView, " holiday ");
        assertFalse(file.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        assertEquals("holiday", text(listView, 0, R.id.tv_studio_name));
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        File file = video("clip.mp4", 1_000L);
        // other.mp4 is newer, so clip.mp4 sits in row 1.
        video("other.mp4", 2_000L);
        ListView listView = open();
        // Deleting row 1 removes clip.mp4 and leaves one row; the toast names the file without its
        // extension.
        menu(listView, 1, R.id.del);
        assertFalse(file.exists());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Delete clip", ShadowToast.getTextOfLatestToast());
    }
}
