/*
 * Checks the history and bookmarks screens against the shared HisBookHelper store under
 * Robolectric. fill() seeds two history rows and one bookmark before each test. Each test then
 * builds an activity that reads that store, makes its ListView create row views, and reads, taps
 * or deletes rows. Tapping a row's ll_finish view must finish the screen with RESULT_OK and put
 * the row's URL in an extra, which is how the home page receives it. The tests also check
 * newest-first order and that clearing history leaves bookmarks alone.
 */
package com.welmetro.clipindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetro.clipindia.activity.SuryaBookmarksActivity;
import com.welmetro.clipindia.activity.SuryaHistoryActivity;
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.model.URLItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryBookmarksTest {
    /**
     * Taken from getInstance, so the activities under test see the same rows this fixture writes.
     */
    private HisBookHelper store;

    @Before
    public void fill() {
        // Runs before every test, and the order of the adds matters. "Second" is added after
        // "First", so newest-first history reads [second, first], and the bookmark added between
        // them never appears in history.
        store = HisBookHelper.getInstance(RuntimeEnvironment.getApplication());
        store.addHistory("First", "http://first.example/");
        store.addBookmark("Saved", "http://saved.example/");
        store.addHistory("Second", "http://second.example/");
    }

    private static ListView list(Activity activity, int id) {
        ListView listView = activity.findViewById(id);
        // A Robolectric ListView has no child views until populateItems runs, so getChildAt would
        // return null without it; it must run again after the data changes for the new rows to
        // show.
        shadowOf(listView).populateItems();
        return listView;
    }

    private static List<String> urls(List<URLItem> items) {
        List<String> urls = new ArrayList<>();
        for (URLItem item : items) {
            urls.add(item.getUrl());
        }
        return urls;
    }

    /**
     * Reads only rows that have views, which after populateItems is every row in these short
     * lists.
     */
    private static List<String> shownUrls(ListView listView) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            urls.add(((TextView) listView.getChildAt(i).findViewById(R.id.tv_url)).getText().toString());
        }
        return urls;
    }

    @Test
    public void historyListsNewestFirstAndHandsBackTheTappedUrl() {
        Activity history = Robolectric.buildActivity(SuryaHistoryActivity.class).setup().get();
        ListView listView = list(history, R.id.lv_history);
        // second.example was added last in fill(), so it is row 0, which confirms newest first.
        assertEquals(List.of("http://second.example/", "http://first.example/"), shownUrls(listView));
        assertEquals("Second", ((TextView) listView.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Row 1 is first.example; clicking its ll_finish view should end the screen and hand that
        // URL back.
        listView.getChildAt(1).findViewById(R.id.ll_finish).performClick();
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals("http://first.example/", shadowOf(history).getResultIntent().getStringExtra("resultUrlHistory"));
    }

    @Test
    public void deleteRemovesTheRowFromStoreAndList() {
        Activity history = Robolectric.buildActivity(SuryaHistoryActivity.class).setup().get();
        ListView listView = list(history, R.id.lv_history);
        // The delete control is the first child inside rl_delete; tapping it on row 0 removes the
        // newest entry, second.example.
        TestHelper.tap(((ViewGroup) listView.getChildAt(0).findViewById(R.id.rl_delete)).getChildAt(0));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("http://first.example/"), urls(store.getHistory()));
        // The list is populated again so that the removed row no longer has a view.
        assertEquals(List.of("http://first.example/"), shownUrls(list(history, R.id.lv_history)));
        // Deleting an id that is not stored reports false instead of throwing.
        assertFalse(store.delete(new URLItem(999, "gone", "http://gone/", false)));
    }

    @Test
    public void clearEmptiesTheHistoryAndKeepsBookmarks() {
        Activity history = Robolectric.buildActivity(SuryaHistoryActivity.class).setup().get();
        // Fires the options menu item directly, with no menu on screen.
        shadowOf(history).clickMenuItem(R.id.action_clear);
        assertEquals(0, store.getHistory().size());
        assertEquals(0, list(history, R.id.lv_history).getChildCount());
        // Only history rows are cleared; the bookmark from fill() survives.
        assertEquals(List.of("http://saved.example/"), urls(store.getBookmarks()));
    }

    @Test
    public void bookmarksListNewestFirstAndHandBackTheTappedUrl() {
        // Added after fill(), so it is the newest bookmark and should be row 0.
        store.addBookmark("Later", "http://later.example/");
        Activity bookmarks = Robolectric.buildActivity(SuryaBookmarksActivity.class).setup().get();
        ListView listView = list(bookmarks, R.id.lv_bookmarks);
        assertEquals(List.of("http://later.example/", "http://saved.example/"), shownUrls(listView));
        listView.getChildAt(0).findViewById(R.id.ll_finish).performClick();
        Intent result = shadowOf(bookmarks).getResultIntent();
        // Bookmarks use their own extra key, which differs from the history screen's
        // resultUrlHistory.
        assertEquals("http://later.example/", result.getStringExtra("resultUrlBookmarks"));
    }
}
