/*
 * Drives the browser home page under Robolectric. It covers typed addresses, the start-up page
 * chosen from shared preferences, and the suggested-site lists. It also covers history and
 * bookmark recording from WebViewClient callbacks, the round trip through the history and
 * bookmarks screens, video detection and download against a local HTTP server, and back
 * navigation. Each test builds a fresh activity with open() and reads what the WebView last loaded
 * through its shadow, without rendering pages. Settings live in the video_downloader_settings
 * preferences and saved pages live in the HisBookHelper singleton, so a test writes these before
 * open() when start-up should read them.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welmetro.clipindia.activity.SuryaBookmarksActivity;
import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.activity.SuryaHistoryActivity;
import com.welmetro.clipindia.activity.SuryaHomePageActivity;
import com.welmetro.clipindia.adapter.DownloadListAdapter;
import com.welmetro.clipindia.classes.DownloadData;
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.controller.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the home page reads; writes are committed before the next open()
     * so that the new activity sees them.
     */
    private final SharedPreferences settings = app.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
    private final HisBookHelper store = HisBookHelper.getInstance(app);

    private static SuryaHomePageActivity open() {
        return Robolectric.buildActivity(SuryaHomePageActivity.class).setup().get();
    }

    private static WebView web(Activity home) {
        return home.findViewById(R.id.webview);
    }

    private static String loaded(Activity home) {
        // Returns null when nothing has loaded, which is how the start-up tests detect a blank
        // page.
        return shadowOf(web(home)).getLastLoadedUrl();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. The 2000x400
        // bounds leave room for the rows the tests click; without them
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void typedAddressLoads() {
        SuryaHomePageActivity home = open();
        ((EditText) home.findViewById(R.id.et_url)).setText("  news.example/today ");
        home.findViewById(R.id.btn_go).performClick();
        assertEquals("http://news.example/today", loaded(home));
        assertEquals(View.VISIBLE, web(home).getVisibility());
        // Loading a page swaps the blank-page panel for the WebView.
        assertEquals(View.GONE, home.findViewById(R.id.ll_blank_page).getVisibility());
    }

    @Test
    public void opensOnTheStoredStartUpPage() {
        SuryaHomePageActivity home = open();
        // With no stored start-up setting, the blank page shows and nothing loads.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_blank_page).getVisibility());
        assertEquals(null, loaded(home));

        // Mode 1 uses the home-page URL. With none stored yet, nothing loads even though a
        // last-visited URL exists.
        settings.edit().putInt("settings_start_up_page", 1).putString("last_visited_url", "http://last.example/").commit();
        assertEquals(null, loaded(open()));
        settings.edit().putString("settings_home_page_url", "http://home.example/").commit();
        assertEquals("http://home.example/", loaded(open()));
        // Mode 2 opens the last visited URL instead.
        settings.edit().putInt("settings_start_up_page", 2).commit();
        assertEquals("http://last.example/", loaded(open()));
    }

    @Test
    public void suggestedSitesLoadFromEitherList() {
        SuryaHomePageActivity home = open();
        GridView grid = home.findViewById(R.id.gv_suggestions);
        RecyclerView cards = home.findViewById(R.id.rv_suggestions);
        // Both views are filled with the same seven suggestions.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(7, cards.getAdapter().getItemCount());
        // Grid position 2 and card position 5 each load a fixed site address, so a click on either
        // list leads to a load.
        grid.performItemClick(null, 2, 2);
        assertEquals("https://vimeo.com", loaded(home));
        row(cards, 5).performClick();
        assertEquals("https://9gag.com", loaded(home));
    }

    @Test
    public void finishedPagesGoToHistoryOnlyWhenSavingHistory() {
        SuryaHomePageActivity home = open();
        WebViewClient client = shadowOf(web(home)).getWebViewClient();
        // Called directly on the client, as the WebView would call it when a page finishes.
        client.onPageFinished(web(home), "http://one.example/");
        // Turning saving off after the first page means only one.example is stored, while
        // last_visited_url still follows every finished page.
        settings.edit().putInt("settings_save_history", 0).commit();
        client.onPageFinished(web(home), "http://two.example/");
        assertEquals(1, store.getHistory().size());
        assertEquals("http://one.example/", store.getHistory().get(0).getUrl());
        assertEquals("http://two.example/", settings.getString("last_visited_url", null));
    }

    @Test
    public void bookmarkStoresTheCurrentPage() {
        SuryaHomePageActivity home = open();
        // The activity's own loadUrl; the bookmark button then stores the URL it last loaded.
        home.loadUrl("http://page.example/");
        home.findViewById(R.id.btn_add_bookmark).performClick();
        assertEquals("http://page.example/", store.getBookmarks().get(0).getUrl());
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyAndBookmarksHandBackAUrlThatLoads() {
        store.addHistory("Old", "http://old.example/");
        store.addBookmark("Kept", "http://kept.example/");
        SuryaHomePageActivity home = open();
        int[] buttons = {R.id.btn_history, R.id.btn_bookmarks};
        Class<?>[] screens = {SuryaHistoryActivity.class, SuryaBookmarksActivity.class};
        String[] urls = {"http://old.example/", "http://kept.example/"};
        // Each pass runs the full hand-off. The home button starts the screen for a result, and
        // the test builds that screen from the same intent and taps row 0. It then feeds the
        // finished screen's result code and intent back into the home page, which must load the
        // URL.
        for (int i = 0; i < 2; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), request.getComponent().getClassName());
            // asSubclass is needed because the array holds Class<?> while buildActivity takes an
            // Activity class.
            Activity list = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), request).setup().get();
            ListView listView = list.findViewById(i == 0 ? R.id.lv_history : R.id.lv_bookmarks);
            // Rows get views only after populateItems, so row 0 can be clicked.
            shadowOf(listView).populateItems();
            listView.getChildAt(0).findViewById(R.id.ll_finish).performClick();
            shadowOf(home).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            assertEquals(urls[i], loaded(home));
        }
    }

    @Test
    public void pageVideosAreListedWithTheirSizeAndDownloadOnTap() throws Exception {
        // A 1536-byte body with one nonzero byte, so the byte comparison after download would
        // catch a file of zeros of the right length.
        final byte[] video = new byte[1536];
        video[7] = 42;
        // Port 0 lets the OS pick a free port, which base reads back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            exchange.getResponseHeaders().set("Content-length", String.valueOf(video.length));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A length of -1 sends no body, which is used for HEAD and for 404. A HEAD reply still
            // carries Content-length, so the size can be learned without fetching the video.
            exchange.sendResponseHeaders(found ? 200 : 404, head || !found ? -1 : video.length);
            if (found && !head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(video);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            SuryaHomePageActivity home = open();
            WebViewClient client = shadowOf(web(home)).getWebViewClient();
            // The same video reported twice plus a stylesheet should give one list entry: the
            // repeat is dropped and the non-video resource is ignored.
            client.onLoadResource(web(home), base + "/clip.mp4");
            client.onLoadResource(web(home), base + "/clip.mp4");
            client.onLoadResource(web(home), base + "/style.css");
            final RecyclerView videos = home.findViewById(R.id.rv_videos);
            // The entry appears only after background work, so the test polls until the row count
            // is reached.
            waitFor(() -> videos.getAdapter().getItemCount() == 1);
            DownloadData found = (DownloadData) ((DownloadListAdapter) videos.getAdapter()).mRecyclerViewItems.get(0);
            // 1536 bytes formats as 1.5 KB, the same value RulesTest checks.
            assertEquals(DownloadListAdapter.getFileSize(1536), found.getSize());
            // The thumbs field holds the video URL itself.
            assertEquals(base + "/clip.mp4", found.getThumbs());

            row(videos, 0).performClick();
            waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
            // The download is saved under the resource's file name in the app's video folder.
            File saved = new File(FileUtils.getInstance(app).getVideoFolder(), "clip.mp4");
            assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
            SuryaDownloadActivity downloads = Robolectric.buildActivity(SuryaDownloadActivity.class).setup().get();
            final ListView listed = downloads.findViewById(R.id.lv_downloaded);
            // The download screen fills its adapter in the background, so the test waits for it
            // before counting one file.
            waitFor(() -> listed.getAdapter() != null);
            assertEquals(1, listed.getAdapter().getCount());

            // A 404 resource ending in .mp4 is still listed. Tapping it must report failure and
            // leave no file behind.
            client.onLoadResource(web(home), base + "/missing.mp4");
            waitFor(() -> videos.getAdapter().getItemCount() == 2);
            row(videos, 1).performClick();
            waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(FileUtils.getInstance(app).getVideoFolder(), "missing.mp4").exists());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        SuryaHomePageActivity home = open();
        home.loadUrl("http://one.example/");
        home.loadUrl("http://two.example/");
        // The shadow WebView keeps no real back stack, so canGoBack is set by hand.
        shadowOf(web(home)).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(web(home)).getGoBackInvocations());
        assertFalse(home.isFinishing());
        shadowOf(web(home)).setCanGoBack(false);
        home.onBackPressed();
        // Runs queued main-thread work before checking whether the second back press finished the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
