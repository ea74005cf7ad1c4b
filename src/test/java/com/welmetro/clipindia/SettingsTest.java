/*
 * Robolectric tests of the settings screen that seed its preferences file, open
 * SuryaSettingsActivity, drive its rows by clicking them and answering the AlertDialogs they show,
 * then read back both the on-screen labels and the stored values. The private helpers build on one
 * another: dialogFrom clicks a row and takes the newest alert dialog, and setHomePage and
 * chooseStartUp fill that dialog's first child view before pressing OK through TestHelper.press.
 * That press idles the main looper, so the dialog's handler has run before any assertion. Stored
 * values are checked only once the screen has paused or been torn down.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.nextStarted;
import static com.welmetro.clipindia.TestHelper.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.activity.SuryaSettingsActivity;
import com.welmetro.clipindia.controller.database.HisBookHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is the file the activity reads and writes, taken from the same application context, so
     * values committed here are what the screen loads and its writes show up here. The key names
     * used below must match the activity's own.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(SuryaSettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the row must show a new dialog; otherwise getLatestAlertDialog hands back an
     * earlier one, or null if none has been shown yet.
     */
    private static AlertDialog dialogFrom(SuryaSettingsActivity screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Relies on the dialog's view being a LinearLayout whose first child is the EditText; another
     * layout fails with a ClassCastException before anything is typed.
     */
    private void setHomePage(SuryaSettingsActivity screen, String typed) {
        AlertDialog dialog = dialogFrom(screen, R.id.ll_home_page_url);
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(typed);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * button is the radio's position in the group; as the test below shows, the stored start-up
     * value is that position plus one, so 0 stores 1 (Home page) and 1 stores 2 (Last visited
     * page).
     */
    private void chooseStartUp(SuryaSettingsActivity screen, int button) {
        AlertDialog dialog = dialogFrom(screen, R.id.ll_start_up_page);
        RadioGroup group = (RadioGroup) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        ((RadioButton) group.getChildAt(button)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void showsStoredValuesAndKeepsChangesAcrossVisits() {
        // commit writes synchronously, so the values are in place before the activity is built and
        // loads them; the stored 2 must show as "Last visited page" and save_history 0 as an
        // unchecked switch.
        prefs.edit().putString("settings_home_page_url", "http://stored.example").putInt("settings_start_up_page", 2)
                .putInt("settings_save_history", 0).putString("last_visited_url", "http://last.example").commit();
        // setup runs create, start and resume, so the labels already show the seeded values when
        // it returns.
        ActivityController<SuryaSettingsActivity> controller = Robolectric.buildActivity(SuryaSettingsActivity.class).setup();
        SuryaSettingsActivity screen = controller.get();
        assertEquals("http://stored.example", text(screen, R.id.tv_home_page_url));
        assertEquals("Last visited page", text(screen, R.id.tv_start_up_page));
        assertFalse(((Switch) screen.findViewById(R.id.sw_save_history)).isChecked());

        setHomePage(screen, "  news.example ");
        assertEquals("http://news.example", text(screen, R.id.tv_home_page_url));
        chooseStartUp(screen, 0);
        assertEquals("Home page", text(screen, R.id.tv_start_up_page));
        // Tearing the screen down must leave the new values stored, while last_visited_url, which
        // this screen never edits, keeps its seeded value.
        controller.pause().stop().destroy();

        assertEquals("http://news.example", prefs.getString("settings_home_page_url", null));
        assertEquals(1, prefs.getInt("settings_start_up_page", 0));
        assertEquals("http://last.example", prefs.getString("last_visited_url", null));
        screen = Robolectric.buildActivity(SuryaSettingsActivity.class).setup().get();
        assertEquals("http://news.example", text(screen, R.id.tv_home_page_url));
        chooseStartUp(screen, 1);
        // Blank input leaves a prompt on the label but stores "about:blank" once the screen
        // pauses.
        setHomePage(screen, "   ");
        assertEquals("Enter a home page", text(screen, R.id.tv_home_page_url));
        // Calling onPause directly, with the activity still alive, is enough to have the start-up
        // choice made above stored: position 1 gives 2.
        screen.onPause();
        assertEquals(2, prefs.getInt("settings_start_up_page", 0));
        assertEquals("about:blank", prefs.getString("settings_home_page_url", null));
    }

    @Test
    public void saveHistoryRowFlipsTheSwitchAndStoresAtOnce() {
        SuryaSettingsActivity screen = Robolectric.buildActivity(SuryaSettingsActivity.class).setup().get();
        // With nothing stored, the switch is expected to start on.
        assertTrue(((Switch) screen.findViewById(R.id.sw_save_history)).isChecked());
        // Clicking the row, not the switch itself, toggles it and writes the value without waiting
        // for a pause. The defaults passed to getInt are the opposite values, so a missing write
        // fails the assertion.
        screen.findViewById(R.id.ll_save_history).performClick();
        assertFalse(((Switch) screen.findViewById(R.id.sw_save_history)).isChecked());
        assertEquals(0, prefs.getInt("settings_save_history", 1));
        screen.findViewById(R.id.ll_save_history).performClick();
        assertEquals(1, prefs.getInt("settings_save_history", 0));
    }

    @Test
    public void clearHistoryOnlyAfterOk() {
        // This is the same singleton store the activity uses, so entries added here are what its
        // clear action sees.
        HisBookHelper store = HisBookHelper.getInstance(RuntimeEnvironment.getApplication());
        store.addHistory("Page", "http://page.example/");
        store.addBookmark("Saved", "http://saved.example/");
        SuryaSettingsActivity screen = Robolectric.buildActivity(SuryaSettingsActivity.class).setup().get();
        // Cancel must leave the history alone. OK then clears history only, and the bookmark added
        // alongside it survives.
        press(dialogFrom(screen, R.id.ll_clear_history), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, store.getHistory().size());
        press(dialogFrom(screen, R.id.ll_clear_history), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, store.getHistory().size());
        assertEquals(1, store.getBookmarks().size());
    }

    @Test
    public void downloadsRowOpensTheDownloadsScreen() {
        SuryaSettingsActivity screen = Robolectric.buildActivity(SuryaSettingsActivity.class).setup().get();
        screen.findViewById(R.id.ll_downloads).performClick();
        // For an explicit intent, nextStarted gives the target's class name.
        assertEquals(SuryaDownloadActivity.class.getName(), nextStarted(screen));
    }
}
