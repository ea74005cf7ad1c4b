/*
 * Runs an in-app browser. A WebView loads pages from four sources: text typed into the address
 * bar, a tap on the suggestion grid or list, and a result from the history or bookmarks screen.
 * Each finished page updates the address bar, the stored last URL and, when enabled, the history
 * table. While a page loads, every new resource address containing .mp4 goes once to findVideo,
 * which asks the server for its size on a worker thread and appends a row to the video strip on
 * the UI thread. download copies a chosen video into the video folder on its own thread and
 * reports the outcome in a toast.
 */
package com.welmetro.clipindia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmetro.clipindia.R;
import com.welmetro.clipindia.adapter.DownloadListAdapter;
import com.welmetro.clipindia.adapter.RecyclerViewAdapter;
import com.welmetro.clipindia.classes.DownloadData;
import com.welmetro.clipindia.controller.adapter.GridViewAdapterSuggesstion;
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.controller.util.FileUtils;
import com.welmetro.clipindia.controller.util.Suggestions;
import com.welmetro.clipindia.controller.util.URLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The app's browser. It opens on the start-up page that SuryaSettingsActivity stores in
 * "video_downloader_settings", keeps the last visited page and the history there and in
 * HisBookHelper, and lists the .mp4 videos that a page loads; tapping one downloads it into
 * FileUtils' video folder.
 */
public class SuryaHomePageActivity extends AppCompatActivity {
    /**
     * Request code for both the history and bookmarks screens; onActivityResult acts only on
     * results that carry it.
     */
    private static final int REQUEST_URL = 1;
    private EditText etUrl;
    private WebView webView;
    private LinearLayout llBlankPage;
    private SharedPreferences settings;
    /**
     * Rows of the video strip, shared with downloadListAdapter; items are added only on the UI
     * thread inside findVideo.
     */
    private final ArrayList<Object> videos = new ArrayList<>();
    /**
     * Remembers every .mp4 address already seen, so a resource that loads again, even on a later
     * page, is never probed or listed twice; the set is never cleared.
     */
    private final HashSet<String> videoUrls = new HashSet<>();
    private DownloadListAdapter downloadListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        etUrl = findViewById(R.id.et_url);
        llBlankPage = findViewById(R.id.ll_blank_page);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Overwrites what loadUrl put in the bar with the address actually reached, and
                // stores it as last_visited_url for start-up choice 2.
                etUrl.setText(url);
                settings.edit().putString("last_visited_url", url).apply();
                // History saving defaults to on (1) when the setting was never written; any other
                // stored value turns it off.
                if (settings.getInt("settings_save_history", 1) == 1) {
                    HisBookHelper.getInstance(SuryaHomePageActivity.this).addHistory(view.getTitle(), url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The test is a case-insensitive substring match, so an address such as
                // .../clip.MP4?token=1 also counts. HashSet.add runs only after that test passes,
                // and it returns false for an address seen before, which skips the probe.
                if (url.toLowerCase(Locale.US).contains(".mp4") && videoUrls.add(url)) {
                    findVideo(url);
                }
            }
        });

        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(URLUtils.stdUrl(etUrl.getText().toString()));
            }
        });
        View.OnClickListener openList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons; any view other than btn_history opens the
                // bookmarks screen.
                Class<?> screen = v.getId() == R.id.btn_history ? SuryaHistoryActivity.class : SuryaBookmarksActivity.class;
                // Either screen answers through onActivityResult under REQUEST_URL.
                startActivityForResult(new Intent(SuryaHomePageActivity.this, screen), REQUEST_URL);
            }
        };
        findViewById(R.id.btn_history).setOnClickListener(openList);
        findViewById(R.id.btn_bookmarks).setOnClickListener(openList);
        findViewById(R.id.btn_add_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl is null before any page has loaded, so no empty bookmark row is written.
                if (webView.getUrl() != null) {
                    HisBookHelper.getInstance(SuryaHomePageActivity.this).addBookmark(webView.getTitle(), webView.getUrl());
                    Toast.makeText(SuryaHomePageActivity.this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The grid and the horizontal list share this list and its order; final so the click
        // listener can index it.
        final ArrayList<Suggestions> suggestions = new ArrayList<>();
        suggestions.add(new Suggestions("Facebook", R.drawable.site_facebook, "https://m.facebook.com"));
        suggestions.add(new Suggestions("Twitter", R.drawable.site_twitter, "https://mobile.twitter.com"));
        suggestions.add(new Suggestions("Vimeo", R.drawable.site_vimeo, "https://vimeo.com"));
        suggestions.add(new Suggestions("Instagram", R.drawable.site_instagram, "https://www.instagram.com"));
        suggestions.add(new Suggestions("Dailymotion", R.drawable.site_dailymotion, "https://www.dailymotion.com"));
        suggestions.add(new Suggestions("9gag", R.drawable.site_ninegag, "https://9gag.com"));
        suggestions.add(new Suggestions("Likeleak", R.drawable.site_likeleak, "https://www.likeleak.com"));
        GridView gvSuggestions = findViewById(R.id.gv_suggestions);
        gvSuggestions.setAdapter(new GridViewAdapterSuggesstion(suggestions, this));
        gvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes suggestions directly, so the grid adapter must show them in
                // list order.
                loadUrl(suggestions.get(position).getUrl());
            }
        });
        RecyclerView rvSuggestions = findViewById(R.id.rv_suggestions);
        rvSuggestions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggestions.setAdapter(new RecyclerViewAdapter(this, suggestions));

        RecyclerView rvVideos = findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the live videos list, so findVideo only has to call
        // notifyDataSetChanged after adding.
        downloadListAdapter = new DownloadListAdapter(this, videos);
        rvVideos.setAdapter(downloadListAdapter);

        // 0 = blank page, 1 = home page, 2 = last visited page; "about:blank" means none is set.
        int startUpPage = settings.getInt("settings_start_up_page", 0);
        // Example: a stored 2 with last_visited_url never written yields about:blank, so nothing
        // loads and the blank page with suggestions stays; values other than 1 and 2 also end at
        // about:blank.
        String startUrl = startUpPage == 1 ? settings.getString("settings_home_page_url", "about:blank")
                : startUpPage == 2 ? settings.getString("last_visited_url", "about:blank") : "about:blank";
        if (!startUrl.equals("about:blank")) {
            loadUrl(startUrl);
        }
    }

    /**
     * The single path for every navigation from this screen: it hides the blank page and shows the
     * WebView before loading, and fills the bar at once.
     */
    public void loadUrl(String url) {
        llBlankPage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        etUrl.setText(url);
        webView.loadUrl(url);
    }

    /**
     * Reads the video's size from the server's Content-Length off the main thread, then lists it.
     */
    private void findVideo(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request throws or the server sends no length, and is passed to
                // getFileSize as is.
                long size = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // HEAD asks only for the headers, so the size is learned without transferring
                    // the video body.
                    connection.setRequestMethod("HEAD");
                    // The long form returns -1 when the header is missing and does not overflow on
                    // files over 2 GB.
                    size = connection.getContentLengthLong();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed probe still lists the video, with whatever text getFileSize gives for
                // -1.
                final String fileSize = DownloadListAdapter.getFileSize(size);
                // videos and the adapter are changed only on the UI thread, where RecyclerView
                // adapters must be updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The address also fills the thumbnail field, so the adapter gets the
                        // video's own URL for its thumb.
                        videos.add(new DownloadData(url, fileSize, url));
                        downloadListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the video over HTTP off the main thread into the video folder, then says how it
     * went.
     */
    public void download(final DownloadData video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Uri.parse(video.getUrl()).getLastPathSegment();
                if (name == null || !name.toLowerCase(Locale.US).endsWith(".mp4")) {
                    name = System.currentTimeMillis() + ".mp4";
                }
                // A file of the same name is overwritten, because FileOutputStream truncates it.
                File file = new File(FileUtils.getInstance(SuryaHomePageActivity.this).getVideoFolder(), name);
                boolean done = false;
                // try-with-resources closes both streams before the catch runs, so the partial
                // file is closed when it is deleted.
                try (InputStream in = new URL(video.getUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream, and that ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    // Set only after the whole body was copied; any exception leaves it false and
                    // removes the partial file.
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
                final int message = done ? R.string.download_complete : R.string.download_failed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SuryaHomePageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_URL && resultCode == RESULT_OK && data != null) {
            // The history extra is tried first; the bookmarks extra is read only when the history
            // extra is absent.
            String url = data.getStringExtra("resultUrlHistory");
            if (url == null) {
                url = data.getStringExtra("resultUrlBookmarks");
            }
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and leaves the screen only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
